/*
 * Parses signed decimal text into a Long. A null text also makes parsing throw
 * NumberFormatException, so it gives null as well.
 */
package unnamed;

public final class Numbers {
    private Numbers() {
    }

    // Null when the text is not a long, a number too large for one included.
    public static Long toLongOrNull(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
