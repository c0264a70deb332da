/*
 * Runs a sticker picker inside a bottom sheet that the host activity or fragment opens and closes.
 * The Builder collects the host's callbacks and layouts, and building the fragment adds it to the
 * host's fragment manager with the sheet collapsed to hidden. The presenter loads the brand list
 * into a BrandViewModel. A LiveData observer then refreshes the brand tab list and the sticker
 * pager, and jumps once to a requested default brand. Tab taps and page swipes keep each other in
 * sync. Sticker picks and seek-bar moves go back to the host through the Builder, which the view
 * model holds as its listener; hideSheet and updateSheetState hide the sheet and bring it back.
 */
package ui.sticker;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;
import com.evrovex.puzzle.model.Sticker;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import adapter.StickerPagerAdapter;
import adapter.StickerTabAdapter;

import base.BaseFragment;

import contract.SheetView;

import app.media.FeatureFlags;
import app.media.ShapeHelper;

import app.ui.base.Logs;

import app.sticker.list.StickerPresenter;

import app.calratro.ResourceIds;

import status.StatusView;

import util.DensityUtil;
import app.util.ErrorLogger;

import app.editor.viewmodel2.BrandViewModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the SheetView for StickerPresenter, so the presenter's loading, empty, content and error
 * signals land on the StatusView here.
 */
public final class StickerSheetFragment extends BaseFragment implements SheetView {

    /**
     * Collects the host's settings and callbacks; show builds the fragment, and its constructor
     * adds it right away, so set every callback before calling show.
     */
    public static final class Builder {

        /**
         * Filled by show and later passed to FragmentTransaction.add(int, Fragment), whose int
         * argument is the id of the container view the fragment goes into.
         */
        public int sheetHeight;
        public boolean showBackground;

        public Function0<Unit> closeCallback;

        public Function0<Unit> confirmCallback;
        /**
         * Set by setSeekStartCallback and called when a drag on the seek bar begins; like the
         * other two Float callbacks it gets the bar's progress divided by 100.
         */
        public Function1<? super Float, Unit> progressCallback;
        public Function1<? super Float, Unit> seekCallback;
        public Function1<? super Float, Unit> seekEndCallback;
        public Function1<? super Sticker, Unit> stickerCallback;

        public android.view.ViewGroup bottomSheetLayout;

        /**
         * Brand the pager should jump to once the brand list first contains it; the brands
         * observer clears it after that jump.
         */
        public String defaultBrandId = "";

        /**
         * Stays null in a Builder made by the no-argument fragment constructor, and initBehavior
         * and onCreate test it for exactly that case.
         */
        public FragmentManager fragmentManager;


        public Builder() {
        }

        public Builder selectDefaultBrand(String defaultSelectBrandId) {
            Intrinsics.checkNotNullParameter(defaultSelectBrandId, "defaultSelectBrandId");
            defaultBrandId = defaultSelectBrandId;
            return this;
        }

        public Builder setSeekStartCallback(Function1<? super Float, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            progressCallback = callback;
            return this;
        }

        public Builder setSeekCallback(Function1<? super Float, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            seekCallback = callback;
            return this;
        }

        public Builder setStickerCallback(Function1<? super Sticker, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            stickerCallback = callback;
            return this;
        }

        public Builder setSeekEndCallback(Function1<? super Float, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            seekEndCallback = callback;
            return this;
        }

        /**
         * Stores the manager and layout, then builds the fragment. The constructor commits the add
         * transaction and leaves the sheet hidden, so nothing is visible yet; updateSheetState
         * expands it later.
         */
        public StickerSheetFragment show(FragmentManager fragmentManager, int sheetHeight, android.view.ViewGroup bottomSheetLayout) {
            Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
            Intrinsics.checkNotNullParameter(bottomSheetLayout, "bottomSheetLayout");
            setFragmentManager(fragmentManager);
            this.sheetHeight = sheetHeight;
            setBottomSheetLayout(bottomSheetLayout);
            return new StickerSheetFragment(this);
        }

        /**
         * Behaves like a Kotlin lateinit read: it throws UninitializedPropertyAccessException
         * while no layout has been set, so the trailing return null is never reached.
         */
        public android.view.ViewGroup getBottomSheetLayout() {
            android.view.ViewGroup layout = bottomSheetLayout;
            if (layout != null) {
                return layout;
            }
            Intrinsics.throwUninitializedPropertyAccessException("_bottomSheetLayout");
            return null;
        }

