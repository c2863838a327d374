package io.realm;

/**
 * Stand-in for Realm's change set: the index ranges deleted, inserted and changed.
 */
public interface OrderedCollectionChangeSet {
    Range[] getDeletionRanges();

    Range[] getInsertionRanges();

    Range[] getChangeRanges();

    /**
     * A run of length rows starting at startIndex.
     */
    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
