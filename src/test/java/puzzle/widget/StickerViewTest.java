/*
 * A Robolectric test adds a sticker widget loaded from a 40x40 red PNG, sized 100x100 at the
 * centre of a 400x400 Host. It then moves the sticker, turns and resizes it from the handle, flips
 * it, taps an action button and duplicates it. addSticker does the setup and waits for five
 * children before laying out the host, so the test starts from a fully built widget.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Size;
import android.view.View;

import com.evrovex.puzzle.model.editor.StickerWidgetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    static StickerView addSticker(Host host) throws Exception {
        StickerWidgetModel model = new StickerWidgetModel(new Size(400, 400));
        model.setLocalImage(Host.png(Color.RED, 40, 40));
        model.setCenterX(200);
        model.setCenterY(200);
        model.setWidth(100);
        model.setHeight(100);
        StickerView view = new StickerView(host.getContext(), model, null);
        view.bindEventListener(host.listener);
        host.addView(view);
        Host.await(() -> view.getChildCount() == 5);
        host.layoutNow();
        return view;
    }

    @Test
    public void movesScalesAndRotatesFromTheHandleFlipsDeletesAndCopies() throws Exception {
        Host host = new Host();
        StickerView view = addSticker(host);

        // Only the end point counts, so the net move of (30, 20) puts the centre at 230, 220 and
        // is reported as onMoved.
        Host.drag(view, 50, 50, 60.5f, 60.5f, 80, 70);
        StickerWidgetModel model = (StickerWidgetModel) view.getWidgetData();
        assertEquals(230f, model.getCenterX(), 0.01);
        assertEquals(220f, model.getCenterY(), 0.01);
        assertTrue(host.calls.contains("onMoved"));
        host.layoutNow();

        // The handle sits on the frame's corner, 50√2 from the centre; going to twice that distance
        // a quarter turn on doubles the sticker and turns it 45°.
        View handle = view.getChildAt(3);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float cx = at[0] + view.getWidth() / 2f;
        float cy = at[1] + view.getHeight() / 2f;
        Host.drag(handle, cx + 50, cy + 50, cx + 10, cy + 120, cx, cy + 141.42f);
        model = (StickerWidgetModel) view.getWidgetData();
        assertEquals(45f, model.getDegree(), 0.5);
        // The image widget keeps its size and reports scale 2, whereas the sticker shows the
        // doubling in its width, from 100 to 200.
        assertEquals(200f, model.getWidth(), 1);

        view.getChildAt(4).performClick();
        assertTrue(((StickerWidgetModel) view.getWidgetData()).isFlipped());
        // Flipping mirrors child 0 by turning it 180° about the Y axis.
        assertEquals(180f, view.getChildAt(0).getRotationY(), 0);

        view.getChildAt(1).performClick();
        assertTrue(host.calls.contains("onActionItemClick"));

        StickerWidgetModel copy = (StickerWidgetModel) view.duplicate().getWidgetData();
        assertEquals(260f, copy.getCenterX(), 0.01);
        assertEquals(200f, copy.getWidth(), 1);
        // The duplicate is shifted 30 px to the right and keeps width 200 with scale still 1, so
        // the sticker's size is carried by its width alone.
        assertEquals(1f, copy.getScale(), 0);
    }
}
