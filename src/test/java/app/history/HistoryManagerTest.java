/*
 * Checks HistoryManager's undo and redo sides through recording commands and a recording listener
 * that all write to one log. A single assertion can then fix both what the manager calls and in
 * what order. On undo or redo, the command's own method runs first, then the applied-value
 * callback, then the new state. The log is an instance field, and JUnit makes a new instance per
 * test, so every test starts with an empty log.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import command.EditCommand;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HistoryManagerTest {
    private final List<String> log = new ArrayList<>();

    /**
     * The command only logs its calls; toString returns the name so the listener's "applied" lines
     * show which command came back.
     */
    private EditCommand command(String name) {
        return new EditCommand() {
            @Override
            public void undo() {
                log.add("undo " + name);
            }

            @Override
            public void redo() {
                log.add("redo " + name);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    private HistoryManager<EditCommand> manager() {
        return new HistoryManager<>(new HistoryManager.HistoryListener<EditCommand>() {
            @Override
            public void onStateChanged(boolean canUndo, boolean canRedo) {
                log.add("state " + canUndo + " " + canRedo);
            }

            @Override
            public void onValueApplied(EditCommand value, boolean undo) {
                log.add("applied " + value + " " + undo);
            }
        });
    }

    @Test
    public void undoesAndRedoesInOrder() {
        HistoryManager<EditCommand> history = manager();
        history.push(command("a"));
        history.push(command("b"));
        history.undo();
        history.undo();
        history.redo();
        // Trace: each push logs only a state line, so push never runs the command; the first undo
        // takes b, the last pushed; the second empties the undo side; redo brings back a, the most
        // recently undone.
        assertEquals(List.of("state true false", "state true false",
                "undo b", "applied b true", "state true true",
                "undo a", "applied a true", "state false true",
                "redo a", "applied a false", "state true true"), log);
    }

    @Test
    public void pushDropsWhatCouldBeRedone() {
        HistoryManager<EditCommand> history = manager();
        history.push(command("a"));
        history.undo();
        assertTrue(history.canRedo());
        history.push(command("b"));
        assertFalse(history.canRedo());
        history.undo();
        assertFalse(history.canUndo());
        // Undoing b adds "undo b", "applied b true" and "state false false", so size minus 3 is
        // the command's own undo; a, dropped by the push, never comes back.
        assertEquals("undo b", log.get(log.size() - 3));
    }

    @Test
    public void aCommandPushedTwiceUndoesAndRedoesInOrder() {
        HistoryManager<EditCommand> history = manager();
        EditCommand a = command("a");
        history.push(a);
        history.push(command("b"));
        history.push(a);
        history.undo();
        history.undo();
        history.undo();
        history.redo();
        history.redo();
        // Keeps only the commands' own undo and redo lines so the expected list is just the
        // sequence of command effects.
        log.removeIf(line -> !line.startsWith("undo") && !line.startsWith("redo"));
        // The same object pushed twice holds two entries: undo runs a, b, a from newest to oldest,
        // and redo replays from the last undone.
        assertEquals(List.of("undo a", "undo b", "undo a", "redo a", "redo b"), log);
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void undoWithNothingToUndoThrows() {
        manager().undo();
    }

    /**
     * Pushing a leaves nothing to redo, so redo throws the same exception as undo on an empty
     * history.
     */
    @Test(expected = IndexOutOfBoundsException.class)
    public void redoWithNothingToRedoThrows() {
        HistoryManager<EditCommand> history = manager();
        history.push(command("a"));
        history.redo();
    }
}
