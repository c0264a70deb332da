/*
 * An inclusive int range with step 1 built on IntProgression, with one shared empty instance,
 * 1..0.
 */
package app.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {

    public static final Companion Companion = new Companion(null);

    public static final IntRange EMPTY;

    static {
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
        // Every empty range equals every other empty range whatever its bounds, and hashCode keeps
        // this rule by returning -1 for all of them.
        return other instanceof IntRange && (isEmpty() && ((IntRange) other).isEmpty() || (getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast()));
    }

    public boolean contains(int value) {
        // Both bounds are inclusive: 2..5 contains 2 and 5. An empty range contains nothing,
        // because first is greater than last.
        return getFirst() <= value && value <= getLast();
    }

    public Integer getEndInclusive() {
        return getLast();
    }

    public Integer getStart() {
        return getFirst();
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : (31 * getFirst() + getLast());
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        // Empty ranges also print their bounds, so EMPTY prints as 1..0.
        return getFirst() + ".." + getLast();
    }

    /**
     * A companion object for the range [[IntRange]].
     */
    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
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
