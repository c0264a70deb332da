/*
 * Robolectric tests of each way PuzzleEditorView can start: photo edit, layout grid, template,
 * long stitch and lines stitch. They check the child views each mode builds, their sizes inside
 * Screen's 400×600 root, and the JSON from getEditorData. The expected sizes come from fitting the
 * content's aspect ratio into that root. Each test waits with Screen.await, because decoding and
 * layout finish on later looper turns. A small helper places template models centred at half size
 * with a given z index.
 */
package com.evrovex.puzzle.widget.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.puzzle.model.Filter;
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel;
import com.evrovex.puzzle.model.editor.Layout;
import com.evrovex.puzzle.model.editor.PhotoFrameWidgetModel;
import com.evrovex.puzzle.model.editor.Size;
import com.evrovex.puzzle.model.editor.StickerWidgetModel;
import com.evrovex.puzzle.model.editor.TemplateModel;
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import imagepicker.ImageItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import puzzle.widget.BackgroundView;
import puzzle.widget.LayoutPuzzleView;
import puzzle.widget.LinesStitchView;
import puzzle.widget.PhotoFrameView;
import puzzle.widget.PhotoStitchView;
import puzzle.widget.PuzzleImageView;
import puzzle.widget.StickerView;
import scroll.ScrollContainerView;

