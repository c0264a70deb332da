/*
 * A Robolectric host activity mirrors the editor screen: a CoordinatorLayout root holding a
 * LinearLayout bottom sheet whose only child is a FrameLayout panel container. Tests either add
 * panel fragments straight into that container, or call showInParent, which adds a recording
 * Parent fragment there and then places the panel in the Parent's own child container. After each
 * change, layout() runs the main looper and lays the window out at 1080x1920, so views have sizes
 * and posted work has run; waitUntil repeats this until a condition holds. recreate wraps the
 * rebuilt activity in a new PanelHost.
 */
package panels;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.puzzle.model.Filter;
import com.evrovex.puzzle.model.editor.TemplateModel;
import com.google.android.material.bottomsheet.BottomSheetBehaviorFix;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.ui.bottom.AspectRatioFragment;
import app.ui.bottom.FilterFragment;
import app.ui.bottom.TemplateFragment;
import app.ui.bottom.TransparentFragment;

/**
 * A host activity laid out like the editor: a bottom sheet (BottomSheetBehaviorFix) holding a
 * container for the panels that add themselves, and a parent fragment that takes the callbacks of
 * the panels that report to their parent.
 */
public final class PanelHost {
    public final ActivityController<Host> controller;
    public final FragmentActivity activity;
    public final LinearLayout sheet;
    /**
     * The ID is a static value generated once per class load, so every re-created Host gives its
     * container the same ID and the fragment manager can put restored fragments back into it.
     */
    public final int containerId = Host.CONTAINER;

    public PanelHost() {
        this(Robolectric.buildActivity(Host.class).setup());
    }

    private PanelHost(ActivityController<Host> controller) {
        this.controller = controller;
        activity = controller.get();
        // Read from the activity this wrapper was built with, so after recreate the old wrapper's
        // activity and sheet still refer to the destroyed instance.
        sheet = controller.get().sheet;
        layout();
    }

    /** Re-creates the activity with its saved fragments, as after a rotation; no panel is built again. */
    public PanelHost recreate() {
        return new PanelHost(controller.recreate());
    }

    /** The screen, laid out again by every re-created activity. */
    public static final class Host extends FragmentActivity {
        static final int CONTAINER = View.generateViewId();
        LinearLayout sheet;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            CoordinatorLayout root = new CoordinatorLayout(this);
            sheet = new LinearLayout(this);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            // Wrap-content height lets the sheet grow with the panel inside it.
            sheet.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The behaviour set on the layout params is what makes the coordinator treat the sheet
            // as a bottom sheet.
            params.setBehavior(new BottomSheetBehaviorFix<>());
            root.addView(sheet, params);
            setContentView(root);
        }
    }

    /** The fragments added to the panel container. */
    public List<Fragment> panels() {
        List<Fragment> panels = new ArrayList<>();
        // Only the activity's own fragment manager is searched, so a panel shown through
        // showInParent is not listed, while the Parent holding it is, because the Parent sits in
        // the same container.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f.getId() == containerId) panels.add(f);
        return panels;
    }

    /** Shows the panel inside a parent fragment that records its callbacks. */
    public Parent showInParent(Fragment panel) {
        Parent parent = new Parent();
        // commitNow runs synchronously, so the Parent's view and its child container exist before
        // the next transaction looks up Parent.CONTAINER.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, parent).commitNow();
        parent.getChildFragmentManager().beginTransaction().add(Parent.CONTAINER, panel).commitNow();
        layout();
        return parent;
    }

    /** Runs the main looper (animations included) and lays the screen out at 1080x1920. */
    public void layout() {
        // Advancing the looper clock by 500 ms lets delayed posts and short animations finish
        // before measuring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // A second idle runs anything posted during measure and layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out and runs the main looper until the condition holds (the network runs on other threads). */
    public void waitUntil(BooleanSupplier condition) {
        // The 10-second limit is in wall-clock time because work on other threads needs real time;
        // the loop sleeps 20 ms between checks and lays out each round so that any results those
        // threads post to the main looper are delivered.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            layout();
        }
    }

    public void click(RecyclerView list, int position) {
        // The position must already be bound to a view holder in the laid-out list; otherwise
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        layout();
    }

    public static int count(View list) {
        // The view must be a RecyclerView; a list without an adapter counts as zero items.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Records each callback of the bottom panels as a line of text. */
    public static final class Parent extends Fragment implements AspectRatioFragment.Callback, TransparentFragment.Callback,
            TemplateFragment.Callback, FilterFragment.Callback {
        static final int CONTAINER = View.generateViewId();
        /**
         * Each callback appends one line, so the order of entries is the order of calls.
         */
        public final List<String> events = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(CONTAINER);
            return frame;
        }

        public void onAspectRatioSelected(String ratio) { events.add("ratio " + ratio); }

        public void onSeekParamsChanged(SeekParams params) { events.add("alpha " + params.progress); }

        /**
         * Seek start and stop are not recorded, so only progress changes appear, as alpha lines.
         */
        public void onSeekStart(IndicatorSeekBar seekBar) { }

        public void onSeekStop(IndicatorSeekBar seekBar) { }

        public void onClose() { events.add("close"); }

        public void onTemplateSelected(TemplateModel template) { events.add("template " + template.getId()); }

        public void onCancel() { events.add("cancel"); }

        public void onFilterSelected(Filter filter) { events.add("filter " + filter.getId()); }

        public void onConfirm() { events.add("confirm"); }

        public void onReset() { events.add("reset"); }

        public void onFilterCleared() { events.add("clear"); }

        public void onMoreFilterClick() { events.add("more filters"); }

        public void onMoreTemplateClick() { events.add("more templates"); }
    }
}
