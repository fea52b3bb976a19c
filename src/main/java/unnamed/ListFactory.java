/*
 * Wraps one item, null included, in an immutable one-element list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListFactory {
    private ListFactory() {
    }

    public static <T> List<T> of(T item) {
        return Collections.singletonList(item);
    }
}
