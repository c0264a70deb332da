/*
 * Hosts a two-page background picker: a pager over a color-list child and a texture-list child,
 * with a color tab, a texture tab and a confirm button. A builder gathers optional callbacks, a
 * fragment manager, an enabled flag and an optional container id; the constructor reads them,
 * creates both children and adds itself to the container when an id is set. Tab clicks move the
 * pager, and each page change swaps the tab indicator and title colors. The notify methods pass a
 * picked color, a background or a reset to the builder's callbacks. Looked-up views are cached by
 * id until the view is destroyed.
 */
package app.puzzle.picker;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.evrovex.puzzle.model.Background;
import com.evrovex.puzzle.model.ColorModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adapter.FragmentListAdapter;

import base.BaseFragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import listener.PageChangeAdapter;

import com.kuxin.pintushouzhang.R;

public final class BackgroundFragment extends BaseFragment {

    /**
     * Read at construction and again on every notify call, so callbacks set on this same builder
     * after build are still seen by later notify calls.
     */
    public final BackgroundFragmentBuilder builder;
    /**
     * Fixed two-element list: index 0 is the color list and index 1 the texture list, matching the
     * pager positions used by the tab handlers and onPageSelected.
     */
    public final List<Fragment> fragments;
    /**
     * The adapter needs the child fragment manager, which the framework only gives once the
     * fragment is attached, so it is built on first use rather than in the constructor.
     */
    public final Lazy pagerAdapterLazy;
    /**
     * Maps view id to view; filled by findCachedView and emptied when the view is destroyed.
     */
    public Map<Integer, View> fragmentViews;

    public BackgroundFragment() {
        this(new BackgroundFragmentBuilder());
    }

    /**
     * A fresh builder has no callbacks and no container id, so the no-arg constructor attaches
     * nothing and every notify call does nothing.
     */
    public BackgroundFragment(BackgroundFragmentBuilder backgroundFragmentBuilder) {
        Intrinsics.checkNotNullParameter(backgroundFragmentBuilder, "builder");
        this.fragmentViews = new LinkedHashMap();
        this.builder = backgroundFragmentBuilder;
        // The enabled flag is read only here, so enable() must be called on the builder before
        // build to reach the texture list.
        this.fragments = CollectionsKt.listOf(ColorListFragment.Companion.newInstance(), TextureListFragment.Companion.newInstance(backgroundFragmentBuilder.isEnabled()));
        this.pagerAdapterLazy = LazyKt.lazy(new PagerAdapterFactory());
        // When a container id was given, attach this fragment to it right away.
        Integer containerId = backgroundFragmentBuilder.getContainerId();
        if (containerId != null) {
            // Uses the builder's fragment manager; build sets it before constructing, and the
            // no-arg constructor never reaches this line because its builder has no container id.
            addFragmentAt(containerId.intValue());
        }
    }

    /**
     * Clears both lists' selections even when no confirm callback is set; the callback, if any,
     * runs first.
     */
    public static final void onConfirmClicked(BackgroundFragment backgroundFragment, View view) {
        Intrinsics.checkNotNullParameter(backgroundFragment, "this$0");
        Function0<Unit> confirmCallback = backgroundFragment.builder.getConfirmCallback();
        if (confirmCallback != null) {
            confirmCallback.invoke();
        }
        backgroundFragment.notifyChildFragments();
    }

    /**
     * Page 0 is the color list; the page-change listener then updates the tab highlight.
     */
    public static final void onColorTabClicked(BackgroundFragment backgroundFragment, View view) {
        Intrinsics.checkNotNullParameter(backgroundFragment, "this$0");
        ((ViewPager) backgroundFragment.findCachedView(R.id.viewPager)).setCurrentItem(0);
    }

