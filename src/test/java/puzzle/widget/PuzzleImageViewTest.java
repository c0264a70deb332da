/*
 * A Robolectric test loads a 40x40 red PNG into an image widget sized 100x100 at the centre of a
 * 400x400 Host and waits until the view has built nine children. It then drags, turns, flips, taps
 * and copies the widget. Each step reads the widget's model back through getWidgetData, and the
 * copy is checked for a shifted centre and an unchanged scale.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Size;
import android.view.View;

import com.evrovex.puzzle.model.editor.ImageWidgetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleImageViewTest {
    @Test
    public void movesScalesAndRotatesFromTheHandleFlipsDeletesAndCopies() throws Exception {
        Host host = new Host();
        ImageWidgetModel model = new ImageWidgetModel(new Size(400, 400));
        model.setImage(Host.png(Color.RED, 40, 40));
        model.setCenterX(200);
        model.setCenterY(200);
        model.setWidth(100);
        model.setHeight(100);
        PuzzleImageView view = new PuzzleImageView(host.getContext(), model, null);
        view.bindEventListener(host.listener);
        host.addView(view);
        // The image loads off the main thread, so await idles the looper until the view reaches
        // nine children.
        Host.await(() -> view.getChildCount() == 9);
        host.layoutNow();

        // Only the net finger movement counts: going from (50, 50) to (80, 70) moves the centre by
        // (30, 20), to 230, 220.
        Host.drag(view, 50, 50, 60, 60, 80, 70);
        ImageWidgetModel moved = (ImageWidgetModel) view.getWidgetData();
        assertEquals(230f, moved.getCenterX(), 0.01);
        assertEquals(220f, moved.getCenterY(), 0.01);
        host.layoutNow();

        // Children: image, then delete, edit, scale/rotate and flip buttons.
        View handle = view.getChildAt(3);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float cx = at[0] + view.getWidth() / 2f;
        float cy = at[1] + view.getHeight() / 2f;
        // The points are screen positions around the view's centre. The drag goes from (50, 50),
        // which is 50√2 ≈ 70.71 away at 45°, to (0, 141.42), twice that distance straight down, so
        // the angle grows by 45° and the scale doubles.
        Host.drag(handle, cx + 50, cy + 50, cx + 10, cy + 120, cx, cy + 141.42f);
        ImageWidgetModel turned = (ImageWidgetModel) view.getWidgetData();
        assertEquals(45f, turned.getDegree(), 0.5);
        assertEquals(2f, turned.getScale(), 0.02);

        view.getChildAt(4).performClick();
        assertTrue(((ImageWidgetModel) view.getWidgetData()).isFlipped());

        view.getChildAt(1).performClick();
        assertTrue(host.calls.contains("onActionItemClick"));

        ImageWidgetModel copy = (ImageWidgetModel) view.copy().getWidgetData();
        // The copy sits 30 px to the right of the original's 230 and keeps its scale of 2.
        assertEquals(260f, copy.getCenterX(), 0.01);
        assertEquals(2f, copy.getScale(), 0.02);
    }
}
