/*
 * Shows three seek bars, for outer border, inner border and radius. Each bar's progress is copied
 * into its value label, and each bar event, tagged with a BorderType, goes to the SeekListener
 * held by the Builder. Builder.build stores the FragmentManager and constructs the fragment, whose
 * constructor commits an add transaction right away when a container id was set. Views are found
 * once per id and kept in viewCache until onDestroyView clears it. On each resume a layout
 * listener widens the three title labels to one common width and then removes itself.
 */
package borders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseFragment;

import borders.BorderFragment.BorderFragmentCompanion.BorderType;

import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import kotlin.collections.CollectionsKt;


import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * All configuration comes from the Builder, which stays referenced for the fragment's whole life,
 * so a listener set on the builder later is still seen.
 */
public final class BorderFragment extends BaseFragment {
    public static final BorderFragmentCompanion Companion = new BorderFragmentCompanion();
    public final Builder builder;
    /**
     * Maps a view id to the View found for it. Only non-null lookups are stored, and the map is
     * emptied in onDestroyView so views from a destroyed layout are not handed out again.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * With a container id set, the fragment adds itself at once, which needs the builder's
     * FragmentManager to be set already; Builder.build does that before calling here. Without a
     * container id nothing is committed and the caller must add the fragment itself.
     */
    public BorderFragment(Builder builder) {
        this.builder = builder;
        Integer containerId = builder.getContainerId();
        if (containerId != null) {
            attachToContainer(containerId.intValue());
        }
    }

    /**
     * Static accessor the anonymous seek listeners use to reach the builder of the enclosing
     * fragment.
     */
    public static final Builder getBuilder(BorderFragment borderFragment) {
        return borderFragment.builder;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is torn down, so lookups after the view is recreated search the
        // new hierarchy instead of returning views from the old one.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each resume registers another layout listener; each one removes
        // itself only after it has widened the labels.
        syncTextWidths();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_border;
    }

