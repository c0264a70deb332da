/*
 * Hosts a bottom sheet for picking a background: a ViewPager2 with a texture page and a color
 * page, plus an optional horizontal aspect-ratio list. Choices go back to the host through
 * callbacks held in a Builder. Building with a fragment manager adds the fragment to the container
 * at once and puts the sheet in the hidden state. showSheet and hideSheet then move the sheet and
 * show or hide the fragment to match. setupPresenter must run before the aspect-ratio adapter is
 * first requested, and before showSheet or hideSheet, because all of them read the view model it
 * stores.
 */
package app.sheet;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorFix;
import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.kuxin.pintushouzhang.R;
import com.evrovex.puzzle.model.Background;
import com.evrovex.puzzle.model.ColorModel;
import com.evrovex.puzzle.model.editor.AspectRatio;

import app.editor.viewmodel2.AspectRatioViewModel;
import app.media.FeatureFlags;
import app.sticker.list.BackgroundPresenter;
import app.ui.base.Logs;
import app.ui.base.Reporter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AspectRatioAdapter;
import app.adapter.BackgroundAdapter;

import base.BaseFragment;

import util.DensityUtil;

import app.puzzle.picker.ColorListFragment;

public final class BackgroundSheetFragment extends BaseFragment implements Reporter {

    /**
     * Holds what the host supplies: callbacks for color, background, aspect ratio and dismissal,
     * the expanded flag, and through build() the fragment manager, container id and sheet layout.
     * Any callback left null is skipped when its event fires.
     */
    public static final class Builder {
        public final ViewGroup getBottomSheetLayout() {
            return bottomSheetLayout;
        }

        public final int getContainerId() {
            return containerId;
        }

        public final FragmentManager getFragmentManager() {
            return fragmentManager;
        }

        /**
         * Narrows the stored wildcard callback to its exact parameter type so it can be invoked
         * with a ColorModel. The getters below do the same for their own types.
         */
        public final Function1<ColorModel, Unit> getColorCallback() {
            return (Function1<ColorModel, Unit>) colorCallback;
        }

        public final Function1<AspectRatio, Unit> getAspectRatioCallback() {
            return (Function1<AspectRatio, Unit>) aspectRatioCallback;
        }

        public final Function0<Unit> getDismissCallback() {
            return dismissCallback;
        }

        public final Function1<Background, Unit> getBackgroundCallback() {
            return (Function1<Background, Unit>) backgroundCallback;
        }

        public final boolean isExpanded() {
            return expanded;
        }

        public ViewGroup bottomSheetLayout;

        public int containerId;

        public FragmentManager fragmentManager;

        public Function1<? super ColorModel, Unit> colorCallback;

        public Function1<? super AspectRatio, Unit> aspectRatioCallback;

        public Function0<Unit> dismissCallback;

        public Function1<? super Background, Unit> backgroundCallback;

        /**
         * Set only by expand(). setupAspectRatioList reads it to decide whether the aspect-ratio
         * list is shown.
         */
        public boolean expanded;

        public final Builder setColorCallback(Function1<? super ColorModel, Unit> callback) {
            colorCallback = callback;
            return this;
        }

        public final Builder setAspectRatioCallback(Function1<? super AspectRatio, Unit> callback) {
            aspectRatioCallback = callback;
            return this;
        }

        public final Builder setDismissCallback(Function0<Unit> callback) {
            dismissCallback = callback;
            return this;
        }

        public final Builder setBackgroundCallback(Function1<? super Background, Unit> callback) {
            backgroundCallback = callback;
            return this;
        }

        public final Builder expand() {
            this.expanded = true;
            return this;
        }

        /**
         * The fields are filled before the fragment is constructed because the constructor calls
         * setupBehavior, which reads the manager, container id and sheet layout straight away.
         */
        public final BackgroundSheetFragment build(FragmentManager fragmentManager, int containerId, ViewGroup bottomSheetLayout) {
            setFragmentManager(fragmentManager);
            this.containerId = containerId;
            setBottomSheetLayout(bottomSheetLayout);
            return new BackgroundSheetFragment(this);
        }

