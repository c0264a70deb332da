/*
 * Drives the puzzle editor activity end to end under Robolectric with native graphics. Each test
 * launches the screen through a LAUNCHER entry point, captures the intent it starts, and builds
 * the activity from that intent, using small solid-colour PNG files as photos. Photos, lists and
 * templates load asynchronously, so helpers pump the main looper, force a fixed 1080x1920 layout
 * and poll conditions. The tests then act through real views (tabs, lists, seek bars, touches and
 * picker results) and check the canvas children, the editor's JSON data and the screens it starts.
 */
package com.evrovex.puzzle.ui.activity.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evrovex.puzzle.ui.activity.PreviewSavedImageActivity;
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.api.ApiClient;
import puzzle.widget.LayoutPuzzleView;
import puzzle.widget.StickerView;
import puzzle.widget.TextWidgetView;
import resourceserver.ResourceServer;

/** The editor screen opened from its launch statics with real photos, fed by the stub resource server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleEditorActivityTest {
    private static String server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every open(), so all helpers act on the most recently launched screen.
     */
    private PuzzleEditorActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ResourceServer.start();
    }

    @Before
    public void setUp() {
        // Set before each test so that every launch in it talks to the stub server.
        ApiClient.setBaseUrl(server);
    }

    /**
     * Each call writes a new 60x40 solid-colour PNG to the cache directory and returns its path,
     * so two calls never share a file.
     */
    private String png(int color) throws Exception {
        File file = File.createTempFile("photo", ".png", app.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Gives two distinct photos, red then blue, for the modes that take several.
     */
    private ArrayList<String> photos() throws Exception {
        ArrayList<String> list = new ArrayList<>();
        list.add(png(Color.RED));
        list.add(png(Color.BLUE));
        return list;
    }

    /**
     * The launcher only starts an intent from the application context; getNextStartedActivity
     * takes that intent, and the activity is built from it and laid out before the editor view is
     * returned.
     */
    private PuzzleEditorView open(Consumer<Context> launch) {
        launch.accept(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(PuzzleEditorActivity.class, intent).setup().get();
        layout();
        return editor();
    }

    private PuzzleEditorView editor() {
        return activity.findViewById(R.id.puzzleEditor);
    }

    /**
     * Runs 300 ms of main-looper time so delayed work fires, then measures and lays out the decor
     * view at exactly 1080x1920 so that sizes are known. It idles again afterwards so work posted
     * during layout also runs.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds of wall-clock time, laying out before each check and sleeping 20
     * ms between checks. It throws AssertionError("timed out") once the deadline passes.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            layout();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Returns the selected tab's title, which tests compare against string resources.
     */
    private String selectedTab() {
        return ((BottomNavigationBar) activity.findViewById(R.id.bottomNavigationBar)).getSelectedTab().getTitle();
    }

    private void tab(int title) {
        ((BottomNavigationBar) activity.findViewById(R.id.bottomNavigationBar)).selectTabByTitle(activity.getString(title));
        layout();
    }

    /**
     * Counts tabs as the children of the bar's first child view.
     */
    private int tabCount() {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomNavigationBar)).getChildAt(0)).getChildCount();
    }

    /**
     * Any sheet state other than STATE_HIDDEN, collapsed included, counts as shown.
     */
    private boolean shown(int sheet) {
        return BottomSheetBehavior.from(activity.findViewById(sheet)).getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    /** Clicks an item of the shown list with this id once the list has loaded it. */
    private void click(int listId, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null until the item has been bound and laid
        // out, so this waits for the list and that item to exist before clicking.
        await(() -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.findViewHolderForAdapterPosition(position) != null;
        });
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        layout();
    }

    private JSONArray data() throws Exception {
        // Parses the editor's data as a JSON array; the tests read element 1 for the photo's
        // filter settings.
        return new JSONArray(editor().getEditorData());
    }

    @Test
    public void eachModeOpensWithItsTabsAndContent() throws Exception {
        String photo = png(Color.RED);
        // Mode 0 with no id opens on the template tab with five tabs, and the canvas settles at
        // two children.
        PuzzleEditorView editor = open(c -> PuzzleEditorActivity.LAUNCHER.openPhotoEdit(c, photo, 0, "", 1, ""));
        await(() -> editor.getChildCount() == 2);
        assertEquals(activity.getString(R.string.template), selectedTab());
        assertEquals(5, tabCount());

        // Mode 1 with id "b1" opens on the sticker tab with the sticker sheet not hidden.
        open(c -> PuzzleEditorActivity.LAUNCHER.openPhotoEdit(c, photo, 1, "b1", 1, ""));
        await(() -> selectedTab().equals(activity.getString(R.string.sticker)));
        assertTrue(shown(R.id.stickerBottomSheet));

        // Mode 2 with id "f1" opens on the filter tab, shows the filter bar and stores "f1" as the
        // photo's filterId.
        PuzzleEditorView filtered = open(c -> PuzzleEditorActivity.LAUNCHER.openPhotoEdit(c, photo, 2, "f1", 1, ""));
        await(() -> filtered.getChildCount() == 2);
        assertEquals(activity.getString(R.string.photo_filter), selectedTab());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoFilterBar).getVisibility());
        assertEquals("f1", data().getJSONObject(1).getString("filterId"));

        ArrayList<String> photos = photos();
        // The layout grid puts a LayoutPuzzleView as the canvas's second child and shows seven
        // tabs.
        PuzzleEditorView grid = open(c -> PuzzleEditorActivity.LAUNCHER.openLayoutPuzzle(c, photos, 9, ""));
        await(() -> grid.getChildCount() == 2 && grid.getChildAt(1) instanceof LayoutPuzzleView);
        assertEquals(activity.getString(R.string.layout), selectedTab());
        assertEquals(7, tabCount());

        PuzzleEditorView stitch = open(c -> PuzzleEditorActivity.LAUNCHER.openLongPhotoStitch(c, photos, 9, ""));
        await(() -> stitch.getPhotoStitchView() != null);
        assertEquals(activity.getString(R.string.ratio), selectedTab());

        PuzzleEditorView lines = open(c -> PuzzleEditorActivity.LAUNCHER.openMovieLinesStitch(c, photos, 9, ""));
        await(() -> lines.getMovieLinesStitchView() != null);
        assertEquals(activity.getString(R.string.border), selectedTab());
        assertEquals(5, tabCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.movieLinesHeightBar).getVisibility());

        PuzzleEditorView template = open(c -> PuzzleEditorActivity.LAUNCHER.openTemplatePuzzle(c, photos, "t1", 2, ""));
        // Template "t1" comes from the stub server, so this waits until the view model holds it
        // and the canvas has more than one child.
        await(() -> activity.viewModel.getTemplate() != null && template.getChildCount() > 1);
        assertEquals("t1", activity.viewModel.getTemplate().getId());
        assertEquals(activity.getString(R.string.template), selectedTab());
    }

    /** Touches the middle of a view inside its parent, below any sheet that covers it. */
    private void tap(View view) {
        // Converts the view's window position into its parent's coordinates and aims at the view's
        // centre. For example, a view at (300,500) in a parent at (0,100), 200 wide and 80 high,
        // gives (400,440). DOWN and then UP 50 ms later go to the parent, so the touch reaches
        // whatever the parent routes it to at that point.
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        View decor = (View) view.getParent();
        decor.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        layout();
    }

    /**
     * Looks for a FloatingActionBar among the editor's siblings and reports whether it is visible;
     * it returns false if there is none.
     */
    private boolean floatingBarShown() {
        ViewGroup parent = (ViewGroup) editor().getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof app.floatingbar.FloatingActionBar) return child.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Returns the nth (0-based) child of the given type. Because of short-circuiting, nth is
     * decremented only for children of that type. Returns null if there are fewer matches.
     */
    private <T> T child(Class<T> type, int nth) {
        PuzzleEditorView editor = editor();
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (type.isInstance(editor.getChildAt(i)) && nth-- == 0) return type.cast(editor.getChildAt(i));
        }
        return null;
    }

    /** Answers the picker the screen has just asked the system for with this photo. */
    private void pick(String path) {
        // Asserts that the screen asked for ACTION_GET_CONTENT, then answers RESULT_OK with a file
        // Uri for the path.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        layout();
    }

    @Test
    public void layoutModePanelsReachTheCanvas() throws Exception {
        ArrayList<String> photos = photos();
        PuzzleEditorView editor = open(c -> PuzzleEditorActivity.LAUNCHER.openLayoutPuzzle(c, photos, 9, ""));
        await(() -> editor.getChildCount() == 2 && editor.getChildAt(1) instanceof LayoutPuzzleView);
        LayoutPuzzleView grid = (LayoutPuzzleView) editor.getChildAt(1);
        // Two photos give two cells in the grid.
        await(() -> grid.getChildCount() == 2);

        // Layout item 1 makes the first cell wider than tall; at that point the canvas is still
        // square.
        click(R.id.rvLayoutTemplate, 1);
        await(() -> grid.getChildCount() == 2 && grid.getChildAt(0).getWidth() > grid.getChildAt(0).getHeight());
        assertEquals(editor.getWidth(), editor.getHeight());
        // Ratio item 6 reshapes the canvas to 16:9. The check uses integer division, so a width of
        // 1080 needs a height of 1080*9/16 = 607.
        click(R.id.rvRatio, 6);
        await(() -> editor.getWidth() * 9 / 16 == editor.getHeight());

        tab(R.string.border);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flBorderContainer).getVisibility());
        ((IndicatorSeekBar) activity.findViewById(R.id.sbInnerBorder)).setProgress(10f);
        // The inner border bar's value reaches the grid unchanged.
        assertEquals(10f, grid.getInnerBorderSize(), 0.01f);

        tab(R.string.photo_filter);
        // Tag item 1 applies filter "f3" to the first cell and shows the filter bar.
        click(R.id.tagList, 1);
        View filterBar = activity.findViewById(R.id.photoFilterBar);
        await(() -> filterBar.getVisibility() == View.VISIBLE);
        puzzle.widget.CollageCellView cell = (puzzle.widget.CollageCellView) grid.getChildAt(0);
        await(() -> "f3".equals(editor.getLayoutOf(cell).getFilterId()));
        IndicatorSeekBar intensity = activity.findViewById(R.id.seekbarFilterIntensity);
        // Tapping the intensity bar's centre moves its progress there, and the cell stores
        // progress/100, so 50 becomes 0.5.
        tap(intensity);
        assertEquals(intensity.getProgressFloat() / 100f, editor.getLayoutOf(cell).getFilterIntensity(), 0.01f);
        View compare = activity.findViewById(R.id.tvCompare);
        Drawable filtered = cell.getDrawable();
        // Pressing compare swaps the cell's drawable for another instance, and releasing swaps it
        // again.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        layout();
        Drawable original = cell.getDrawable();
        assertNotSame(filtered, original);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        layout();
        assertNotSame(original, cell.getDrawable());
        // Clearing hides the filter bar as INVISIBLE and resets the cell's filterId to "".
        activity.findViewById(R.id.clearLayout).performClick();
        layout();
        assertEquals(View.INVISIBLE, filterBar.getVisibility());
        assertEquals("", editor.getLayoutOf(cell).getFilterId());

        tab(R.string.background);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flBackgroundContainer).getVisibility());
        // Colour item 3 sets the background to the string "#909099".
        click(R.id.rvColorList, 3);
        assertEquals("#909099", editor.getBackgroundColor().getColor());

        // Tapping a cell shows the floating bar; a long press then starts photo replacement
        // through the picker.
        tap(cell);
        assertTrue(floatingBarShown());
        editor.getEditorListener().onWidgetLongPressed(cell);
        String replacement = png(Color.GREEN);
        pick(replacement);
        assertEquals(replacement, editor.getLayoutOf(cell).getImagePath());

        tab(R.string.template);
        // Template item 0 starts a screen carrying KEY_TEMPLATE_ID "t1"; peek leaves the intent in
        // the queue.
        click(R.id.rvTemplate, 0);
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && "t1".equals(next.getStringExtra("KEY_TEMPLATE_ID"));
        });
    }

    @Test
    public void photoEditTextStickerBackgroundHistoryAndSave() throws Exception {
        // png throws a checked exception, which a Consumer cannot, so it is rethrown as
        // AssertionError.
        PuzzleEditorView editor = open(c -> {
            try {
                PuzzleEditorActivity.LAUNCHER.openPhotoEdit(c, png(Color.RED), 0, "", 1, "");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        await(() -> editor.getChildCount() == 2);

        tab(R.string.text);
        // Adding text puts a TextWidgetView on the canvas and shows the text sheet, and typing
        // goes straight into its model.
        activity.findViewById(R.id.addText).performClick();
        layout();
        TextWidgetView text = child(TextWidgetView.class, 0);
        assertNotNull(text);
        assertTrue(shown(R.id.textBottomSheet));
        ((EditText) activity.findViewById(R.id.editText)).setText("Hello");
        assertEquals("Hello", text.getTextModel().getText());
        ((ViewPager2) activity.findViewById(R.id.textBottomSheet).findViewById(R.id.viewPager)).setCurrentItem(1, false);
        layout();
        activity.findViewById(R.id.tvBold).performClick();
        assertTrue(text.getTextModel().isBold());
        activity.findViewById(R.id.tvShadow).performClick();
        assertTrue(text.getTextModel().isShowTextShadow());
        activity.findViewById(R.id.tvShadow).performClick();
        assertFalse(text.getTextModel().isShowTextShadow());
        ((ViewPager2) activity.findViewById(R.id.textBottomSheet).findViewById(R.id.viewPager)).setCurrentItem(2, false);
        layout();
        ((IndicatorSeekBar) activity.findViewById(R.id.seekBarLetterSpacing)).setProgress(30f);
        activity.findViewById(R.id.tvRight).performClick();
        activity.findViewById(R.id.tvVertical).performClick();
        assertEquals(30f, text.getTextModel().getLetterSpacing(), 0.01f);
        assertEquals(TextWidgetView.Alignment.INSTANCE.getRIGHT(), text.getTextModel().getAlignment());
        assertEquals(2, text.getTextModel().getArrangement());

        tab(R.string.sticker);
        assertTrue(shown(R.id.stickerBottomSheet));
        click(R.id.rvStickerList, 0);
        await(() -> child(StickerView.class, 0) != null);
        ((IndicatorSeekBar) activity.findViewById(R.id.seekBarId)).setProgress(40f);
        assertEquals(0.4f, child(StickerView.class, 0).getStickerAlpha(), 0.01f);
        // The add-photo button opens the picker, and the picked photo becomes a second
        // StickerView.
        activity.findViewById(R.id.addPhotoId).performClick();
        pick(png(Color.YELLOW));
        await(() -> child(StickerView.class, 1) != null);

        // Undo removes exactly one canvas child, and restore puts it back.
        View undo = activity.findViewById(R.id.flRevoke);
        assertTrue(undo.isEnabled());
        int widgets = editor.getChildCount();
        undo.performClick();
        layout();
        assertEquals(widgets - 1, editor.getChildCount());
        activity.findViewById(R.id.flRestore).performClick();
        layout();
        assertEquals(widgets, editor.getChildCount());

        // Closing hides the sticker sheet; tapping the sticker selects it and reopens the sticker
        // sheet, not the text sheet.
        activity.findViewById(R.id.closeLayoutId).performClick();
        layout();
        assertFalse(shown(R.id.stickerBottomSheet));
        tap(child(StickerView.class, 0));
        assertTrue(editor.getCurrSelectedView() instanceof StickerView);
        assertTrue(shown(R.id.stickerBottomSheet));
        assertFalse(shown(R.id.textBottomSheet));

        tab(R.string.background);
        assertTrue(shown(R.id.backgroundBottomSheet));
        activity.findViewById(R.id.rlColorTab).performClick();
        layout();
        // Colour item 0 opens the colour picker. Applying a colour there stores it on the
        // background in ResourceUtils.toColorString format.
        click(R.id.rvColorList, 0);
        assertTrue(shown(R.id.colorPickerBottomSheet));
        com.evrovex.puzzle.widget.ui.ColorPanelView panel = activity.findViewById(R.id.colorPanel);
        panel.applyColor(Color.BLUE, true);
        assertEquals(util.ResourceUtils.toColorString(panel.getColor()), editor.getBackgroundColor().getColor());

        // With edits present, back opens a dialog instead of finishing; the dialog is dismissed so
        // the test can go on.
        activity.findViewById(R.id.flBack).performClick();
        layout();
        assertFalse(activity.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // Save starts PreviewSavedImageActivity with the saved file path, and the saved image is
        // 1080 wide. getNextStartedActivity consumes that intent, after which back finishes the
        // screen.
        activity.findViewById(R.id.flSaveOrShare).performClick();
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PreviewSavedImageActivity.class.getName());
        });
        String saved = shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_SAVED_IMAGE_PATH");
        Bitmap image = BitmapFactory.decodeFile(saved);
        assertEquals(1080, image.getWidth());
        activity.findViewById(R.id.flBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
