/*
 * Robolectric tests, with native graphics so drawn pixels can be read back, for a text widget view
 * placed in a test Host. The shared addText helper builds the view around a 400×400 model centred
 * at (200, 200) and lays it out, and WidgetUndoTest reuses it. One test switches to the STRAIGHT
 * arrangement and checks the line count, the colour, the stroke and the alpha in drawn pixels. The
 * other drags the body and the bottom-right button, then checks the model's centre, scale and text
 * size ratio, and a duplicate's offset.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Size;

import com.evrovex.puzzle.model.editor.FrameButton;
import com.evrovex.puzzle.model.editor.TextWidgetModel;
import com.kuxin.pintushouzhang.R;

import editor.EditorDefaults;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextWidgetViewTest {
    /**
     * Callers read getWidth and getMeasuredHeight right away, which is why the view is added and
     * laid out before it is returned.
     */
    static TextWidgetView addText(Host host, String text) {
        TextWidgetModel model = new TextWidgetModel(new Size(400, 400));
        model.setText(text);
        model.setCenterX(200);
        model.setCenterY(200);
        TextWidgetView view = new TextWidgetView(host.getContext(), model, null);
        android.content.res.Resources res = host.getResources();
        // The SCALE_AND_ROTATION button at RB is the one
        // movesAndScalesFromTheCornerButtonAndCopies presses near the bottom-right corner.
        view.setFrameButtons(Arrays.asList(
                new FrameButton(res, R.drawable.ic_frame_delete, FrameButton.Location.LT, EditorDefaults.EditAction.DELETE),
                new FrameButton(res, R.drawable.ic_frame_edit, FrameButton.Location.RT, EditorDefaults.EditAction.EDIT),
                new FrameButton(res, R.drawable.ic_frame_scale_or_rotation, FrameButton.Location.RB, EditorDefaults.EditAction.SCALE_AND_ROTATION)));
        view.bindEventListener(host.listener);
        host.addView(view);
        host.layoutNow();
        return view;
    }

    /**
     * Scans row by row and stops at the first exact ARGB match, so blended edge pixels don't
     * matter as long as one pixel matches fully.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    @Test
    public void wrapsOrRunsOneCharacterALineWithItsColourAndStroke() {
        Host host = new Host();
        TextWidgetView view = addText(host, "abc\nd");
        int wrappedHeight = view.getMeasuredHeight();
        // With the default arrangement the newline gives two lines; after STRAIGHT the same string
        // counts 5, and those extra lines make the measured height grow.
        assertEquals(2, view.countLines("abc\nd"));

        view.applyArrangement(TextWidgetView.Arrangement.INSTANCE.getSTRAIGHT(), true);
        view.applyColor("#FF0000FF");
        view.showStroke(Color.GREEN);
        // The new lines must be measured before the bitmap is sized from getWidth and getHeight.
        host.layoutNow();
        assertEquals(5, view.countLines("abc\nd"));
        assertTrue(view.getMeasuredHeight() > wrappedHeight);

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertTrue(hasPixel(bitmap, Color.BLUE));
        assertTrue(hasPixel(bitmap, Color.GREEN));

        // Without a stroke, half alpha text is drawn once, at half alpha.
        view.hideStroke();
        view.applyAlpha(0.5f);
        view.requestLayout();
        host.layoutNow();
        // Clearing the bitmap keeps pixels from the first draw from passing the checks; 0.5 alpha
        // on opaque blue gives alpha 127, 0x7F.
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(bitmap));
        assertFalse(hasPixel(bitmap, Color.BLUE));
        assertTrue(hasPixel(bitmap, 0x7F0000FF));
    }

    @Test
    public void movesAndScalesFromTheCornerButtonAndCopies() {
        Host host = new Host();
        TextWidgetView view = addText(host, "hello");
        float w = view.getWidth();
        float h = view.getHeight();

        // The drag goes through a half-pixel midpoint and ends 40 right and 30 down, so the centre
        // moves from (200, 200) to (240, 230) with nothing lost to rounding.
        Host.drag(view, w / 2, h / 2, w / 2 + 20.5f, h / 2 + 10.5f, w / 2 + 40, h / 2 + 30);
        TextWidgetModel model = (TextWidgetModel) view.getWidgetData();
        assertEquals(240f, model.getCenterX(), 0.01);
        assertEquals(230f, model.getCenterY(), 0.01);
        assertTrue(host.calls.contains("onMoved"));
        host.layoutNow();

        // From the scale button (bottom right) straight out along the diagonal.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Five pixels in from the bottom-right corner lands on the RB button; the press uses
        // screen coordinates because sendOnScreen takes them.
        float x = at[0] + view.getWidth() - 5;
        float y = at[1] + view.getHeight() - 5;
        long t = android.os.SystemClock.uptimeMillis();
        host.sendOnScreen(t, android.view.MotionEvent.ACTION_DOWN, x, y);
        // Moving by half the view's size along the diagonal ends the touch about twice as far from
        // the centre as it began; the check only needs a scale above 1.2.
        host.sendOnScreen(t, android.view.MotionEvent.ACTION_MOVE, x + w / 2, y + h / 2);
        host.sendOnScreen(t, android.view.MotionEvent.ACTION_UP, x + w / 2, y + h / 2);
        model = (TextWidgetModel) view.getWidgetData();
        assertTrue(model.getScale() > 1.2f);
        // The 400 is the width of the model Size set in addText.
        assertEquals(model.getScale() * TextWidgetView.Companion.getDefaultTextSize() / 400, model.getTextSizeRatio(), 1e-4);

        // The copy lands 30 px to the right of the original's 240 and keeps its scale exactly.
        TextWidgetModel copy = (TextWidgetModel) view.duplicate().getWidgetData();
        assertEquals(270f, copy.getCenterX(), 0.01);
        assertEquals(model.getScale(), copy.getScale(), 0);
    }
}
