/*
 * Holds the UTF-8 charset that FileText.read uses to decode file bytes.
 */
package unnamed;

import java.nio.charset.Charset;

public final class CharsetHolder {
    public static final Charset DEFAULT = Charset.forName("UTF-8");

    private CharsetHolder() {
    }
}
