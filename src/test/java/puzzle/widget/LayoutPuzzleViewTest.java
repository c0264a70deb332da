/*
 * Robolectric tests build a LayoutPuzzleView of two side-by-side cells, given as fractions of the
 * area, with 8x8 red and blue photos, and host it in a 400x400 Host. They check the cell
 * rectangles that the inner and outer borders produce, dragging the shared border down to a
 * minimum width, swapping photos by dragging one cell onto the other, and blending a LUT filter by
 * intensity. Each test calls show() first to set up the models and lay the view out; the view
 * changes the selection and photos of the two Layout models in place, and the tests read those
 * models back.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovex.puzzle.model.editor.Layout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutPuzzleViewTest {
    private final Layout left = new Layout(0f, 0f, 0.5f, 1f);
    private final Layout right = new Layout(0.5f, 0f, 1f, 1f);
    private Host host;
    private LayoutPuzzleView view;

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void show() {
        host = new Host();
        left.setImagePath("left.jpg");
        // The unfiltered bitmap is what a cell shows and what blending starts from, while the path
        // is what a swap exchanges.
        left.setWithoutFilterBitmap(solid(Color.RED));
        right.setImagePath("right.jpg");
        right.setWithoutFilterBitmap(solid(Color.BLUE));
        view = new LayoutPuzzleView(host.getContext(), 400, 400);
        view.setRatio(1f);
        view.setData(Arrays.asList(left, right));
        view.setInnerBorderSize(10f);
        view.setOuterBorderSize(20f);
        view.setRadius(8);
        view.bindEventListener(host.listener);
        host.addView(view, new FrameLayout.LayoutParams(400, 400));
        host.layoutNow();
        view.requestLayout();
        // The assertions read child bounds from this second pass, made after the layout request.
        host.layoutNow();
    }

    private static RectF bounds(View cell) {
        return new RectF(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
    }

    @Test
    public void laysCellsOutWithInnerAndOuterBordersAndRadius() {
        show();
        assertEquals(2, view.getChildCount());
        // The outer border of 20 leaves 20..380 in each direction; the 360-wide area splits at
        // 0.5, at x = 200, and the inner border of 10 takes 5 from each side, giving 20..195 for
        // the left cell.
        assertEquals(new RectF(20, 20, 195, 380), bounds(view.getChildAt(0)));
        assertEquals(new RectF(205, 20, 380, 380), bounds(view.getChildAt(1)));
        // Each cell view carries its Layout model as its tag.
        assertSame(left, view.getChildAt(0).getTag());
    }

    @Test
    public void dragsTheSelectedCellsBorderDownToTheMinimumSize() {
        show();
        // A single point is a tap inside the left cell, which selects it.
        Host.drag(view, 100, 200);
        assertTrue(left.isSelected());
        assertTrue(host.calls.contains("onTouchStart"));

        // Starting on the left cell's right edge at 195 and ending at 235 moves that edge by the
        // full 40 px.
        Host.drag(view, 195, 200, 215, 200, 235, 200);
        host.layoutNow();
        assertEquals(235f, bounds(view.getChildAt(0)).right, 1);
        assertTrue(host.calls.contains("onImageResize"));

        Host.drag(view, 235, 200, 150, 200, 0, 200);
        host.layoutNow();
        // Dragging past the view's left edge stops the cell at a width of 40, the smallest it may
        // shrink to in this setup.
        assertEquals(40f, bounds(view.getChildAt(0)).width(), 1);
    }

    @Test
    public void swapsTwoCellsPhotosByDrag() {
        show();
        Host.drag(view, 100, 200);
        // Dragging from inside the selected left cell to x = 300, inside the right cell, exchanges
        // their photo paths while the selection stays on the left model.
        Host.drag(view, 100, 200, 150, 200, 300, 200);
        assertEquals("right.jpg", left.getImagePath());
        assertEquals("left.jpg", right.getImagePath());
        assertTrue(left.isSelected());
        assertTrue(host.calls.contains("onImageSwap"));
    }

    @Test
    public void blendsALutFilterAtItsIntensityShowsTheOriginalAndClears() {
        show();
        // A 64×64 LUT holds a 16-step cube; this one maps every colour to green.
        left.setFilterBitmap(Bitmap.createScaledBitmap(solid(Color.GREEN), 64, 64, false));
        left.setFilterId("f1");
        Host.drag(view, 100, 200);

        view.setFilterIntensity(0f);
        assertEquals(Color.RED, left.getApplyFilterBitmap().getPixel(0, 0));
        view.setFilterIntensity(1f);
        assertEquals(Color.GREEN, left.getApplyFilterBitmap().getPixel(0, 0));
        view.setFilterIntensity(0.5f);
        // At 0.5 the blend is linear: red going from 255 to 0 and green going from 0 to 255 both
        // give about 128, and blue stays 0.
        assertEquals(Color.rgb(128, 128, 0), left.getApplyFilterBitmap().getPixel(0, 0));

        view.previewNoFilter();
        assertEquals(Color.RED, left.getApplyFilterBitmap().getPixel(0, 0));
        // applyFilter restores the blend at the last intensity, 0.5, not at full strength.
        view.applyFilter();
        assertEquals(Color.rgb(128, 128, 0), left.getApplyFilterBitmap().getPixel(0, 0));

        view.clearFilter();
        assertEquals("", left.getFilterId());
        assertEquals(null, left.getFilterBitmap());
        // Clearing resets the ID to empty, drops the LUT bitmap and sets the intensity back to 1.
        assertEquals(1f, left.getFilterIntensity(), 0);
        // A ratio change rebuilds the cells; the cleared filter stays off.
        view.setRatio(0.5f);
        host.layoutNow();
        ImageView cell = (ImageView) view.getChildAt(0);
        // The rebuilt cell's drawable is the unfiltered red photo.
        assertEquals(Color.RED, ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