        public int getSheetHeight() {
            return sheetHeight;
        }

        public Function0<Unit> getCloseCallback() {
            return closeCallback;
        }

        public String getDefaultBrandId() {
            return defaultBrandId;
        }

        public FragmentManager getFragmentManager() {
            FragmentManager fm = fragmentManager;
            if (fm != null) {
                return fm;
            }
            Intrinsics.throwUninitializedPropertyAccessException("_fragmentManager");
            return null;
        }

        public boolean isShowBackground() {
            return showBackground;
        }

        public Function0<Unit> getConfirmCallback() {
            return confirmCallback;
        }

        /**
         * The unchecked cast is sound because a function that accepts any supertype of Float also
         * accepts a Float; the same holds for the three getters below.
         */
        public Function1<Float, Unit> getProgressCallback() {
            return (Function1<Float, Unit>) progressCallback;
        }

        public Function1<Float, Unit> getSeekCallback() {
            return (Function1<Float, Unit>) seekCallback;
        }

        public Function1<Sticker, Unit> getStickerCallback() {
            return (Function1<Sticker, Unit>) stickerCallback;
        }

        public Function1<Float, Unit> getSeekEndCallback() {
            return (Function1<Float, Unit>) seekEndCallback;
        }

        public Builder setCloseCallback(Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            closeCallback = callback;
            return this;
        }

        /** Called by the add-photo button: the host picks photos to use as stickers. */
        public Function0<Unit> addPhotoCallback;

        /**
         * Unlike most setters here, this one accepts null, and the add-photo click handler checks
         * for it before invoking.
         */
        public Builder setAddPhotoCallback(Function0<Unit> callback) {
            addPhotoCallback = callback;
            return this;
        }

        /** Called by the more button: the host opens the page with more stickers. */
        public Function0<Unit> moreCallback;

        /**
         * Whether this is null also decides, in updateBackground, whether the more button is shown
         * at all.
         */
        public Builder setMoreCallback(Function0<Unit> callback) {
            moreCallback = callback;
            return this;
        }

        public Builder setConfirmCallback(Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            confirmCallback = callback;
            return this;
        }

        public void setBottomSheetLayout(android.view.ViewGroup layout) {
            this.bottomSheetLayout = layout;
        }

        public void setDefaultBrandId(String brandId) {
            this.defaultBrandId = brandId;
        }

        public void setFragmentManager(FragmentManager manager) {
            this.fragmentManager = manager;
        }

        /**
         * Read only by updateBackground, which shows the close layout only when this flag was set.
         */
        public Builder enableBackground() {
            showBackground = true;
            return this;
        }
    }

    /**
     * Shared with the view model as its listener in initViewModel, so callbacks reached through
     * the listener and through this field go to the same object.
     */
    public final StickerSheetFragment.Builder builder;

    /**
     * Null until initViewModel runs; the lazy adapters and every listener read it, so nothing that
     * touches them may run before initViewModel.
     */
    public BrandViewModel viewModel;

    public final Lazy<StickerPresenter> presenter;

    public final Lazy<StickerTabAdapter> tabAdapter;

    public final Lazy<StickerPagerAdapter> pagerAdapter;

    /**
     * Assigned only when initBehavior finds a fragment manager; hideSheet, updateSheetState and
     * expandSheet read it without a null check.
     */
    public BottomSheetBehaviorFix<android.view.ViewGroup> behavior;

    public StatusView statusView;

    /**
     * Cache for findChildView, keyed by view id; onDestroyView empties it so that views from a
     * destroyed hierarchy are never handed back.
     */
    public Map<Integer, View> viewCache;

    /**
     * The system re-creates the fragment through this one; the fresh Builder has no fragment
     * manager, so initBehavior adds nothing and onCreate removes this copy.
     */
    public StickerSheetFragment() {
        this(new Builder());
    }

