/*
 * Two array lists act as undo and redo stacks, with the top at the end of each list. Pushing
 * clears the redo side, and undo and redo move one element between the stacks. For example, after
 * push A and push B, undo returns B and leaves undo [A] and redo [B].
 */
package app.history;

import java.util.ArrayList;
import java.util.List;

public final class HistoryStack<E> {

    public final List<E> undoStack;
    public final List<E> redoStack;

    /**
     * Only push sets this, so undo and redo leave it unchanged.
     */
    public E current;

    public  HistoryStack() {
        undoStack = new ArrayList<E>();
        redoStack = new ArrayList<E>();
    }

    public final void push(E element) {
        current = element;
        undoStack.add(element);
        // A new edit drops every entry that could still be redone.
        redoStack.clear();
    }

    public final boolean hasRedo() {
        return redoStack.size() > 0;
    }

    public final boolean hasUndo() {
        return undoStack.size() > 0;
    }

    public final E redo() {
        E element = redoStack.get(redoStack.size() - 1);
        undoStack.add(element);
        redoStack.remove(redoStack.size() - 1);

        return element;
    }

    public final E undo() {
        E element = undoStack.get(undoStack.size() - 1);
        redoStack.add(element);
        undoStack.remove(undoStack.size() - 1);

        return element;
    }
}
