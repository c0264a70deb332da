/*
 * Robolectric tests that drive a PuzzleEditorView inside the shared Screen harness through its
 * public editing calls. Each test then checks the child views, the widget models and the listener
 * events that Screen records. Most tests start photo-edit mode first, so child 0 is the
 * background, child 1 is the photo, and each added widget lands above them. Helpers add a photo or
 * a sticker and wait on the main looper until decoding and layout settle. The floating bar is
 * found among the root's children and tapped by child index. Undo and redo are checked by stepping
 * back through the same actions in reverse order.
 */
package com.evrovex.puzzle.widget.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.floatingbar.FloatingActionBar;

import com.evrovex.puzzle.model.Background;
import com.evrovex.puzzle.model.ColorModel;
import com.evrovex.puzzle.model.Filter;
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel;
import com.evrovex.puzzle.model.editor.ImageWidgetModel;
import com.evrovex.puzzle.model.editor.PhotoFrameWidgetModel;
import com.evrovex.puzzle.model.editor.Size;
import com.evrovex.puzzle.model.editor.TemplateModel;
import com.evrovex.puzzle.model.editor.TextWidgetModel;
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;
import com.kuxin.pintushouzhang.R;

import editor.EditorDefaults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import puzzle.widget.BackgroundView;
import puzzle.widget.PhotoFrameView;
import puzzle.widget.PuzzleImageView;
import puzzle.widget.StickerView;
import puzzle.widget.TextWidgetView;

