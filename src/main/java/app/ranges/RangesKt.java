package app.ranges;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntProgression;

@SuppressWarnings("WeakerAccess")
public class RangesKt {

    // min and max

    /**
     * Returns the smaller of two values.
     */
    public static final int minOf(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Returns the smaller of two values.
     */
    public static final long minOf(long a, long b) {
        return a < b ? a : b;
    }

    /**
     * Returns the larger of two values.
     */
    public static final int maxOf(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * Returns the larger of two values.
     */
    public static final long maxOf(long a, long b) {
        return a > b ? a : b;
    }

    // coerce

    /**
     * Ensures that this value lies in the specified range [minimum]..[maximum].
     *
     * @return this value if it's in the range, or [minimum] if this value is less than [minimum], or [maximum] if this value is greater than [maximum].
     */
    public static final int coerceIn(int value, int minimum, int maximum) {
        // Bounds in the wrong order throw instead of picking one. When minimum equals maximum,
        // that value is always returned.
        if (minimum > maximum) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
        if (value < minimum) return minimum;
        if (value > maximum) return maximum;
        return value;
    }

    // downTo

    /**
     * Returns a progression from this value down to the specified [to] value with step -1.
     */
    public static final IntProgression downTo(int a, int b) {
        return IntProgression.Companion.fromClosedRange(a, b, -1);
    }

    // step

    /**
     * Returns a progression that goes over the same range with the given step.
     * */
    public static final IntProgression step(IntProgression progression, int step) {
        Intrinsics.checkNotNullParameter(progression, "<this>");
        if (!(step > 0)) throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        // The step must be positive here. Its sign is flipped when progression.getStep() is not
        // positive, so the new progression runs in the same direction as the original.
        return IntProgression.Companion.fromClosedRange(progression.getFirst(), progression.getLast(), progression.getStep() > 0 ? step : -step);
    }

    /**
     * Returns a range from this value up to but excluding the specified [to] value.
     *
     * The returned range does not include the [to] value.
     * If the [to] value is less than or equal to `this` value, then the returned range is empty.
     */
    public static final IntRange until(int a, int b) {
        // With b equal to Integer.MIN_VALUE, b - 1 would wrap to Integer.MAX_VALUE and turn an
        // empty range into 0..2147483647, so EMPTY is returned instead. When b is at most a, the
        // result is empty through start > end: until(5, 5) gives 5..4.
        return b <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(a, b - 1);
    }
}
