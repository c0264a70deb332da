/*
 * Robolectric tests, with native graphics, build the editor's small widgets on a plain activity,
 * size them with exact measure specs, drive them with synthetic touch events or setters, and check
 * the callbacks, icons, positions and colours that result. Listener output goes into one shared
 * events list, and each test compares it with an expected sequence, so both the number and the
 * order of callbacks matter. Widgets are laid out before they are touched or their rectangles are
 * read.
 */
package com.evrovex.puzzle.widget.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorControlsTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own set-up activity
     * and an empty events list.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private static void layout(View view, int w, int h) {
        // EXACTLY specs force the given size whatever the view asks for, and layout then places it
        // at the origin, so local touch coordinates match its own pixel positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; dispatch is synchronous and the event is
        // recycled only afterwards, so listeners see it while it is still valid.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The point (5, 5) lands inside any laid-out view larger than 5 px.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    private static int iconOf(View root, int id) {
        // Reads the resource ID that Robolectric's shadow records for the drawable an ImageView
        // shows, so an icon change is checked by resource rather than by pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertNear(int expected, int actual) {
        // Alpha is not compared, and each channel may differ by up to 4 to absorb rounding; for
        // example, 0xFF408040 read back as 0xFF428040 still passes.
        assertEquals(Color.red(expected), Color.red(actual), 4);
        assertEquals(Color.green(expected), Color.green(actual), 4);
        assertEquals(Color.blue(expected), Color.blue(actual), 4);
    }

    @Test
    public void toolbarReportsItsButtonsAndOnlyEnabledUndoRedo() {
        EditPanelToolbar toolbar = new EditPanelToolbar(activity, null);
        toolbar.setOnEventListener((view, code) -> {
            // Codes are stored as strings so the list can be compared with string literals.
            events.add("" + code);
            return null;
        });
        activity.setContentView(toolbar);
        layout(toolbar, 400, 48);
        // With undo on and redo off, the redo view must show the disabled restore icon.
        toolbar.setUndoRedoEnabled(true, false);
        assertEquals(R.drawable.ic_revoke, iconOf(toolbar, R.id.ivUndo));
        assertEquals(R.drawable.ic_restore_disable, iconOf(toolbar, R.id.ivRedo));
        // All four buttons are tapped, but the expected list has no "2": the tap on the disabled
        // restore button must report nothing, while back, revoke and save-or-share report 0, 1 and
        // 3.
        for (int id : new int[]{R.id.flBack, R.id.flRevoke, R.id.flRestore, R.id.flSaveOrShare}) {
            tap(toolbar.findViewById(id));
        }
        // Runs anything the toolbar posted to the main looper, so posted callbacks reach events
        // before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0", "1", "3"), events);
    }

    @Test
    public void tabStripSelectsATabByItsTitle() {
        BottomNavigationBar strip = new BottomNavigationBar(activity, null);
        List<BottomNavigationBar.Tab> tabs = new ArrayList<>();
        for (String title : new String[]{"layout", "photo_filter", "border"}) {
            BottomNavigationBar.Tab tab = new BottomNavigationBar.Tab();
            tab.setTitle(title);
            tab.setSelectedIconRes(R.drawable.ic_layout_selected);
            tab.setUnselectedIconRes(R.drawable.ic_layout_un_select);
            tabs.add(tab);
        }
        tabs.get(0).setSelected(true);
        // This first call passes no listener; the second call below supplies the one that records.
        strip.setTabs(tabs, null);
        // Setting the tabs again replaces the tab views.
        strip.setTabs(tabs, (tab, index) -> {
            events.add(tab.getTitle() + index);
            return null;
        });
        // Child 0 holds one view per tab, so a count of three rather than six shows that the
        // second setTabs replaced the first set instead of appending to it.
        assertEquals(3, ((android.view.ViewGroup) strip.getChildAt(0)).getChildCount());
        strip.selectTabByTitle("photo_filter");
        assertEquals("photo_filter", strip.getSelectedTab().getTitle());
        // There is exactly one event, the title joined with its index 1, so selecting by title
        // calls the listener once and neither setTabs call reported the preselected first tab.
        assertEquals(Arrays.asList("photo_filter1"), events);
    }

    @Test
    public void colourBarAndPanelPickAColour() {
        ColorBarView bar = new ColorBarView(activity, null);
        List<Integer> picked = new ArrayList<>();
        // Both widgets below report into picked, so its indices follow the order of colours
        // reported across the two.
        bar.setOnColorChangedListener(picked::add);
        layout(bar, 390, 30);
        // The thumb starts centred on the bar's first hue.
        assertEquals(bar.barRect.left, bar.thumbRect.centerX(), 0);
        bar.draw(new Canvas(Bitmap.createBitmap(390, 30, Bitmap.Config.ARGB_8888)));
        // The bar runs from x = 15 to 375: half way along is hue 180, cyan.
        touch(bar, MotionEvent.ACTION_DOWN, 195, 15);
        // The thumb centre jumps exactly to the touch x, and this single touch is also
        // picked.get(0), which is checked as cyan below.
        assertEquals(195f, bar.thumbRect.centerX(), 0);

        ColorPanelView panel = new ColorPanelView(activity, null);
        panel.setOnColorChangedListener(picked::add);
        layout(panel, 300, 200);
        // Untouched, the panel is at full saturation and value, so a hue from the bar comes as it is.
        panel.applyColor(Color.RED, false);
        assertNear(Color.RED, panel.getColor());
        // One pixel inside the panel's top-right corner, the point the test treats as full
        // saturation and value, so the colour stays red.
        int right = panel.panelRect.right - 1;
        int top = panel.panelRect.top + 1;
        touch(panel, MotionEvent.ACTION_DOWN, right, top);
        touch(panel, MotionEvent.ACTION_UP, right, top);
        assertNear(Color.RED, panel.getColor());
        assertNear(Color.CYAN, picked.get(0));
        assertNear(Color.RED, picked.get(1));
        // A hue from the bar keeps the panel's saturation and value.
        panel.applyColor(Color.BLUE, true);
        // Blue at index 2 means exactly one red entry arrived between the bar's cyan and this
        // call.
        assertNear(Color.BLUE, picked.get(2));
        // A colour set from code keeps its own saturation and value.
        panel.setColor(0xFF408040);
        assertNear(0xFF408040, panel.getColor());
    }

    @Test
    public void catButtonWithoutATitleShowsItsIcon() {
        CatButton button = new CatButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.catIcon, "@drawable/ic_cat_text").build());
        // titleView and iconView are read directly as fields.
        assertEquals("", button.titleView.getText().toString());
        assertEquals(R.drawable.ic_cat_text, shadowOf(button.iconView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void heightAndFilterBarsReportProgressAndFilterCompareHolds() {
        MovieLinesHeightBar heights = new MovieLinesHeightBar(activity, null);
        // The float is appended as text, so 0.5 prints as "0.5".
        heights.setEventListener(height -> events.add("height " + height));
        // Progress 500 must come out as height 0.5, the first expected event.
        heights.setProgress(500f);

        PhotoFilterBar filter = new PhotoFilterBar(activity, null);
        filter.setEventListener(new PhotoFilterBar.Listener() {
            @Override
            public void onStartTracking(IndicatorSeekBar seekBar) {
                events.add("start");
            }

            @Override
            public void onStopTracking(IndicatorSeekBar seekBar) {
                events.add("stop " + seekBar.getProgressFloat());
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                events.add("seek " + seekParams.progress);
            }

            @Override
            public void onCompareStart() {
                events.add("original");
            }

            @Override
            public void onCompareEnd() {
                events.add("filtered");
            }
        });
        // Setting progress from code must give one seek event with progress 40 and no start or
        // stop tracking events, as the expected list shows.
        filter.setProgress(40f);
        layout(filter, 400, 48);
        View compare = filter.findViewById(R.id.tvCompare);
        // The press must report onCompareStart before "held" is logged, and the release must
        // report onCompareEnd after it, so comparing lasts only while the finger is down.
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        events.add("held");
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(Arrays.asList("height 0.5", "seek 40", "original", "held", "filtered"), events);
    }
}
