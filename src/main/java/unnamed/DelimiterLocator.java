/*
 * Finds the earliest index where any one of a list of delimiters begins, so that RangeIterator can
 * cut its input there.
 */
package unnamed;

import java.util.List;

public final class DelimiterLocator {
    // How far the search moves on after an empty match.
    final int emptyStep;
    private final List<String> delimiters;

    public DelimiterLocator(int emptyStep, List<String> delimiters) {
        this.emptyStep = emptyStep;
        this.delimiters = delimiters;
    }

    // The first match of any delimiter at or after from, as {index, length}, or null.
    int[] find(CharSequence input, int from) {
        String text = input.toString();
        // The loop runs up to length itself, so an empty delimiter still matches at the end. At
        // one index the first delimiter in list order wins: for example, ["ab", "a"] on "xab"
        // gives {1, 2}.
        for (int i = from; i <= text.length(); i++) {
            for (String delimiter : this.delimiters) {
                if (text.startsWith(delimiter, i)) {
                    return new int[] {i, delimiter.length()};
                }
            }
        }
        return null;
    }
}
