/*
 * Builds a mutable String-keyed map from KeyValue pairs.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory {
    private MapFactory() {
    }

    // The map keeps the entries in the given order.
    public static Map<String, Object> of(KeyValue... entries) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (KeyValue entry : entries) {
            // A repeated key keeps its first position but takes the last value: a=1, b=2, a=3
            // gives {a=3, b=2}.
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