    /**
     * Page 1 is the texture list.
     */
    public static final void onTextureTabClicked(BackgroundFragment backgroundFragment, View view) {
        Intrinsics.checkNotNullParameter(backgroundFragment, "this$0");
        ((ViewPager) backgroundFragment.findCachedView(R.id.viewPager)).setCurrentItem(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy being destroyed, so dropping them keeps a recreated
        // view from being served old instances.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.fragmentViews.clear();
    }

    @Override
    public int getLayoutId() {
        return com.kuxin.pintushouzhang.R.layout.fragment_bottom_background;
    }

    @Override
    public void setupListeners() {
        ((ImageButton) findCachedView(R.id.confirmButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BackgroundFragment.onConfirmClicked(BackgroundFragment.this, view);
            }
        });
        ((RelativeLayout) findCachedView(R.id.colorTab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BackgroundFragment.onColorTabClicked(BackgroundFragment.this, view);
            }
        });
        ((RelativeLayout) findCachedView(R.id.textureTab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BackgroundFragment.onTextureTabClicked(BackgroundFragment.this, view);
            }
        });
        ((ViewPager) findCachedView(R.id.viewPager)).addOnPageChangeListener(new PageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 change the highlight; any other position leaves both tabs
                // as they are.
                if (position != 0) {
                    if (position == 1) {
                        BackgroundFragment.this.highlightSecondTab();
                        return;
                    }
                    return;
                }
                BackgroundFragment.this.highlightFirstTab();
            }
        });
    }

    @Override
    public void initViews() {
        setupPager();
    }

    // Looks up a view of this fragment by id and caches it.
    public View findCachedView(int id) {
        // A hit returns at once; a miss searches the root view. When there is no root view or the
        // id is absent the result is null and nothing is cached, so a later call tries again.
        View view = this.fragmentViews.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null || (view = rootView.findViewById(id)) == null) {
                return null;
            }
            this.fragmentViews.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public final void addFragmentAt(int id) {
        // The transaction adds this fragment into the given container; commit schedules it rather
        // than running it immediately.
        FragmentTransaction transaction = this.builder.getFragmentManager().beginTransaction();
        transaction.add(id, this);
        transaction.commit();
    }

    /**
     * The instanceof checks mean a child of another type at either index is skipped instead of
     * cast; each matching child has its selection cleared.
     */
    public final void notifyChildFragments() {
        Fragment fragment = this.fragments.get(0);
        TextureListFragment textureListFragment = null;
        ColorListFragment colorListFragment;
        if (fragment instanceof ColorListFragment) {
            colorListFragment = (ColorListFragment) fragment;
        } else {
            colorListFragment = null;
        }
        if (colorListFragment != null) {
            colorListFragment.clearSelection();
        }
        Fragment fragment2 = this.fragments.get(1);
        if (fragment2 instanceof TextureListFragment) {
            textureListFragment = (TextureListFragment) fragment2;
        }
        if (textureListFragment != null) {
            textureListFragment.clearSelection();
        }
    }

    public final FragmentListAdapter getPagerAdapter() {
        // The first call creates the adapter and later calls return that same instance.
        return (FragmentListAdapter) this.pagerAdapterLazy.getValue();
    }

    public final void setupPager() {
        ((ViewPager) findCachedView(R.id.viewPager)).setAdapter(getPagerAdapter());
    }

    /**
     * Passes the color to the color callback when one is set; with none set the call has no
     * effect.
     */
    public final void notifyColorPicked(ColorModel colorModel) {
        Intrinsics.checkNotNullParameter(colorModel, "color");
        Function1<ColorModel, Unit> colorCallback = this.builder.getColorCallback();
        if (colorCallback != null) {
            colorCallback.invoke(colorModel);
        }
    }

    /**
     * Runs the callback stored by the builder's setRemoveCallback, if any.
     */
    public final void notifyRefresh() {
        Function0<Unit> resetCallback = this.builder.getResetCallback();
        if (resetCallback != null) {
            resetCallback.invoke();
        }
    }

    /**
     * Passes the background to the background callback when one is set.
     */
    public final void notifyBackgroundSelected(Background background) {
        Intrinsics.checkNotNullParameter(background, "background");
        Function1<Background, Unit> backgroundCallback = this.builder.getBackgroundCallback();
        if (backgroundCallback != null) {
            backgroundCallback.invoke(background);
        }
    }

    /**
     * Shows the color indicator, hides the texture one with GONE so it takes no space, and gives
     * the color title the first color string and the texture title the second; highlightSecondTab
     * does the mirror image.
     */
    public final void highlightFirstTab() {
        ((ImageView) findCachedView(R.id.colorIndicator)).setVisibility(View.VISIBLE);
        ((ImageView) findCachedView(R.id.textureIndicator)).setVisibility(View.GONE);
        ((TextView) findCachedView(R.id.colorTitle)).setTextColor(Color.parseColor("#282828"));
        ((TextView) findCachedView(R.id.textureTitle)).setTextColor(Color.parseColor("#989898"));
    }

    public final void highlightSecondTab() {
        ((ImageView) findCachedView(R.id.textureIndicator)).setVisibility(View.VISIBLE);
        ((ImageView) findCachedView(R.id.colorIndicator)).setVisibility(View.GONE);
        ((TextView) findCachedView(R.id.textureTitle)).setTextColor(Color.parseColor("#282828"));
        ((TextView) findCachedView(R.id.colorTitle)).setTextColor(Color.parseColor("#989898"));
    }

    // Builds the pager adapter over the child fragments on first use.
    private final class PagerAdapterFactory extends Lambda<FragmentListAdapter> implements Function0<FragmentListAdapter> {
        PagerAdapterFactory() {
            // The 0 is the arity of this no-argument function.
            super(0);
        }

        @Override
        public final FragmentListAdapter invoke() {
            // Using the child manager makes the two pages children of this fragment.
            FragmentManager childFragmentManager = BackgroundFragment.this.getChildFragmentManager();
            Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            List list = BackgroundFragment.this.fragments;
            return new FragmentListAdapter(childFragmentManager, list);
        }
    }

    /**
     * Each setter stores one value and returns this for chaining; only build needs a fragment
     * manager.
     */
    public static final class BackgroundFragmentBuilder {
        public Function0<Unit> confirmCallback;
        public Function1<? super ColorModel, Unit> colorCallback;
        public Function0<Unit> resetCallback;
        public Function1<? super Background, Unit> backgroundCallback;
        public Integer containerId;
        public FragmentManager _fragmentManager;
        public boolean enabled;

        public final BackgroundFragmentBuilder setConfirmCallback(Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.confirmCallback = callback;
            return this;
        }

        public final BackgroundFragmentBuilder setColorCallback(Function1<? super ColorModel, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.colorCallback = callback;
            return this;
        }

        public final BackgroundFragmentBuilder setRemoveCallback(Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.resetCallback = callback;
            return this;
        }

        public final BackgroundFragmentBuilder setBackgroundCallback(Function1<? super Background, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.backgroundCallback = callback;
            return this;
        }

        public final BackgroundFragmentBuilder setContainerId(int containerId) {
            // Boxed so that a null field means no container was set and the constructor skips
            // attaching.
            this.containerId = Integer.valueOf(containerId);
            return this;
        }

        public final BackgroundFragmentBuilder enable() {
            this.enabled = true;
            return this;
        }

        public final BackgroundFragment build(FragmentManager fragmentManager) {
            Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
            // The manager must be stored before the constructor runs, since the constructor may
            // call addFragmentAt.
            setFragmentManager(fragmentManager);
            return new BackgroundFragment(this);
        }

        public final Integer getContainerId() {
            return this.containerId;
        }

        public final FragmentManager getFragmentManager() {
            FragmentManager fragmentManager = this._fragmentManager;
            if (fragmentManager != null) {
                return fragmentManager;
            }
            // This intrinsic throws UninitializedPropertyAccessException, so a caller never gets
            // null from here; it happens when the builder was not passed through build.
            Intrinsics.throwUninitializedPropertyAccessException("_fragmentManager");
            return null;
        }

        public final boolean isEnabled() {
            return this.enabled;
        }

        public final Function0<Unit> getConfirmCallback() {
            return this.confirmCallback;
        }

        public final Function1<ColorModel, Unit> getColorCallback() {
            // Narrows the wildcard-typed field so callers can invoke it with a ColorModel.
            return (Function1<ColorModel, Unit>) this.colorCallback;
        }

        public final Function0<Unit> getResetCallback() {
            return this.resetCallback;
        }

        public final Function1<Background, Unit> getBackgroundCallback() {
            return (Function1<Background, Unit>) this.backgroundCallback;
        }

        public final void setFragmentManager(FragmentManager fragmentManager) {
            Intrinsics.checkNotNullParameter(fragmentManager, "<set-?>");
            this._fragmentManager = fragmentManager;
        }
    }
}
