/*
 * Text helpers over String. The splitting helper feeds a one-delimiter DelimiterLocator through
 * DelimitedRanges and SequenceIterable and cuts each IndexRange out with substring. The line
 * helper uses a regex split, and clip caps text at MAX_CHARS chars.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StringOps {
    // The same limit as MainActivity.MAX_TRACE_CHARS.
    private static final int MAX_CHARS = 10000;

    private StringOps() {
    }

    // Empty pieces are kept, so a text that ends in the delimiter gives a last empty piece.
    public static List<String> split(String text, String delimiter) {
        List<String> parts = new ArrayList<>();
        // emptyStep 1 only matters for an empty delimiter. Adjacent delimiters give an empty
        // piece, so "," on "a,,b" gives "a", "", "b", and an empty text gives one empty piece.
        DelimiterLocator locator = new DelimiterLocator(1, Collections.singletonList(delimiter));
        for (IndexRange range : new SequenceIterable(new DelimitedRanges(text, locator))) {
            parts.add(text.substring(range.first, range.last + 1));
        }
        return parts;
    }

    public static CharSequence trim(String text) {
        return text.trim();
    }

    public static List<String> lines(String text) {
        // The alternation tries \r\n before its parts, so "a\r\nb" gives two lines, not three.
        // Limit -1 keeps trailing empty lines, so "a\n" gives "a" and "".
        return Arrays.asList(text.split("\r\n|\n|\r", -1));
    }

    public static boolean contains(String text, String part) {
        return text.contains(part);
    }

    public static String clip(String text) {
        return text.length() <= MAX_CHARS ? text : text.substring(0, MAX_CHARS);
    }
}
