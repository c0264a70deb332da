/*
 * Iterates an arithmetic int sequence from first to last by step, counting up or down by the sign
 * of step. An empty sequence starts with hasMore false.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {

    public final int step;
    public final int last;
    public boolean hasMore;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        hasMore = step > 0 ? first <= last : first >= last;
        next = hasMore ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int nextInt() {
        final int value = next;
        // The sequence stops only when the value equals last, so last must be first plus a whole
        // multiple of step. For example, 1, 7, 3 yields 1, 4 and 7.
        if (value == last) {
            if (!hasMore) throw new NoSuchElementException();
            hasMore = false;
        } else {
            next += step;
        }
        return value;
    }

}