/** Editing on a photo-edit canvas: stickers, text, background, filter, floating bar, undo, export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleEditorCanvasTest {
    /**
     * Each test gets a fresh Screen, and editor() puts the canvas into its root with the recording
     * listener bound. Field order matters here: screen must exist before editor is built from it.
     */
    private final Screen screen = new Screen();
    private final PuzzleEditorView editor = screen.editor();

    /**
     * Starts photo edit with a 20×10 red PNG and an empty filter id. It then waits until there are
     * two children (background and photo) and the photo's top-left pixel is non-zero, because
     * loading finishes on later looper turns.
     */
    private void startPhoto() throws Exception {
        editor.startPhotoBeauty(screen.png(Color.RED, 20, 10), "");
        screen.await(() -> editor.getChildCount() == 2 && photoPixel() != 0);
    }

    /**
     * Returns the top-left pixel of the first ImageView child of the current edit image that holds
     * a BitmapDrawable. It returns 0 when the edit image is not a PuzzleImageView or has no such
     * child. The 0 doubles as "not ready" for startPhoto's wait, which works because the opaque
     * test colours are never 0.
     */
    private int photoPixel() {
        if (!(editor.getCurrEditImage() instanceof PuzzleImageView)) return 0;
        for (int i = 0; i < editor.getCurrEditImage().getChildCount(); i++) {
            View child = editor.getCurrEditImage().getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().getPixel(0, 0);
            }
        }
        return 0;
    }

    /**
     * Adds a 30×30 blue sticker and takes it as the last child, since new widgets go on top. It
     * then waits until the sticker has been laid out with a width.
     */
    private StickerView sticker() throws Exception {
        editor.addStickerFromPath(screen.png(Color.BLUE, 30, 30));
        StickerView view = (StickerView) editor.getChildAt(editor.getChildCount() - 1);
        screen.await(() -> view.getWidth() > 0);
        return view;
    }

    /**
     * The bar lives in the screen's root rather than in the editor, so the root's children are
     * searched. An AssertionError is thrown when none is present.
     */
    private FloatingActionBar bar() {
        for (int i = 0; i < screen.root.getChildCount(); i++) {
            if (screen.root.getChildAt(i) instanceof FloatingActionBar) return (FloatingActionBar) screen.root.getChildAt(i);
        }
        throw new AssertionError("no floating bar");
    }

    /**
     * Waits until the bar is visible before clicking, because showing it takes looper turns.
     */
    private void tapBarItem(int index) throws Exception {
        screen.await(() -> bar().getVisibility() == View.VISIBLE);
        bar().getChildAt(index).performClick();
    }

    @Test
    public void addsAStickerFromAFileSelectedAndChangesItsAlpha() throws Exception {
        startPhoto();
        StickerView view = sticker();
        // A newly added sticker becomes the selected widget.
        assertSame(view, editor.getCurrSelectedView());
        editor.setStickerAlpha(0.4f);
        assertEquals(0.4f, view.getStickerAlpha(), 0);
        // With the background at 0 and the photo at 1, the sticker's zIndex matches its child
        // index 2.
        assertEquals(2, ((StickerView) editor.getChildAt(2)).getWidgetData().getZIndex());
    }

    @Test
    public void addsTextEditsItAndUndoesAndRedoesBoth() throws Exception {
        startPhoto();
        editor.addText("hi");
        TextWidgetView text = (TextWidgetView) editor.getChildAt(2);
        // The screen's TextWatcher passes its three calls on.
        editor.beforeTextChanged("hi", 0, 2, 5);
        editor.onTextChanged("hello", 0, 2, 5);
        editor.afterTextChanged(new SpannableStringBuilder("hello"));
        assertEquals("hello", text.getTextModel().getText());

        // The first undo rolls back the text change and the second removes the added text. After
        // that nothing is left to undo but redo is possible, as the last history event shows.
        editor.undo();
        assertEquals("hi", ((TextWidgetModel) text.getWidgetData()).getText());
        editor.undo();
        assertEquals(-1, editor.indexOfChild(text));
        assertEquals("history false/true", screen.events.get(screen.events.size() - 1));
        // Two redos replay both steps in order: the same view returns at index 2 and its text is
        // "hello" again.
        editor.redo();
        editor.redo();
        assertEquals(2, editor.indexOfChild(text));
        assertEquals("hello", ((TextWidgetModel) text.getWidgetData()).getText());
    }

    @Test
    public void backgroundTakesAColourATextureAndIsRemovedWithUndo() throws Exception {
        startPhoto();
        BackgroundView background = editor.getBackgroundView();
        editor.applyBackgroundColor(new ColorModel("#FF0000"));
        assertEquals("#FF0000", ((BackgroundWidgetModel) background.getWidgetData()).getColor());

        Background texture = new Background("bg1", "Mist", "", 0);
        // Writes an 8×8 green image at the texture's own file path, so the local image recorded
        // below points to a real file.
        Screen.write(texture.getBackgroundFile(screen.activity), Color.GREEN, 8, 8);
        editor.setBackgroundTexture(texture);
        BackgroundWidgetModel textured = (BackgroundWidgetModel) background.getWidgetData();
        // A texture is stored as a repeating image named by its local file path.
        assertTrue(textured.getRepeat());
        assertEquals(texture.getBackgroundFile(screen.activity).getPath(), textured.getLocalImage());

        // The removal shows up in the listener log only after later looper turns, so the test
        // waits for a new event. The model is then reset to no image and white.
        int recorded = screen.events.size();
        editor.removeBackground();
        screen.await(() -> screen.events.size() > recorded);
        assertEquals("", ((BackgroundWidgetModel) background.getWidgetData()).getLocalImage());
        assertEquals("#ffffff", ((BackgroundWidgetModel) background.getWidgetData()).getColor());
        // Each undo steps back one change: first to the texture, then to the red colour.
        editor.undo();
        assertEquals(textured.getLocalImage(), ((BackgroundWidgetModel) background.getWidgetData()).getLocalImage());
        editor.undo();
        assertEquals("#FF0000", ((BackgroundWidgetModel) background.getWidgetData()).getColor());
    }

    @Test
    public void filterBlendsAtItsIntensityComparesWithTheOriginalAndClears() throws Exception {
        startPhoto();
        Filter filter = new Filter();
        filter.setId("f1");
        filter.setResUrl("https://example.org/f1.png");
        // A solid 64×64 LUT maps every colour to green.
        Screen.write(filter.getFilterFile(screen.activity), Color.GREEN, 64, 64);
        editor.setFilter(filter);
        // At full intensity the photo pixel takes the LUT's colour, green.
        assertEquals(Color.GREEN, photoPixel());
        // Half intensity mixes red (255,0,0) and green (0,255,0) evenly; each half of 255 comes
        // out as 128, giving rgb(128,128,0).
        editor.setFilterIntensity(0.5f);
        assertEquals(Color.rgb(128, 128, 0), photoPixel());
        // Switching between the original and the filtered view keeps the 0.5 blend.
        editor.showOriginalImage();
        assertEquals(Color.RED, photoPixel());
        editor.showFilteredImage();
        assertEquals(Color.rgb(128, 128, 0), photoPixel());
        // Object 1 of the exported JSON is the photo's model, which stores the intensity.
        assertEquals(0.5f, (float) new JSONArray(editor.getEditorData()).getJSONObject(1).getDouble("filterIntensity"), 0);

        // Clearing shows the unfiltered red again and empties both filter fields of the image
        // model.
        editor.clearFilter();
        assertEquals(Color.RED, photoPixel());
        assertEquals("", ((ImageWidgetModel) editor.getCurrEditImage().getWidgetData()).getFilterId());
        assertEquals("", ((ImageWidgetModel) editor.getCurrEditImage().getWidgetData()).getFilter());
    }

    @Test
    public void floatingBarMovesAWidgetInZOrderStopsAtTheEndsAndCopies() throws Exception {
        startPhoto();
        StickerView a = sticker();
        StickerView c = sticker();
        // EDIT on the top sticker opens the bar. Going by the taps, items 0 to 4 are to top, up,
        // down, to bottom and copy.
        editor.onActionItemClick(c, EditorDefaults.EditAction.EDIT);
        // Children start as background 0, photo 1, a 2, c 3. "To bottom" stops above the photo, so
        // c moves to 2 and a to 3.
        tapBarItem(3); // to bottom: just above the photo
        assertEquals(2, editor.indexOfChild(c));
        tapBarItem(2); // down: already at the bottom
        assertEquals(ShadowToast.getTextOfLatestToast(), screen.activity.getString(R.string.already_at_bottom));
        assertEquals(2, editor.indexOfChild(c));
        // Moving c up swaps it back above a.
        tapBarItem(1); // up
        assertEquals(3, editor.indexOfChild(c));
        assertEquals(2, editor.indexOfChild(a));
        // Down returns c to 2, then "to top" lifts it to 3. A second "to top" changes nothing and
        // shows a toast instead.
        tapBarItem(2); // down
        tapBarItem(0); // to top
        assertEquals(3, editor.indexOfChild(c));
        tapBarItem(0);
        assertEquals(ShadowToast.getTextOfLatestToast(), screen.activity.getString(R.string.already_at_top));

        tapBarItem(4); // copy: a new sticker on top, selected
        assertEquals(5, editor.getChildCount());
        StickerView copy = (StickerView) editor.getChildAt(4);
        assertNotEquals(c, copy);
        assertSame(copy, editor.getCurrSelectedView());
        // The first undo drops the copy. The second undoes the last real move, the "to top", so c
        // goes back to 2; the no-op taps left no history.
        editor.undo();
        assertEquals(4, editor.getChildCount());
        editor.undo();
        assertEquals(2, editor.indexOfChild(c));

        // Deleting a from index 3 and undoing puts it back at the same index.
        editor.onActionItemClick(a, EditorDefaults.EditAction.DELETE);
        assertEquals(-1, editor.indexOfChild(a));
        editor.undo();
        assertEquals(3, editor.indexOfChild(a));
    }

    @Test
    public void floatingBarOfATappedPhotoFrameReplacesRotatesAndFlips() throws Exception {
        // A template with a single centred photo frame at half size and no background model, so
        // the frame is child 0.
        List<WidgetBaseModel> models = new ArrayList<>();
        PhotoFrameWidgetModel frameModel = new PhotoFrameWidgetModel();
        frameModel.setCenterXRatio(0.5f);
        frameModel.setCenterYRatio(0.5f);
        frameModel.setWidthRatio(0.5f);
        frameModel.setHeightRatio(0.5f);
        models.add(frameModel);
        editor.startTemplatePuzzle(new TemplateModel("t", new Size(100, 100), models),
                Arrays.asList(screen.png(Color.RED, 40, 20)));
        screen.await(() -> editor.getChildCount() == 1 && ((ImageView) editor.getChildAt(0)).getDrawable() != null);
        PhotoFrameView frame = (PhotoFrameView) editor.getChildAt(0);
        // A down and an up at the same point in the frame's centre act as a tap and select the
        // frame.
        long t = Screen.now();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        assertSame(frame, editor.getCurrSelectedView());

        // Item 1 (replace) goes out through onWidgetLongPressed, which Screen logs as "replace".
        tapBarItem(1);
        assertEquals("replace", screen.events.get(screen.events.size() - 1));
        float[] before = new float[9];
        frame.getImageMatrix().getValues(before);
        // Item 2 turns the photo by 90° with an animation. A click during that animation is
        // ignored, so the model ends at 90 rather than 180.
        tapBarItem(2);
        bar().getChildAt(2).performClick(); // while the first turn runs: skipped, in the model too
        // After a 90° turn the matrix has scale X near 0 and a clear skew X.
        screen.await(() -> {
            float[] after = new float[9];
            frame.getImageMatrix().getValues(after);
            return Math.abs(after[Matrix.MSCALE_X]) < 1e-3 && Math.abs(after[Matrix.MSKEW_X]) > 0.1;
        });
        assertEquals(90f, ((PhotoFrameWidgetModel) frame.getWidgetData()).getImageDegree(), 0);
        // A second turn reaches 180°, where scale X becomes negative.
        tapBarItem(2);
        screen.await(() -> {
            float[] after = new float[9];
            frame.getImageMatrix().getValues(after);
            return after[Matrix.MSCALE_X] < -0.1;
        });
        assertEquals(180f, ((PhotoFrameWidgetModel) frame.getWidgetData()).getImageDegree(), 0);
        // Item 3 mirrors the frame by setting its Y rotation to 180.
        tapBarItem(3);
        assertEquals(180f, frame.getRotationY(), 0);
        tapBarItem(0); // filter: the screen opens its filter tab
        assertEquals("selected PhotoFrameView", screen.events.get(screen.events.size() - 1));
    }

    @Test
    public void editorDataIsTheWidgetModelsAsJsonInZOrder() throws Exception {
        startPhoto();
        sticker();
        editor.addText("hi");
        // getEditorData returns a JSON array with one object per child, in child order.
        JSONArray data = new JSONArray(editor.getEditorData());
        assertEquals(4, data.length());
        String[] types = {"background", "image", "sticker", "text"};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], data.getJSONObject(i).getString("type"));
        assertEquals("hi", data.getJSONObject(3).getString("text"));
        // The text's zIndex matches its child index 3.
        assertEquals(3, data.getJSONObject(3).getInt("zIndex"));
    }
}
