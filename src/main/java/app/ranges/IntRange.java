package app.ranges;

import d9.g_2;

import app.ranges.a_2;

/**
 * Inclusive range with step 1. A start greater than the end means the range is empty.
 */
public final class IntRange extends a_2 {

    public static final Companion Companion = new Companion(null);

    public static final IntRange EMPTY;

    static {
        // 1..0 is used as the canonical empty range.
        EMPTY = new IntRange(1, 0);
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final IntRange getEmpty() {
        return EMPTY;
    }


    @Override
    public boolean equals(Object other) {
        // All empty ranges are equal whatever their bounds, so 5..2 equals 1..0. Non-empty ranges
        // compare both bounds.
        return other instanceof IntRange && (isEmpty() && ((IntRange) other).isEmpty() || (a() == ((IntRange) other).a() && b() == ((IntRange) other).b()));
    }

    public boolean contains(int value) {
        return a() <= value && value <= b();
    }

    public Integer getEndInclusive() {
        return b();
    }

    public Integer getStart() {
        return a();
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1, which keeps hashCode consistent with equals.
        return isEmpty() ? -1 : (31 * a() + b());
    }

    @Override
    public boolean isEmpty() {
        return a() > b();
    }

    @Override
    public String toString() {
        // Prints the stored bounds even when the range is empty, for example 1..0.
        return a() + ".." + b();
    }

    /**
     * A companion object for the range [[IntRange]].
     */
    public static final class Companion {

        public Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        /**
         * The empty range.
         */
        public final IntRange getEmpty() {
            return IntRange.getEmpty();
        }

    }
}
