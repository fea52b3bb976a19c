/*
 * Walks the input of a DelimitedRanges from left to right, asking its DelimiterLocator for each
 * next match. Each range it yields runs from the end of the previous match to just before this
 * one. hasNext does the work: it computes one range ahead and caches it in next, so repeated calls
 * never skip a piece, and next only hands the cached range out and clears it. When no further
 * match exists, the rest of the input, possibly empty, becomes the final range and searchFrom goes
 * negative so nothing more is produced. Even an empty input yields one empty range.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class RangeIterator implements Iterator<IndexRange> {
    private final DelimitedRanges ranges;
    /**
     * Index just past the previous match, where the next range begins; 0 for the first range.
     */
    private int start;
    // -1 once the last piece, which runs to the end of the input, is found.
    private int searchFrom;
    /**
     * The range hasNext found but next has not returned yet; null when none is cached.
     */
    private IndexRange next;

    RangeIterator(DelimitedRanges ranges) {
        this.ranges = ranges;
    }

    @Override
    public boolean hasNext() {
        if (this.next == null && this.searchFrom >= 0) {
            int length = this.ranges.input.length();
            // After an empty match at the very end, searchFrom can be length + 1. find is then
            // skipped and the tail becomes the last range.
            int[] match = this.searchFrom > length ? null : this.ranges.locator.find(this.ranges.input, this.searchFrom);
            if (match == null) {
                this.next = new IndexRange(this.start, length - 1);
                this.searchFrom = -1;
            } else {
                this.next = new IndexRange(this.start, match[0] - 1);
                this.start = match[0] + match[1];
                // An empty match leaves start where it was, so the search must move on by
                // emptyStep or find would return the same match forever. With step 1 and an empty
                // delimiter, "ab" gives "", "a", "b" and "".
                this.searchFrom = this.start + (match[1] == 0 ? this.ranges.locator.emptyStep : 0);
            }
        }
        return this.next != null;
    }

    @Override
    public IndexRange next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        IndexRange range = this.next;
        this.next = null;
        return range;
    }
}