    /**
     * Wires all three bars the same way. Each callback first writes the bar's current progress
     * into its value label, then looks up the builder's listener and forwards the event with that
     * bar's BorderType. The label still updates when no listener is set.
     */
    @Override
    public void initViews() {
        super.initViews();
        ((IndicatorSeekBar) findViewCached(R.id.sbOuterBorder)).setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // onSeeking reads progress from SeekParams, while the start and stop callbacks
                // read it from the bar itself; a null argument skips both the label and the
                // listener.
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvOuterBorderValue)).setText(String.valueOf(seekParams.progress));
                    // Looked up on each event rather than captured, so a listener set on the
                    // builder after initViews still gets calls; null means the event only updates
                    // the label.
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onSeeking(seekParams, BorderType.OuterBorder);
                    }
                }
            }

            // Start and stop pass the bar itself rather than SeekParams, matching the SeekListener
            // signatures.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekParams) {
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvOuterBorderValue)).setText(String.valueOf(seekParams.getProgress()));
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onStopTracking(seekParams, BorderType.OuterBorder);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekParams) {
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvOuterBorderValue)).setText(String.valueOf(seekParams.getProgress()));
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onStartTracking(seekParams, BorderType.OuterBorder);
                    }
                }
            }
        });
        ((IndicatorSeekBar) findViewCached(R.id.sbInnerBorder)).setOnSeekChangeListener(new OnSeekChangeListener() {
            // Same pattern as the outer bar, tagged InnerBorder and writing to tvInnerBorderValue.
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvInnerBorderValue)).setText(String.valueOf(seekParams.progress));
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onSeeking(seekParams, BorderType.InnerBorder);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekParams) {
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvInnerBorderValue)).setText(String.valueOf(seekParams.getProgress()));
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onStopTracking(seekParams, BorderType.InnerBorder);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekParams) {
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvInnerBorderValue)).setText(String.valueOf(seekParams.getProgress()));
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onStartTracking(seekParams, BorderType.InnerBorder);
                    }
                }
            }
        });
        ((IndicatorSeekBar) findViewCached(R.id.sbRadius)).setOnSeekChangeListener(new OnSeekChangeListener() {
            // Same pattern again for the radius bar, tagged Radius and writing to tvRadiusValue.
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvRadiusValue)).setText(String.valueOf(seekParams.progress));
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onSeeking(seekParams, BorderType.Radius);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekParams) {
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvRadiusValue)).setText(String.valueOf(seekParams.getProgress()));
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onStopTracking(seekParams, BorderType.Radius);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekParams) {
                if (seekParams != null) {
                    ((TextView) findViewCached(R.id.tvRadiusValue)).setText(String.valueOf(seekParams.getProgress()));
                    SeekListener listener = BorderFragment.getBuilder(BorderFragment.this).getListener();
                    if (listener != null) {
                        listener.onStartTracking(seekParams, BorderType.Radius);
                    }
                }
            }
        });
    }

    /**
     * Returns the cached view for id, otherwise searches the fragment's root view and caches a
     * hit. Before the view exists, or when the id is absent, it returns null without caching, so a
     * later call searches again. Callers cast and dereference the result, so they must run while
     * the view is present.
     */
    public View findViewCached(int id) {
        View view = this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            view = root != null ? root.findViewById(id) : null;
            if (view != null) {
                this.viewCache.put(Integer.valueOf(id), view);
            }
        }
        return view;
    }

    /**
     * Adds this fragment to the given container in a new transaction; commit is asynchronous, so
     * the fragment's view does not exist yet when this returns.
     */
    public final void attachToContainer(int containerId) {
        FragmentManager fragmentManager = this.builder.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(containerId, this);
        fragmentTransaction.commit();
    }

    // Gives the three labels the width of the widest one once they have been laid out
    public final void syncTextWidths() {
        // Registered on tvInnerBorder's observer and called after each global layout pass until it
        // succeeds.
        ViewTreeObserver.OnGlobalLayoutListener viewTreeObserverOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Until all three labels have a non-zero width, layout is not finished, so it
                // returns and waits for the next pass.
                if (((TextView) findViewCached(R.id.tvInnerBorder)).getWidth() == 0 || ((TextView) findViewCached(R.id.tvOuterBorder)).getWidth() == 0 || ((TextView) findViewCached(R.id.tvRadius)).getWidth() == 0) {
                    return;
                }
                TextView tvInnerBorder = (TextView) findViewCached(R.id.tvInnerBorder);
                TextView tvOuterBorder = (TextView) findViewCached(R.id.tvOuterBorder);
                TextView tvRadius = (TextView) findViewCached(R.id.tvRadius);
                List listOfNotNull = CollectionsKt.listOf(new TextView[]{tvInnerBorder, tvOuterBorder, tvRadius});
                Iterator it = listOfNotNull.iterator();
                if (!it.hasNext()) {
                    throw new NoSuchElementException();
                }
                // Finds the largest width: for widths 120, 96 and 140 it ends with 140.
                int width = ((TextView) it.next()).getWidth();
                while (it.hasNext()) {
                    int width2 = ((TextView) it.next()).getWidth();
                    if (width < width2) {
                        width = width2;
                    }
                }
                // Gives every label that width, so all three become 140 in the example, and sets
                // the params back so a new layout is requested. The listener then unregisters
                // itself, so the resize happens once per registration.
                Iterator it2 = listOfNotNull.iterator();
                while (it2.hasNext()) {
                    TextView textView = (TextView) it2.next();
                    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                    layoutParams.width = width;
                    textView.setLayoutParams(layoutParams);
                }
                ((TextView) findViewCached(R.id.tvInnerBorder)).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        ((TextView) findViewCached(R.id.tvInnerBorder)).getViewTreeObserver().addOnGlobalLayoutListener(viewTreeObserverOnGlobalLayoutListener);
    }

    /**
     * Only namespaces BorderType and holds no state.
     */
    public static final class BorderFragmentCompanion {
        public BorderFragmentCompanion() {
        }

        /**
         * Tags which bar an event came from.
         */
        public enum BorderType {
            OuterBorder,
            InnerBorder,

            Radius;



            /**
             * Builds a new array on each call, in declaration order.
             */
            public static BorderType[] getAll() {
                return new BorderType[]{OuterBorder, InnerBorder, Radius};
            }
        }
    }

    /**
     * Mutable settings the fragment reads. containerId and listener are optional, with null
     * meaning not attached and not notified, and the FragmentManager is filled in by build.
     */
    public static final class Builder {
        public FragmentManager _fragmentManager;
        public Integer containerId;
        public SeekListener listener;

        /**
         * Autoboxes to Integer, so any int, 0 included, counts as set; only a builder that never
         * calls this keeps null.
         */
        public Builder setContainerId(int i) {
            this.containerId = i;
            return this;
        }

        /**
         * Stores the manager before constructing, because the constructor may commit a transaction
         * through it. The fragment keeps this same builder instance.
         */
        public BorderFragment build(FragmentManager fragmentManager) {
            setFragmentManager(fragmentManager);
            return new BorderFragment(this);
        }

        public Integer getContainerId() {
            return this.containerId;
        }

        public FragmentManager getFragmentManager() {
            return this._fragmentManager;
        }

        public void setFragmentManager(FragmentManager fragmentManager) {
            this._fragmentManager = fragmentManager;
        }

        public SeekListener getListener() {
            return this.listener;
        }

        /**
         * Can be called after build, since the fragment reads the listener on every event.
         */
        public Builder setSeekbarChangeListener(SeekListener onSeekbarChangeListener) {
            this.listener = onSeekbarChangeListener;
            return this;
        }
    }

    /**
     * Receives bar events with the BorderType of their bar. onSeeking gets SeekParams, while start
     * and stop get the bar.
     */
    public interface SeekListener {
        void onStopTracking(IndicatorSeekBar indicatorSeekBar, BorderType borderType);

        void onStartTracking(IndicatorSeekBar indicatorSeekBar, BorderType borderType);

        void onSeeking(SeekParams seekParams, BorderType borderType);
    }
}
