/*
 * Pairs an input with the DelimiterLocator that cuts it, and RangeIterator reads both fields.
 */
package unnamed;

// The ranges of the pieces of input between the matches that locator finds.
public final class DelimitedRanges {
    final CharSequence input;
    final DelimiterLocator locator;

    public DelimitedRanges(CharSequence input, DelimiterLocator locator) {
        this.input = input;
        this.locator = locator;
    }
}
