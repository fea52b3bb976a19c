/*
 * An inclusive pair of char indexes that RangeIterator yields and StringOps.split cuts out with
 * substring(first, last + 1).
 */
package unnamed;

public final class IndexRange {
    public final int first;
    // Inclusive, so an empty range has last = first - 1.
    public final int last;

    public IndexRange(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
