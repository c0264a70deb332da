package com.evrovex.puzzle.ui.activity.editor;

import static org.junit.Assert.assertEquals;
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
    private PuzzleEditorActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ResourceServer.start();
    }

    @Before
    public void setUp() {
        ApiClient.setBaseUrl(server);
    }

    private String png(int color) throws Exception {
        File file = File.createTempFile("photo", ".png", app.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private ArrayList<String> photos() throws Exception {
        ArrayList<String> list = new ArrayList<>();
        list.add(png(Color.RED));
        list.add(png(Color.BLUE));
        return list;
    }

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

    private void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            layout();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    private String selectedTab() {
        return ((BottomNavigationBar) activity.findViewById(R.id.bottomNavigationBar)).getSelectedTab().getTitle();
    }

    private void tab(int title) {
        ((BottomNavigationBar) activity.findViewById(R.id.bottomNavigationBar)).selectTabByTitle(activity.getString(title));
        layout();
    }

    private int tabCount() {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomNavigationBar)).getChildAt(0)).getChildCount();
    }

    private boolean shown(int sheet) {
        return BottomSheetBehavior.from(activity.findViewById(sheet)).getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    /** Clicks an item of the shown list with this id once the list has loaded it. */
    private void click(int listId, int position) throws InterruptedException {
        await(() -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.findViewHolderForAdapterPosition(position) != null;
        });
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        layout();
    }

    private JSONArray data() throws Exception {
        return new JSONArray(editor().getEditorData());
    }

    @Test
    public void eachModeOpensWithItsTabsAndContent() throws Exception {
        String photo = png(Color.RED);
        PuzzleEditorView editor = open(c -> PuzzleEditorActivity.LAUNCHER.openPhotoEdit(c, photo, 0, "", 1, ""));
        await(() -> editor.getChildCount() == 2);
        assertEquals(activity.getString(R.string.template), selectedTab());
        assertEquals(5, tabCount());

        open(c -> PuzzleEditorActivity.LAUNCHER.openPhotoEdit(c, photo, 1, "b1", 1, ""));
        await(() -> selectedTab().equals(activity.getString(R.string.sticker)));
        assertTrue(shown(R.id.stickerBottomSheet));

        PuzzleEditorView filtered = open(c -> PuzzleEditorActivity.LAUNCHER.openPhotoEdit(c, photo, 2, "f1", 1, ""));
        await(() -> filtered.getChildCount() == 2);
        assertEquals(activity.getString(R.string.photo_filter), selectedTab());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoFilterBar).getVisibility());
        assertEquals("f1", data().getJSONObject(1).getString("filterId"));

        ArrayList<String> photos = photos();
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
        await(() -> activity.viewModel.getTemplate() != null && template.getChildCount() > 1);
        assertEquals("t1", activity.viewModel.getTemplate().getId());
        assertEquals(activity.getString(R.string.template), selectedTab());
    }
}