/** One start call per editor mode, from PuzzleEditorView's public surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleEditorModesTest {
    private final Screen screen = new Screen();
    private final PuzzleEditorView editor = screen.editor();

    @Test
    public void photoEditFitsThePhotoOnABackgroundWithItsFilter() throws Exception {
        editor.startPhotoBeauty(screen.png(Color.RED, 200, 100), "f1");
        screen.await(() -> editor.getChildCount() == 2 && editor.getHeight() == 200);

        // A 2:1 photo fitted to the 400-wide root gives a 400×200 editor. The photo's model
        // records width 400 and the filter id that was passed in.
        assertEquals(400, editor.getWidth());
        assertTrue(editor.getChildAt(0) instanceof BackgroundView);
        assertTrue(editor.getChildAt(1) instanceof PuzzleImageView);
        JSONArray data = new JSONArray(editor.getEditorData());
        assertEquals("f1", data.getJSONObject(1).getString("filterId"));
        assertEquals(400f, (float) data.getJSONObject(1).getDouble("width"), 0.5f);
    }

    @Test
    public void photoEditStopsWhenTheEditorLeavesTheScreenAndStartsAgainOnReturn() throws Exception {
        String photo = screen.png(Color.RED, 200, 100);
        editor.startPhotoBeauty(photo, "");
        // Taking the editor out of the window clears its children after one looper pass. Adding it
        // back and starting again rebuilds both children.
        screen.root.removeView(editor);
        // A condition that is always true still runs one looper pass and one layout.
        screen.await(() -> true);
        assertEquals(0, editor.getChildCount());

        screen.root.addView(editor);
        editor.startPhotoBeauty(photo, "");
        screen.await(() -> editor.getChildCount() == 2);
    }

    @Test
    public void layoutGridTakesItsRatioBordersAndRadius() throws Exception {
        Layout left = new Layout(0f, 0f, 0.5f, 1f);
        Layout right = new Layout(0.5f, 0f, 1f, 1f);
        left.setImagePath(screen.png(Color.RED, 40, 40));
        right.setImagePath(screen.png(Color.BLUE, 40, 40));
        editor.startLayoutPuzzle(1f, Arrays.asList(left, right));
        screen.await(() -> editor.getChildCount() == 2 && editor.getHeight() == 400);
        LayoutPuzzleView grid = (LayoutPuzzleView) editor.getChildAt(1);
        assertTrue(editor.getChildAt(0) instanceof BackgroundView);

        // The inner border of 10 splits as 5 on each side of the seam. The outer border of 20
        // insets every edge.
        editor.applyInnerBorderSize(10);
        editor.setOuterBorderSize(20);
        editor.applyRadius(8);
        editor.changeLayoutPuzzleRatio(0.5f);
        // 0.5 inside 400×600 is 300×600; each cell is half the width less the borders.
        screen.await(() -> editor.getWidth() == 300 && grid.getChildCount() == 2);
        assertEquals(600, editor.getHeight());
        View cell = grid.getChildAt(0);
        // The left cell begins at the outer border (20) and ends 5 short of the middle. It loses
        // 20 at the top and 20 at the bottom, so its height is 600 − 40.
        assertEquals(20, cell.getLeft());
        assertEquals(grid.getWidth() / 2 - 5, cell.getRight());
        assertEquals(600 - 40, cell.getHeight());
    }

    /**
     * Sets the z index and centres the model at half the template's width and height. It returns
     * the same object typed as passed, so calls can sit inside a list literal.
     */
    private static <T extends WidgetBaseModel> T at(T model, int zIndex) {
        model.setZIndex(zIndex);
        model.setCenterXRatio(0.5f);
        model.setCenterYRatio(0.5f);
        model.setWidthRatio(0.5f);
        model.setHeightRatio(0.5f);
        return model;
    }

    @Test
    public void templateBuildsItsModelsInZOrderAndDealsPhotosRoundRobin() throws Exception {
        String red = screen.png(Color.RED, 40, 40);
        String blue = screen.png(Color.BLUE, 40, 40);
        BackgroundWidgetModel background = at(new BackgroundWidgetModel(), 0);
        background.setLocalImage(blue);
        // The models are listed out of order; the editor stacks them by zIndex: background 0,
        // frame 1, sticker 2, frame 3, frame 4.
        List<WidgetBaseModel> models = new ArrayList<>(Arrays.asList(
                at(new StickerWidgetModel(), 2), at(new PhotoFrameWidgetModel(), 3),
                background, at(new PhotoFrameWidgetModel(), 1),
                at(new PhotoFrameWidgetModel(), 4)));
        editor.startTemplatePuzzle(new TemplateModel("t", new Size(1080, 1440), models), Arrays.asList(red, blue));
        // The background shows its local image once attached.
        screen.await(() -> editor.getChildCount() == 5
                && ((ImageView) ((ViewGroup) editor.getChildAt(0)).getChildAt(0)).getDrawable() != null);

        // 1080×1440 (3:4) inside 400×600 is 400×533.
        assertEquals(533, editor.getLayoutParams().height);
        Class<?>[] order = {BackgroundView.class, PhotoFrameView.class, StickerView.class,
                PhotoFrameView.class, PhotoFrameView.class};
        for (int i = 0; i < order.length; i++) assertEquals(order[i], editor.getChildAt(i).getClass());
        // Photos go to the frames in z order, cycling through the list: frame 1 gets red, frame 3
        // blue, and frame 4 red again.
        assertEquals(red, ((PhotoFrameView) editor.getChildAt(1)).getWidgetModel().getImage());
        assertEquals(blue, ((PhotoFrameView) editor.getChildAt(3)).getWidgetModel().getImage());
        assertEquals(red, ((PhotoFrameView) editor.getChildAt(4)).getWidgetModel().getImage());
    }

    @Test
    public void templateWithoutPhotosLeavesItsFramesEmpty() throws Exception {
        // With an empty photo list, the frame's image is the empty string.
        List<WidgetBaseModel> models = new ArrayList<>(Collections.singletonList(at(new PhotoFrameWidgetModel(), 0)));
        editor.startTemplatePuzzle(new TemplateModel("t", new Size(100, 100), models), new ArrayList<>());
        screen.await(() -> editor.getChildCount() == 1);
        assertEquals("", ((PhotoFrameView) editor.getChildAt(0)).getWidgetModel().getImage());
    }

    /**
     * In stitch mode the root holds the scroll container at index 0 and the preview toggle at
     * index 1.
     */
    private ImageView previewToggle() {
        return (ImageView) screen.root.getChildAt(1);
    }

    @Test
    public void longStitchScrollsAndItsPreviewFitsTheWholeStripToTheViewport() throws Exception {
        String tall = screen.png(Color.RED, 100, 200);
        editor.initPhotoStitchView(new ArrayList<>(Arrays.asList(tall, tall)));
        // initPhotoStitchView wraps the editor in a ScrollContainerView at root index 0 and
        // exposes it through getScrollView.
        ScrollContainerView scroll = (ScrollContainerView) screen.root.getChildAt(0);
        assertEquals(scroll, editor.getScrollView());
        PhotoStitchView stitch = (PhotoStitchView) editor.getChildAt(1);
        assertTrue(editor.getChildAt(0) instanceof BackgroundView);
        // Editor 400 - 2 × 40 dp wide; each 1:2 photo is 640 high, overlapping by 1 px at the seam.
        screen.await(() -> stitch.getChildCount() == 2 && editor.getHeight() == 1278
                && previewToggle().getVisibility() == View.VISIBLE && previewToggle().getAlpha() == 1f);
        assertEquals(320, editor.getWidth());
        // The background is stretched to the full height of the strip.
        assertEquals(1278, editor.getChildAt(0).getHeight());

        // Previewing scales the editor by 600/1278 so the whole strip fits the viewport height. It
        // centres the scroll at (1278 − 600) / 2 = 339 and the scroll container declines touches.
        scroll.scrollTo(0, 300);
        previewToggle().performClick();
        assertEquals(600f / 1278, editor.getScaleX(), 1e-4);
        assertEquals((1278 - 600) / 2, scroll.getScrollY());
        assertFalse(scroll.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0)));

        // A second click restores scale 1 and scrolls back to the top.
        previewToggle().performClick();
        assertEquals(1f, editor.getScaleX(), 0);
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void shortStitchKeepsThePreviewToggleHiddenAndInert() throws Exception {
        // A 2:1 photo at 320 wide is 160 high, well under the 600 viewport. The toggle therefore
        // stays GONE, and clicking it does not scale the editor.
        String wide = screen.png(Color.RED, 200, 100);
        editor.initPhotoStitchView(new ArrayList<>(Collections.singletonList(wide)));
        screen.await(() -> editor.getHeight() == 160);
        assertEquals(View.GONE, previewToggle().getVisibility());
        previewToggle().performClick();
        assertEquals(1f, editor.getScaleX(), 0);
    }

    @Test
    public void longStitchPhotoReplacedAfterItsFilterWasClearedShowsTheNewPhoto() throws Exception {
        editor.initPhotoStitchView(new ArrayList<>(Collections.singletonList(screen.png(Color.RED, 200, 100))));
        PhotoStitchView stitch = (PhotoStitchView) editor.getChildAt(1);
        screen.await(() -> stitch.getChildCount() == 1 && stitch.getHeight() == 160);
        long t = Screen.now();
        // A tap at (100,50) selects the only photo, so the later filter and replace calls act on
        // it.
        stitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        stitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
        Filter filter = new Filter();
        filter.setId("f1");
        Screen.write(filter.getFilterFile(screen.activity), Color.GREEN, 64, 64);
        editor.setFilter(filter);
        editor.clearFilter();
        // After a filter is set and then cleared, replacing the selected photo must still show the
        // new blue bitmap.
        editor.applyPhotoPath(new ImageItem(screen.png(Color.BLUE, 200, 100)));
        screen.await(() -> ((BitmapDrawable) stitch.getSelectedImageView().getDrawable()).getBitmap().getPixel(0, 0) == Color.BLUE);
    }

    @Test
    public void linesStitchSizesEachPhotoByOneWidthAndMeasuresItsOwn() throws Exception {
        // A LinesStitchView used on its own, 200 wide with wrap-content height, outside any
        // editor.
        LinesStitchView lines = new LinesStitchView(screen.activity, null);
        screen.root.addView(lines, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        lines.setPhotos(new ArrayList<>(Collections.singletonList(screen.png(Color.RED, 100, 200))));
        screen.await(() -> lines.getChildCount() == 1);
        // A 1:2 photo at the parent's 400 wide is 800 high; the measured width has no spec mode bits.
        assertEquals(800, lines.getChildAt(0).getHeight());
        assertEquals(200, lines.getMeasuredWidthAndState());
    }

    @Test
    public void linesStitchShowsLaterPhotosAsStripsOfTheLineSpacing() throws Exception {
        String tall = screen.png(Color.RED, 100, 200);
        // Movie mode builds a background plus a LinesStitchView holding three tall photos.
        editor.initMovieStitchView(new ArrayList<>(Arrays.asList(tall, tall, tall)));
        LinesStitchView lines = (LinesStitchView) editor.getChildAt(1);
        screen.await(() -> lines.getChildCount() == 3 && lines.getChildAt(2).getHeight() > 0);
        // First photo whole (640), the others strips of 0.3: 192 - 1 overlap.
        assertEquals(640, lines.getChildAt(0).getHeight());
        assertEquals(191, lines.getChildAt(1).getHeight());

        // At spacing 0.5, each later strip is 640 × 0.5 = 320 less the 1 px overlap, so 319. The
        // editor and its background follow the strip's new height.
        editor.setMovieLinesSpacing(0.5f);
        screen.await(() -> lines.getChildAt(1).getHeight() == 319);
        assertEquals(lines.getHeight(), editor.getHeight());
        assertEquals(lines.getHeight(), editor.getChildAt(0).getHeight());
    }
}