    /**
     * Field order matters here: the lazies only record how to build their values, but initBehavior
     * at the end already commits a transaction that adds this fragment, so the builder must be
     * assigned first.
     */
    public StickerSheetFragment(Builder builder) {
        super();
        Intrinsics.checkNotNullParameter(builder, "builder");
        this.viewCache = new LinkedHashMap<>();

        this.builder = builder;

        this.presenter = LazyKt.lazy(() -> new StickerPresenter(this));

        // Both adapters read viewModel when first touched, not at construction, and keep the brand
        // list they received then; touching them before initViewModel would dereference a null
        // view model.
        this.tabAdapter = LazyKt.lazy(() -> {

            BrandViewModel vm = StickerSheetFragment.viewModelOf(this);
            List<StickerBrandListDto.Brand> brands = vm.getBrands();
            return new StickerTabAdapter(R.layout.rv_item_sticker_tab, brands);
        });

        this.pagerAdapter = LazyKt.lazy(() -> {
            StickerSheetFragment fragment = this;
            BrandViewModel vm = StickerSheetFragment.viewModelOf(this);
            List<StickerBrandListDto.Brand> brands = vm.getBrands();
            return new StickerPagerAdapter(fragment, brands);
        });

        // Adds this fragment to the host and sets up the sheet behavior during construction, which
        // is why Builder.show returns a fragment that is already attached.
        this.initBehavior();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sticker;
    }

    @Override
    public void initViewModel() {
        // The presenter is attached first because it is the one that supplies the view model; the
        // builder then becomes the view model's listener, which the click and seek handlers query.
        StickerSheetFragment.presenterOf(this).attachView(this);
        BrandViewModel vm = StickerSheetFragment.presenterOf(this).getTabViewModel();
        vm.setListener(this.builder);
        this.viewModel = vm;
    }

    /**
     * initRecycler and initViewPager force the lazy adapters, so these calls rely on initViewModel
     * having set viewModel; initStatusView runs first because the show methods use statusView.
     */
    @Override
    public void initViews() {
        this.initStatusView();
        this.updateBackground();
        this.initRecycler();
        this.initViewPager();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void bindListeners() {
        // Retrying after an error simply asks the presenter to load the brand tabs again.
        this.statusView.setOnReloadListener(() -> {
            StickerPresenter p = StickerSheetFragment.this.getPresenter();
            p.loadTabList();
            return Unit.INSTANCE;
        });

        BrandViewModel vm = StickerSheetFragment.this.viewModel;
        // Each new brand list refreshes both adapters and then looks for the default brand. For
        // example, with brand ids a, b and c and default id b, the loop finds index 1 and the
        // pager scrolls smoothly to page 1.
        vm.getBrandsLiveData().observe(this, brands -> {
            StickerSheetFragment.this.getTabAdapter().notifyDataSetChanged();
            StickerSheetFragment.this.getPagerAdapter().notifyDataSetChanged();

            List<StickerBrandListDto.Brand> list = StickerSheetFragment.this.viewModel.getBrands();
            String defaultId = StickerSheetFragment.this.builder.getDefaultBrandId();

            int targetIndex = -1;
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i).getBrandId();
                if (Intrinsics.areEqual(id, defaultId)) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex != -1) {
                ((ViewPager2) StickerSheetFragment.this.findChildView(ResourceIds.viewPagerId)).setCurrentItem(targetIndex, true);
                // Clearing the id after a successful jump stops later brand updates from pulling
                // the pager back to this brand once the user has moved elsewhere.
                StickerSheetFragment.this.builder.setDefaultBrandId("");
            }
        });

        // Only tab taps pass through here; page swipes reach the tabs through the page callback
        // below, so the selection stays in step both ways.
        this.getTabAdapter().setOnItemClickListener((adapter, view, position) -> {
            // While the feature flag is off, taps on tabs do nothing at all, but swiping between
            // pages still works.
            if (!FeatureFlags.INSTANCE.isEnabled()) return;
            ((StickerTabAdapter) adapter).setSelectedPosition(position);
            ((ViewPager2) StickerSheetFragment.this.findChildView(ResourceIds.viewPagerId)).setCurrentItem(position);
        });

