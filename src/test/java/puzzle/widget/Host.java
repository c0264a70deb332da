/*
 * A BaseEditorView subclass sets itself as the 400x400 content of a fresh Robolectric activity and
 * plays the role of the editor that holds interactive widgets. Its listener is a dynamic proxy
 * that logs the name of every WidgetEventListener method called, so tests can check which events
 * fired. The selection overrides switch the editable state of InteractiveWidget children. Static
 * helpers send touch sequences, wait for background loading by idling the main looper, and write
 * solid-colour PNG files for widgets to load.
 */
package puzzle.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.widget.BaseEditorView;
import app.widget.InteractiveWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** An editor host like the template editor's, shown in an activity, plus touch and wait helpers. */
class Host extends BaseEditorView {
    final List<String> calls = new ArrayList<>();
    final WidgetEventListener listener = (WidgetEventListener) Proxy.newProxyInstance(
            WidgetEventListener.class.getClassLoader(), new Class<?>[]{WidgetEventListener.class},
            (proxy, method, args) -> {
                // Every listener method, whatever its arguments, only logs its name and returns
                // null, so the proxy suits methods that return void or an object.
                calls.add(method.getName());
                return null;
            });

    Host() {
        super(Robolectric.buildActivity(Activity.class).setup().get(), null);
        Activity activity = (Activity) getContext();
        // Setting the host as content attaches it to a window, so widgets added later can be laid
        // out and located on screen.
        activity.setContentView(this, new FrameLayout.LayoutParams(400, 400));
    }

    @Override
    public void onEditorReady() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof InteractiveWidget) ((InteractiveWidget) getChildAt(i)).reset();
        }
    }

    @Override
    public void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof InteractiveWidget) ((InteractiveWidget) getChildAt(i)).setEditable(false);
        }
    }

    @Override
    public InteractiveWidget selectView(InteractiveWidget widget) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the given widget becomes editable and all others lose editing; passing null
            // turns editing off for every child.
            if (getChildAt(i) instanceof InteractiveWidget) ((InteractiveWidget) getChildAt(i)).setEditable(getChildAt(i) == widget);
        }
        return widget;
    }

    /**
     * Children added after construction get their sizes only through an explicit pass like this
     * one.
     */
    void layoutNow() {
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout(0, 0, 400, 400);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling between checks delivers results that loading threads post to the main looper,
            // and the sleep gives those threads real time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Sends down, moves and up through the view; points are {x, y} pairs, raw = local. */
    static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        // This is the index of the final {x, y} pair; for drag(view, 100, 200) it is 0, so one
        // down and one up at the same point make a tap.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Every event carries the first event's down time, so the view sees them as one
            // gesture.
            send(view, t, action, points[i], points[i + 1]);
        }
        // The up repeats the last point, so the final move and the release agree on where the
        // finger stopped.
        send(view, t, MotionEvent.ACTION_UP, points[last], points[last + 1]);
    }

    static void send(View view, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Sends a touch at screen point (sx, sy) through this host, as the window would. */
    void sendOnScreen(long downTime, int action, float sx, float sy) {
        int[] at = new int[2];
        getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, sx, sy, 0);
        // obtain sets both the raw and the local position to the screen point; offsetLocation
        // shifts only the local one into this host's frame, leaving the raw coordinates on screen.
        e.offsetLocation(-at[0], -at[1]);
        dispatchTouchEvent(e);
        e.recycle();
    }

    static String png(int color, int w, int h) throws Exception {
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
