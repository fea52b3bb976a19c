/*
 * Copies a stream to its end in 8192-byte chunks and leaves both streams open.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {
    private StreamCopier() {
    }

    public static void copy(InputStream input, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // The loop stops only at read's -1 end marker, and any IOException goes to the caller.
        while ((count = input.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
        }
    }
}
