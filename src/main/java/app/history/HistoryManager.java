/*
 * Keeps an undo and redo history of edit commands and reports each change to one listener. Each
 * change first moves the command in the HistoryStack, then undo and redo run the command's own
 * undo or redo and call onValueApplied. Every change ends with onStateChanged, passing fresh
 * canUndo and canRedo flags.
 */
package app.history;

import command.EditCommand;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryManager<T extends EditCommand> {

    public final HistoryListener<T> listener;
    public final HistoryStack<T> history;

    public HistoryManager(HistoryListener<T> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        history = new HistoryStack<T>();
        this.listener = listener;
    }

    public final void push(T value) {
        Intrinsics.checkNotNullParameter(value, "value");
        history.push(value);
        notifyListener();
    }

    public final void clear() {
        // Both stacks are cleared directly, so HistoryStack.current keeps whatever push last
        // stored.
        history.undoStack.clear();
        history.redoStack.clear();
        notifyListener();
    }

    public final boolean canRedo() {
        return this.history.hasRedo();
    }

    public final boolean canUndo() {
        return this.history.hasUndo();
    }

    /**
     * Call only when canRedo() is true, because on an empty redo stack HistoryStack.redo throws
     * IndexOutOfBoundsException before any command runs.
     */
    public final void redo() {
        final T value = this.history.redo();
        value.redo();
        this.applyValue(value, false);
        notifyListener();
    }

    /**
     * Call only when canUndo() is true; otherwise HistoryStack.undo throws
     * IndexOutOfBoundsException.
     */
    public final void undo() {
        final T value = this.history.undo();
        value.undo();
        this.applyValue(value, true);
        notifyListener();
    }

    public final void notifyListener() {
        HistoryListener<T> listener = this.listener;
        if (listener != null) {
            listener.onStateChanged(canUndo(), canRedo());
        }
    }

    public final void applyValue(T value, boolean undo) {
        if (value != null) {
            HistoryListener<T> listener = this.listener;
            if (listener != null) {
                listener.onValueApplied(value, undo);
            }
        }
    }

    public interface HistoryListener<T> {
        void onStateChanged(boolean canUndo, boolean canRedo);

        void onValueApplied(T value, boolean undo);
    }
}
