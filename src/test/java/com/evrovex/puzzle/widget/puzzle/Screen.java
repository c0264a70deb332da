/*
 * Test harness that builds a set-up activity whose content is a fixed 400×600 FrameLayout. It
 * creates a PuzzleEditorView in that root, bound to a listener that appends event names to a
 * shared list. Tests then check sizes, view order and the last logged event. Helpers force measure
 * and layout of the window, step the main looper until a condition holds, and write solid-colour
 * PNG files.
 */
package com.evrovex.puzzle.widget.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import puzzle.widget.ViewEventListener;

/** An activity with a 400×600 FrameLayout holding an editor canvas, plus wait and file helpers. */
class Screen {
    /**
     * The root size that all size checks in the tests are worked out from.
     */
    static final int W = 400;
    static final int H = 600;
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final FrameLayout root = new FrameLayout(activity);
    /**
     * Events in the order the editor reports them; tests usually read the last entry.
     */
    final List<String> events = new ArrayList<>();

    Screen() {
        activity.setContentView(root, new ViewGroup.LayoutParams(W, H));
    }

    /**
     * Adds the editor at full root size and binds the logging listener. It then lays out at once
     * so the editor already has a size when returned.
     */
    PuzzleEditorView editor() {
        PuzzleEditorView editor = new PuzzleEditorView(activity, null);
        root.addView(editor, new FrameLayout.LayoutParams(W, H));
        editor.bindEditorListener(listener());
        layout();
        return editor;
    }

    /** Records the name (and first argument's class) of every event the editor reports. */
    ViewEventListener listener() {
        // Only history, selection, release and long-press callbacks add entries; the other
        // callbacks are left empty.
        return new ViewEventListener() {
            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                events.add("history " + canUndo + "/" + canRedo);
            }

            @Override
            public void onWidgetSelected(app.widget.InteractiveWidget view) {
                events.add("selected " + view.getClass().getSimpleName());
            }

            @Override
            public void onWidgetReleased(app.widget.InteractiveWidget widget) {
                events.add("released");
            }

            @Override
            public void updateSelectionUi(app.widget.InteractiveWidget view) {
            }

            @Override
            public void onWidgetDoubleTapped(app.widget.InteractiveWidget view) {
            }

            @Override
            public void onWidgetMoved(app.widget.InteractiveWidget widget) {
            }

            @Override
            public void onWidgetLongPressed(app.widget.InteractiveWidget view) {
                events.add("replace");
            }
        };
    }

    void layout() {
        // Forces a synchronous measure at exactly W×H and a layout at the origin for the whole
        // window. Sizes read right afterwards then reflect the latest changes.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, W, H);
    }

    /** Runs the main looper (and its clock, for animations) and lays out until done holds. */
    void await(BooleanSupplier done) throws InterruptedException {
        // Uses a 10-second wall-clock deadline. Each pass advances the main looper's clock by 50
        // ms, so delayed posts and animations move on, then lays out before testing the condition.
        // At least one pass always runs, and a timeout throws AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
        }
    }

    /** A solid PNG in the app's cache dir. */
    String png(int color, int w, int h) throws Exception {
        // createTempFile gives each call a new file, so repeated colours and sizes never share a
        // path.
        File file = File.createTempFile("photo", ".png", activity.getCacheDir());
        write(file, color, w, h);
        return file.getPath();
    }

    static void write(File file, int color, int w, int h) throws Exception {
        // Creates missing parent folders, so files can be written to model-defined paths such as a
        // filter's or a background's file.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * MotionEvent times use the uptime clock, so touch events are stamped with this value.
     */
    static long now() {
        return SystemClock.uptimeMillis();
    }
}