        public final void setBottomSheetLayout(ViewGroup viewGroup) {
            this.bottomSheetLayout = viewGroup;
        }

        public final void setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }
    }

    /**
     * Views keyed by resource id. Filled by findCachedView and emptied in onDestroyView so that no
     * view from an earlier root is handed out.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Stays null when setupBehavior returns early for lack of a fragment manager. showSheet and
     * hideSheet dereference it without a check.
     */
    public BottomSheetBehaviorFix<ViewGroup> behavior;

    /**
     * Assigned in setupPresenter. The aspect-ratio adapter's lazy initializer, showSheet,
     * hideSheet and onAspectRatioClick all read it.
     */
    public AspectRatioViewModel viewModel;

    public final Builder builder;

    /**
     * Fixed order: index 0 is the texture page and index 1 the color page. The pager adapter, the
     * tab handlers, onPageSelected and resetSelection all depend on this order.
     */
    public final List<Fragment> fragments;

    /**
     * The system re-creates the fragment through this one; the fresh Builder has no fragment
     * manager, so setupBehavior adds nothing and onCreate removes this copy.
     */
    public BackgroundSheetFragment() {
        this(new Builder());
    }

    public BackgroundSheetFragment(Builder builder) {
        this.builder = builder;
        // Both child fragments are created here, once per instance, and the same list is handed to
        // BackgroundAdapter.
        this.fragments = CollectionsKt.listOf(new Fragment[]{TextureSheetFragment.Companion.newInstance(), ColorListFragment.Companion.newInstance()});
        // Built on first access, and reads viewModel then. Requesting it before setupPresenter has
        // stored the view model fails.
        this.aspectRatioAdapter = LazyKt.lazy(new Function0<AspectRatioAdapter>() {
            @Override
            public final AspectRatioAdapter invoke() {
                return new AspectRatioAdapter(R.layout.rv_item_wh_ratio, viewModel.getAspectRatios());
            }
        });
        this.backgroundAdapter = LazyKt.lazy(new Function0<BackgroundAdapter>() {
            @Override
            public final BackgroundAdapter invoke() {
                return new BackgroundAdapter(BackgroundSheetFragment.this, fragments);
            }
        });
        this.presenter = LazyKt.lazy(new Function0<BackgroundPresenter>() {
            @Override
            public final BackgroundPresenter invoke() {
                return new BackgroundPresenter(BackgroundSheetFragment.this);
            }
        });
        // Runs during construction, so a Builder that carries a fragment manager commits the add
        // transaction before the constructor returns.
        setupBehavior();
    }

    public final AspectRatioAdapter getAspectRatioAdapter() {
        Lazy lazy  = this.aspectRatioAdapter;
        return (AspectRatioAdapter) lazy.getValue();
    }

    public final BackgroundPresenter getPresenter() {
        Lazy lazy  = this.presenter;
        return (BackgroundPresenter) lazy.getValue();
    }

    public final BackgroundAdapter getBackgroundAdapter() {
        Lazy lazy  = this.backgroundAdapter;
        return (BackgroundAdapter) lazy.getValue();
    }

    // Adds this fragment to the container and starts with the sheet hidden (state 5)
    public final void setupBehavior() {
        if (builder.getFragmentManager() == null) return;
        FragmentTransaction transaction = builder.getFragmentManager().beginTransaction();
        // commit() is asynchronous, so the fragment's lifecycle callbacks run later, not inside
        // this constructor call.
        transaction.add(builder.getContainerId(), this);
        transaction.commit();
        // BottomSheetBehavior.from needs the layout's params to carry a bottom-sheet behavior. The
        // cast succeeds only if that behavior is a BottomSheetBehaviorFix.
        BottomSheetBehaviorFix bottomSheetBehavior = (BottomSheetBehaviorFix) BottomSheetBehavior.from(builder.getBottomSheetLayout());
        // With dragging off, the sheet moves only through showSheet and hideSheet.
        bottomSheetBehavior.setDraggable(false);
        // setState(STATE_HIDDEN) is honoured only for a hideable sheet. Both this line and
        // hideSheet depend on it.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior = bottomSheetBehavior;
    }

    /**
     * Static so the runOnCommit runnable in showSheet can call it with the fragment.
     */
    public static final void expandBottomSheet(BackgroundSheetFragment fragment) {
        fragment.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    // A hidden fragment is shown again first; the sheet expands once that transaction is committed
    public final void showSheet() {
        // isHidden() is the fragment's hidden flag, which hideSheet's transaction sets. It is not
        // the sheet's state.
        boolean hidden = isHidden();
        if (hidden) {
            AspectRatioViewModel viewModel = this.viewModel;
            // This is the Builder that setupPresenter stored on the view model, so its fragment
            // manager is the one that added this fragment.
            Builder builder = viewModel.getListener();
            if (builder != null) {
                FragmentManager fragmentManager = builder.getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (transaction != null) {
                        transaction.show(this);
                        // Expansion waits for the commit. Otherwise the sheet would expand while
                        // the fragment is still hidden.
                        transaction.runOnCommit(new Runnable() {
                            @Override
                            public void run() {
                                expandBottomSheet(BackgroundSheetFragment.this);
                            }
                        });
                        transaction.commit();
                    }
                }
            }
            return;
        }
        // The fragment is already visible here, so only the sheet state changes.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    // Hides the sheet, then hides this fragment once the sheet reports the hidden state (5)
    public final void hideSheet() {
        // The fragment is hidden only after the sheet reports STATE_HIDDEN; the callback then
        // removes itself, so each hide adds one for its own transition only.
        // Already hidden: no STATE_HIDDEN would come to remove the callback, so none is added.
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) return;
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    AspectRatioViewModel viewModel = BackgroundSheetFragment.this.viewModel;
                    Builder builder = viewModel.getListener();
                    if (builder != null) {
                        FragmentManager fragmentManager = builder.getFragmentManager();
                        if (fragmentManager != null) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            if (transaction != null) {
                                // Hiding the fragment keeps it added, so showSheet can later show
                                // it again with a single show transaction.
                                transaction.hide(BackgroundSheetFragment.this);
                                transaction.commit();
                            }
                        }
                    }
                    behavior.removeBottomSheetCallback(this);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system re-created has no builder; the host builds and adds its own sheet.
        if (builder.getFragmentManager() == null) getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views from the destroyed root so that findCachedView looks them up in the next
        // view.
        clearViewCache();
    }

    @Override // base.BaseFragment
    public int getLayoutId() {
        return R.layout.fragment_bottom_sheet_background;
    }

    /**
     * Stores the Builder on the presenter's view model. showSheet and hideSheet read it back from
     * there to reach the fragment manager.
     */
    @Override // base.BaseFragment
    public void setupPresenter() {
        BackgroundPresenter presenter = getPresenter();
        presenter.attachView(this);
        AspectRatioViewModel viewModel = getPresenter().getViewModel();
        viewModel.setListener(builder);
        this.viewModel = viewModel;
    }

    @Override // base.BaseFragment
    public void initViews() {
        // Needs a view root, because both steps look up views through findCachedView.
        this.setupAspectRatioList();
        this.setupViewPager();
    }

    @Override // base.BaseFragment
    public void setupListeners() {
        FrameLayout closeButton = (FrameLayout)this.findCachedView(R.id.flClose);
        closeButton.setOnClickListener(view -> onCloseClick(this, view));
        ImageButton btnDone = (ImageButton)this.findCachedView(R.id.btnDone);
        btnDone.setOnClickListener(view -> onDoneClick(this, view));
        RelativeLayout textureTab = (RelativeLayout)this.findCachedView(R.id.rlTextureTab);
        textureTab.setOnClickListener(view -> onFirstTabClick(this, view));
        RelativeLayout colorTab = (RelativeLayout)this.findCachedView(R.id.rlColorTab);
        colorTab.setOnClickListener(view -> onSecondTabClick(this, view));
        AspectRatioAdapter adapter = this.getAspectRatioAdapter();
        // This builds the aspect-ratio adapter even when setupAspectRatioList left the list
        // hidden.
        adapter.setOnItemClickListener((itemAdapter, view, position) -> onAspectRatioClick(this, itemAdapter, view, position));
        ViewPager2 viewPager = (ViewPager2)this.findCachedView(R.id.vpBackground);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Keeps the tab indicators in sync with the current page
            @Override
            public void onPageSelected(int position) {
                // The pager has only the two entries from fragments. Any other position leaves the
                // tabs unchanged.
                switch(position) {
                    case 0: {
                        BackgroundSheetFragment.this.showTextureTab();
                        return;
                    }
                    case 1: {
                        BackgroundSheetFragment.this.showColorTab();
                        return;
                    }
                }
            }
        });
    }

    public final void setupAspectRatioList() {
        // When expanded, the list is laid out horizontally with 33 dp between items, no vertical
        // gap, and 26 dp left and right and 10 dp top and bottom at the list edges. Otherwise it
        // is GONE and never gets an adapter.
        if(builder.isExpanded()) {
            RecyclerView rvBottomSheetAspectRatioList = (RecyclerView)this.findCachedView(R.id.rvAspectRatioList);
            rvBottomSheetAspectRatioList.setVisibility(View.VISIBLE);
            rvBottomSheetAspectRatioList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));

            rvBottomSheetAspectRatioList.addItemDecoration(
                    new SpacingItemDecoration(
                            new Spacing(DensityUtil.INSTANCE.dpToPx(33), 0, new Rect(DensityUtil.INSTANCE.dpToPx(26), DensityUtil.INSTANCE.dpToPx(10), DensityUtil.INSTANCE.dpToPx(26), DensityUtil.INSTANCE.dpToPx(10)))));
            // getAspectRatioAdapter creates the adapter here on first use, so the view model must
            // already be set.
            rvBottomSheetAspectRatioList.setAdapter(getAspectRatioAdapter());
        } else {
            RecyclerView rvBottomSheetAspectRatioList = (RecyclerView)this.findCachedView(R.id.rvAspectRatioList);
            rvBottomSheetAspectRatioList.setVisibility(View.GONE);
        }
    }

    public final void setupViewPager() {
        ViewPager2 viewPgr = (ViewPager2)this.findCachedView(R.id.vpBackground);
        // BackgroundAdapter serves the two fragments in the order of the fragments list.
        viewPgr.setAdapter(getBackgroundAdapter());
    }

    /**
     * Highlights the color tab. The active tab gets the visible indicator
     * and the darker label color.
     */
    public final void showColorTab() {
        ImageView imgBottomSheetBackgroundColorIndicator = (ImageView)this.findCachedView(R.id.imgColorIndicator);
        imgBottomSheetBackgroundColorIndicator.setVisibility(View.VISIBLE);
        ImageView imgBottomSheetBackgroundTextureIndicator = (ImageView)this.findCachedView(R.id.imgTextureIndicator);
        imgBottomSheetBackgroundTextureIndicator.setVisibility(View.GONE);
        TextView tvBottomSheetBackgroundColor = (TextView)this.findCachedView(R.id.tvColorTab);
        tvBottomSheetBackgroundColor.setTextColor(Color.parseColor("#282828"));
        TextView tvBottomSheetBackgroundTexture = (TextView)this.findCachedView(R.id.tvTextureTab);
        tvBottomSheetBackgroundTexture.setTextColor(Color.parseColor("#989898"));
    }

    /**
     * Highlights the texture tab, the counterpart of showColorTab.
     */
    public final void showTextureTab() {
        ImageView imgBottomSheetBackgroundTextureIndicator = (ImageView)this.findCachedView(R.id.imgTextureIndicator);
        imgBottomSheetBackgroundTextureIndicator.setVisibility(View.VISIBLE);
        ImageView imgBottomSheetBackgroundColorIndicator = (ImageView)this.findCachedView(R.id.imgColorIndicator);
        imgBottomSheetBackgroundColorIndicator.setVisibility(View.GONE);
        TextView tvBottomSheetBackgroundTexture = (TextView)this.findCachedView(R.id.tvTextureTab);
        tvBottomSheetBackgroundTexture.setTextColor(Color.parseColor("#282828"));
        TextView tvBottomSheetBackgroundColor = (TextView)this.findCachedView(R.id.tvColorTab);
        tvBottomSheetBackgroundColor.setTextColor(Color.parseColor("#989898"));
    }

    public final void resetSelection() {
        // The instanceof checks turn a mismatched entry into a no-op instead of a cast failure.
        Object fragment0 = this.fragments.get(0);
        TextureSheetFragment textureSheetFragment = fragment0 instanceof TextureSheetFragment ? ((TextureSheetFragment)fragment0) : null;
        if(textureSheetFragment != null) {
            textureSheetFragment.clearSelection();
        }
        fragment0 = this.fragments.get(1);
        ColorListFragment colorFragment = fragment0 instanceof ColorListFragment ? ((ColorListFragment)fragment0) : null;
        if(colorFragment != null) {
            colorFragment.clearSelection();
        }
        // -1 marks no aspect ratio as selected.
        this.getAspectRatioAdapter().setSelectedPosition(-1);
    }

    /**
     * Passes the color to the host callback unchanged. If no callback was set, the call does
     * nothing.
     */
    public final void onColorSelected(ColorModel color) {
        Function1<ColorModel, Unit> colorCallback = builder.getColorCallback();
        if (colorCallback != null) {
            colorCallback.invoke(color);
        }
    }

    /**
     * TextureSheetFragment.onBackgroundReady reaches the host callback through here.
     */
    public final void onBackgroundSelected(Background background) {
        Function1<Background, Unit> backgroundCallback = builder.getBackgroundCallback();
        if (backgroundCallback != null) {
            backgroundCallback.invoke(background);
        }
    }

    /**
     * Returns null while getView() gives no root or the id is absent. Only views that were found are
     * cached, so a miss is looked up again next time.
     */
    public View findCachedView(int index) {
        View v = (View)this.viewCache.get(index);
        if (v == null) {
            View root = this.getView();
            v = root != null ? root.findViewById(index) : null;
            if(v != null) {
                this.viewCache.put(index, v);
            }
        }
        return v;
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Each Lazy builds its object on the first getter call and then returns that same object.
     */
    public final Lazy aspectRatioAdapter;
    public final Lazy backgroundAdapter;
    public final Lazy presenter;

    @Override // app.ui.base.Reporter
    public void onFinish() {
        Logs.logStart(this);
    }

    @Override // app.ui.base.Reporter
    public void onWarning(String warning) {
        Logs.logInfo(this, warning);
    }

    /**
     * When FeatureFlags.INSTANCE.isEnabled() is false, the click is ignored entirely. Otherwise
     * position indexes the same list the adapter was built from: tapping the third row marks
     * position 2 and passes getAspectRatios().get(2).
     */
    public static final void onAspectRatioClick(BackgroundSheetFragment fragment, com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        if (FeatureFlags.INSTANCE.isEnabled()) {
            ((AspectRatioAdapter) adapter).setSelectedPosition(position);

            Function1<AspectRatio, Unit> aspectRatioCallback = fragment.builder.getAspectRatioCallback();

            if (aspectRatioCallback != null) {
                aspectRatioCallback.invoke(fragment.viewModel.getAspectRatios().get(position));
            }
        }
    }

    public static final void onCloseClick(BackgroundSheetFragment fragment, View view) {
        // Only the sheet is hidden. Selections and callbacks are left alone.
        fragment.hideSheet();
    }

    /**
     * Calls the host's dismiss callback and clears every selection. It does not hide the sheet
     * itself.
     */
    public static final void onDoneClick(BackgroundSheetFragment fragment, View view) {
        Function0<Unit> dismissCallback = fragment.builder.getDismissCallback();
        if (dismissCallback != null) {
            dismissCallback.invoke();
        }
        fragment.resetSelection();
    }

    public static final void onFirstTabClick(BackgroundSheetFragment fragment, View view) {
        // Tab highlighting follows from the page callback registered in setupListeners, not from
        // this handler.
        ViewPager2 viewPager2 = (ViewPager2) fragment.findCachedView(R.id.vpBackground);
        viewPager2.setCurrentItem(0);
    }

    public static final void onSecondTabClick(BackgroundSheetFragment fragment, View view) {
        ViewPager2 viewPager2 = (ViewPager2) fragment.findCachedView(R.id.vpBackground);
        viewPager2.setCurrentItem(1);
    }
}
