/*
 * Lets a DelimitedRanges be used in for-each; each iterator() call starts a fresh RangeIterator at
 * the input's beginning.
 */
package unnamed;

public final class SequenceIterable implements Iterable<IndexRange> {
    private final DelimitedRanges ranges;

    public SequenceIterable(DelimitedRanges ranges) {
        this.ranges = ranges;
    }

    @Override
    public RangeIterator iterator() {
        return new RangeIterator(this.ranges);
    }
}
