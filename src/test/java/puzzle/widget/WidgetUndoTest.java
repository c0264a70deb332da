/*
 * Robolectric tests of WidgetUndoRecorder on a Host holding sticker and text views built by the
 * helpers of StickerViewTest and TextWidgetViewTest. An edit is bracketed by recordBeforeEdit and
 * recordAfterEdit, a reorder by rememberIndex before the move and recordReorder after it, and an
 * add or remove is recorded after the view changes. Undo and redo then have to restore the views,
 * positions, colours and child indices. The listener passes a canUndo/canRedo pair, which the
 * first test keeps as strings.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;

import com.evrovex.puzzle.model.editor.StickerWidgetModel;
import com.evrovex.puzzle.model.editor.TextWidgetModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import undo.WidgetUndoRecorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetUndoTest {
    private static float centerX(StickerView view) {
        return ((StickerWidgetModel) view.getWidgetData()).getCenterX();
    }

    @Test
    public void addMoveEditDeleteAndReorderComeBackAndGoAgain() throws Exception {
        Host host = new Host();
        WidgetUndoRecorder recorder = new WidgetUndoRecorder(host);
        List<String> states = new ArrayList<>();
        // The listener is a function type that must return a value, so the Java lambda returns
        // null.
        recorder.setListener((canUndo, canRedo) -> {
            states.add(canUndo + "/" + canRedo);
            return null;
        });

        StickerView sticker = StickerViewTest.addSticker(host);
        recorder.recordAdd(sticker);
        recorder.undo();
        // Undoing an add takes the view out of the host (-1), and redo puts it back at index 0.
        assertEquals(-1, host.indexOfChild(sticker));
        recorder.redo();
        assertEquals(0, host.indexOfChild(sticker));

        recorder.recordBeforeEdit(sticker);
        // The drag moves the centre from 200 to 230, and undo and redo switch between those two
        // values.
        sticker.onDrag(30, 0);
        recorder.recordAfterEdit(sticker);
        recorder.undo();
        assertEquals(200f, centerX(sticker), 0.01);
        recorder.redo();
        assertEquals(230f, centerX(sticker), 0.01);

        TextWidgetView text = TextWidgetViewTest.addText(host, "hi");
        recorder.recordBeforeEdit(text);
        text.applyColor("#FF00FF00");
        recorder.recordAfterEdit(text);
        recorder.undo();
        // "#000000" is the colour the model held before applyColor.
        assertEquals("#000000", ((TextWidgetModel) text.getWidgetData()).getColor());
        recorder.redo();
        assertEquals("#FF00FF00", ((TextWidgetModel) text.getWidgetData()).getColor());

        // The index must be remembered before the move: the text starts at 1 behind the sticker,
        // is moved to 0, and undo returns it to 1.
        recorder.rememberIndex(text);
        host.removeView(text);
        host.addView(text, 0);
        recorder.recordReorder(text);
        recorder.undo();
        assertEquals(1, host.indexOfChild(text));
        recorder.redo();
        assertEquals(0, host.indexOfChild(text));

        // Now the text is at 0, so undoing the remove puts the sticker back at 1, with the 230
        // centre from its earlier edit.
        host.removeView(sticker);
        recorder.recordRemove(sticker);
        recorder.undo();
        assertEquals(1, host.indexOfChild(sticker));
        assertEquals(230f, centerX(sticker), 0.01);
        recorder.redo();
        assertEquals(-1, host.indexOfChild(sticker));

        // After the last redo there is something to undo and nothing to redo; clearing the history
        // reports false/false.
        assertEquals("true/false", states.get(states.size() - 1));
        recorder.clearHistory();
        assertEquals("false/false", states.get(states.size() - 1));
    }

    @Test
    public void undoingTwoEditsGoesBackInTurnAndANewEditDropsTheRedo() throws Exception {
        Host host = new Host();
        WidgetUndoRecorder recorder = new WidgetUndoRecorder(host);
        StickerView sticker = StickerViewTest.addSticker(host);
        // Two drags of 10 take the centre from 200 to 210 to 220, and each undo steps back one of
        // them.
        for (int i = 0; i < 2; i++) {
            recorder.recordBeforeEdit(sticker);
            sticker.onDrag(10, 0);
            recorder.recordAfterEdit(sticker);
        }
        recorder.undo();
        assertEquals(210f, centerX(sticker), 0.01);
        recorder.undo();
        assertEquals(200f, centerX(sticker), 0.01);

        // A new edit after the undos drops the redo steps, so the redo at 216 changes nothing and
        // one undo returns to 200.
        recorder.recordBeforeEdit(sticker);
        sticker.onDrag(50, 0);
        recorder.recordAfterEdit(sticker);
        recorder.redo();
        assertEquals(250f, centerX(sticker), 0.01);
        recorder.undo();
        assertEquals(200f, centerX(sticker), 0.01);
    }
}