        ((ViewPager2) this.findChildView(ResourceIds.viewPagerId)).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Marks the tab for the new page and scrolls the tab strip so that tab is on screen;
            // smooth scrolls started by selectBrand and the brands observer also end up here.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                StickerSheetFragment.tabAdapterOf(StickerSheetFragment.this).setSelectedPosition(position);
                ((RecyclerView) StickerSheetFragment.this.findChildView(ResourceIds.tabListId)).scrollToPosition(position);
            }
        });

        ((FrameLayout) this.findChildView(ResourceIds.backdropId)).setOnClickListener(view -> {
            StickerSheetFragment.this.hideSheet();
        });

        // The add-photo, more and confirm buttons reach the host through the view model's
        // listener, while the close layout further down calls the builder directly.
        this.findChildView(R.id.addPhotoId).setOnClickListener(view -> {
            Builder listener = StickerSheetFragment.this.viewModel.getListener();
            if (listener != null && listener.addPhotoCallback != null) {
                listener.addPhotoCallback.invoke();
            }
        });
        this.findChildView(R.id.moreId).setOnClickListener(view -> {
            Builder listener = StickerSheetFragment.this.viewModel.getListener();
            if (listener != null && listener.moreCallback != null) {
                listener.moreCallback.invoke();
            }
        });
        ((FrameLayout) this.findChildView(ResourceIds.confirmId)).setOnClickListener(view -> {
            Builder listener = StickerSheetFragment.this.viewModel.getListener();
            if (listener != null) {
                Function0<Unit> callback = listener.getConfirmCallback();
                if (callback != null) {
                    callback.invoke();
                }
            }
        });

        ((IndicatorSeekBar) this.findChildView(ResourceIds.seekBarId)).setOnSeekChangeListener(
                new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        // Called repeatedly while dragging; progressFloat is divided by 100, so a
                        // bar at 50 sends 0.5 to the seek callback.
                        Builder listener = StickerSheetFragment.viewModelOf(StickerSheetFragment.this).getListener();
                        if (listener != null) {
                            Function1<Float, Unit> callback = listener.getSeekCallback();
                            if (callback != null) {
                                Float f = seekParams.progressFloat / 100;
                                callback.invoke(f);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                        // The start of a drag is reported through the progress callback, set with
                        // setSeekStartCallback, again divided by 100.
                        Builder listener = StickerSheetFragment.viewModelOf(StickerSheetFragment.this).getListener();
                        if (listener != null) {
                            Function1<Float, Unit> callback = listener.getProgressCallback();
                            if (callback != null) {
                                Float f = seekBar.getProgressFloat() / 100;
                                callback.invoke(f);
                            }
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        // The value at release goes to the seek-end callback, scaled the same way,
                        // so hosts can tell final values from intermediate ones.
                        Builder listener = StickerSheetFragment.viewModelOf(StickerSheetFragment.this).getListener();
                        if (listener != null) {
                            Function1<Float, Unit> callback = listener.getSeekEndCallback();
                            if (callback != null) {
                                Float f = seekBar.getProgressFloat() / 100;
                                callback.invoke(f);
                            }
                        }
                    }
                }
        );

        ((LinearLayout) this.findChildView(ResourceIds.closeLayoutId)).setOnClickListener(view -> {
            // Only informs the host; the sheet is not hidden here, unlike a tap on the backdrop,
            // which calls hideSheet.
            Function0<Unit> callback = StickerSheetFragment.this.builder.getCloseCallback();
            if (callback != null) {
                callback.invoke();
            }
        });

        // The first brand load starts only after every listener and the LiveData observer are in
        // place, so its result cannot be missed.
        StickerPresenter p = this.getPresenter();
        p.loadTabList();
    }

    @Override
    public void logStart() {
        Logs.logStart(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system re-created has no builder; the host builds and adds its own sheet.
        if (this.builder.fragmentManager == null) getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Looks a view up once per id and caches it. When there is no root view or no view with that
     * id, it returns null and caches nothing, so a later call searches again; callers cast and use
     * the result directly, so the ids must exist in the layout.
     */
    public View findChildView(int id) {
        View v = null;
        Map<Integer, View> cache = this.viewCache;
        Integer cacheKey = id;
        if (cache.containsKey(cacheKey)) {
            return cache.get(cacheKey);
        }
        View view = this.getView();
        if (view != null) {
            v = view.findViewById(id);
            if (v != null) {
                cache.put(cacheKey, v);
                return v;
            }
        }
        return v;
    }

    @Override
    public void showMessage(String message) {
        Logs.logInfo(this, message);
    }

    @Override
    public void showToast(String message) {
        // The message is passed to ErrorLogger, not displayed on screen.
        Intrinsics.checkNotNullParameter(message, "message");
        ErrorLogger.INSTANCE.log(message);
    }

    @Override
    public void showLoading() {
        this.statusView.showLoading();
    }

    @Override
    public void showEmpty() {
        this.statusView.showEmpty();
    }

    @Override
    public void showContent() {
        this.statusView.showContent();
    }

    /**
     * The exception is not inspected; every failure leads to the same error state, whose reload
     * action calls loadTabList.
     */
    @Override
    public void showError(Exception e) {
        Intrinsics.checkNotNullParameter(e, "e");
        this.statusView.showError();
    }

    public final StickerPresenter getPresenter() {
        return this.presenter.getValue();
    }

    public final StickerTabAdapter getTabAdapter() {
        return this.tabAdapter.getValue();
    }

    public final StickerPagerAdapter getPagerAdapter() {
        return this.pagerAdapter.getValue();
    }

    /**
     * Wraps the page-content view in a StatusView that switches between loading, empty, error and
     * content states.
     */
    public final void initStatusView() {
        this.statusView = StatusView.Companion.attach(this, R.id.llPageContent);
    }

    /**
     * Called once from initViews, so the builder's flag and more callback must already be set when
     * the view is created.
     */
    public final void updateBackground() {
        ((LinearLayout) this.findChildView(ResourceIds.closeLayoutId)).setVisibility(this.builder.isShowBackground() ? View.VISIBLE : View.GONE);
        // The more button is GONE rather than INVISIBLE, so its space is given back to the layout
        // when the host supplied no more callback.
        this.findChildView(R.id.moreId).setVisibility(this.builder.moreCallback != null ? View.VISIBLE : View.GONE);
        ((LinearLayout) this.findChildView(ResourceIds.closeLayoutId)).setBackground(ShapeHelper.INSTANCE.roundRect(Color.parseColor("#FFF2E0FD"), DensityUtil.INSTANCE.dpToPxF(4.0f)));
    }

    /**
     * Sets up the host's bottom sheet: it cannot be dragged, it can be hidden, and it starts in
     * STATE_HIDDEN, so the sheet moves only through hideSheet and updateSheetState.
     */
    public final void initBehavior() {
        if (this.builder.fragmentManager == null) return;
        FragmentTransaction transaction = this.builder.getFragmentManager().beginTransaction();
        // commit is asynchronous, so the fragment is added on a later frame, after the constructor
        // has returned.
        FragmentTransaction show = transaction.add(this.builder.getSheetHeight(), this);
        show.commit();
        // BottomSheetBehavior.from throws when the layout carries no BottomSheetBehavior, and the
        // cast needs that behavior to be a BottomSheetBehaviorFix.
        BottomSheetBehaviorFix<android.view.ViewGroup> b = (BottomSheetBehaviorFix<android.view.ViewGroup>) BottomSheetBehavior.from(this.builder.getBottomSheetLayout());
        b.setDraggable(false);
        b.setHideable(true);
        b.setState(BottomSheetBehavior.STATE_HIDDEN);
        this.behavior = b;
    }

    public final void initViewPager() {
        ((ViewPager2) this.findChildView(ResourceIds.viewPagerId)).setAdapter(this.getPagerAdapter());
    }

    /**
     * The brand tabs scroll horizontally, with 19dp of horizontal spacing between items, no
     * vertical spacing, and 12dp edge insets on the left and right.
     */
    public final void initRecycler() {
        ((RecyclerView) this.findChildView(ResourceIds.tabListId)).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) this.findChildView(ResourceIds.tabListId)).addItemDecoration(
                new SpacingItemDecoration(
                        new Spacing(
                                DensityUtil.INSTANCE.dpToPx(19),
                                0,
                                new Rect(DensityUtil.INSTANCE.dpToPx(12), DensityUtil.INSTANCE.dpToPx(0), DensityUtil.INSTANCE.dpToPx(12), 0)
                        )
                )
        );
        ((RecyclerView) this.findChildView(ResourceIds.tabListId)).setAdapter(this.getTabAdapter());
    }

    /**
     * The backdrop tap lands here. The fragment is hidden only after the sheet reports
     * STATE_HIDDEN, and updateSheetState shows it again.
     */
    public final void hideSheet() {
        // Already hidden: no state change would come to remove the callback below.
        if (this.behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) return;
        // The callback is registered after the state request and reacts only to STATE_HIDDEN; it
        // hides the fragment through the listener's fragment manager, which initViewModel set to
        // the builder.
        BottomSheetBehaviorFix<android.view.ViewGroup> b = this.behavior;
        b.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Once the sheet is fully hidden, hide this fragment; the callback then removes itself
        b.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int state) {
                // Dragging and settling states pass through untouched; only the end of the hide
                // animation triggers hiding the fragment.
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    BrandViewModel vm = StickerSheetFragment.viewModelOf(StickerSheetFragment.this);
                    Builder builder = vm.getListener();
                    if (builder != null) {
                        FragmentManager fm = builder.getFragmentManager();
                        if (fm != null) {
                            FragmentTransaction transaction = fm.beginTransaction();
                            if (transaction != null) {
                                transaction.hide(StickerSheetFragment.this);
                                transaction.commit();
                                // Removing the callback here keeps later hides, for example after
                                // updateSheetState has shown the sheet again, from running this
                                // handler a second time.
                                behavior.removeBottomSheetCallback(this);
                            }
                        }
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Same linear search as in the brands observer, but without clearing anything: with brand ids
     * a, b and c, selectBrand("c") scrolls smoothly to page 2, and an unknown id leaves the pager
     * where it is.
     */
    public final void selectBrand(String brandId) {
        Intrinsics.checkNotNullParameter(brandId, "brandId");
        BrandViewModel vm = this.viewModel;
        List<StickerBrandListDto.Brand> list = vm.getBrands();
        int targetIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).getBrandId();
            if (Intrinsics.areEqual(id, brandId)) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex == -1) return;
        ((ViewPager2) this.findChildView(ResourceIds.viewPagerId)).setCurrentItem(targetIndex, true);
    }

    /**
     * Hands the sticker to the host first, then shows the hint text and the seek bar so the host's
     * seek callbacks can start receiving values.
     */
    public final void onStickerSelected(Sticker sticker) {
        Intrinsics.checkNotNullParameter(sticker, "sticker");
        BrandViewModel vm = this.viewModel;
        Builder listener = vm.getListener();
        if (listener != null) {
            Function1<Sticker, Unit> callback = listener.getStickerCallback();
            if (callback != null) {
                callback.invoke(sticker);
            }
        }
        ((TextView) this.findChildView(ResourceIds.hintTextId)).setVisibility(View.VISIBLE);
        ((IndicatorSeekBar) this.findChildView(ResourceIds.seekBarId)).setVisibility(View.VISIBLE);
    }

    /**
     * Inverse of the scaling in the seek listener: a host value of 0.3 sets the bar to 30, which
     * seeking reports back as 0.3.
     */
    public final void setSeekProgress(float progress) {
        ((IndicatorSeekBar) this.findChildView(ResourceIds.seekBarId)).setProgress(100 * progress);
    }

    /**
     * INVISIBLE rather than GONE keeps the hint and seek bar taking up space, so the sheet's
     * layout does not shift when they are toggled.
     */
    public final void updateSheetState(boolean hideSeekBar) {
        int v = hideSeekBar ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
        ((TextView) this.findChildView(ResourceIds.hintTextId)).setVisibility(v);
        ((IndicatorSeekBar) this.findChildView(ResourceIds.seekBarId)).setVisibility(v);

        // After hideSheet the fragment itself is hidden, so it is shown again first, and the sheet
        // is expanded only once that transaction has committed; otherwise the sheet is expanded at
        // once.
        if (isHidden()) {
            BrandViewModel vm = this.viewModel;
            Builder listener = vm.getListener();
            if (listener != null) {
                FragmentManager fragmentManager = listener.getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (transaction != null) {
                        transaction.show(this);
                        // Expand only after the fragment is shown again
                        transaction.runOnCommit(() -> expandSheet(StickerSheetFragment.this));
                        transaction.commit();
                    }
                }
            }
        } else {
            BottomSheetBehaviorFix<android.view.ViewGroup> b = this.behavior;
            b.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private static void expandSheet(StickerSheetFragment f) {
        f.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private static StickerPresenter presenterOf(StickerSheetFragment f) {
        return f.getPresenter();
    }

    private static StickerTabAdapter tabAdapterOf(StickerSheetFragment f) {
        return f.getTabAdapter();
    }

    /**
     * Returns the field as it is, null before initViewModel; the lazies and listeners call this
     * instead of reading viewModel directly.
     */
    private static BrandViewModel viewModelOf(StickerSheetFragment f) {
        return f.viewModel;
    }
}
