/*
 * Shows two horizontal pickers, one of aspect ratios and one of layout templates, and reports the
 * user's choices through callbacks kept in a Builder. The constructor takes the Builder and, when
 * it holds a fragment manager, commits a transaction that adds the fragment to the Builder's
 * container. setupPresenter gets the AspectRatioViewModel from the selection helper and registers
 * the Builder as its layout listener. Both adapters are built lazily from that view model's lists,
 * so they must not be read before setupPresenter has run. setupListeners observes the layouts
 * LiveData and requests layouts, onStart wires both RecyclerViews, and each item click passes a
 * feature-flag check before any callback runs.
 */
package app.layout;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.kuxin.pintushouzhang.R;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;
import com.evrovex.puzzle.model.editor.AspectRatio;
import com.evrovex.puzzle.model.editor.Layout;

import b7.LayoutSelectionHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.editor.viewmodel.AspectRatioViewModel;
import app.adapter.AspectRatioAdapter;
import l6.LayoutListAdapter;
import base.BaseFragment;
import app.ui.base.Logs;
import app.media.FeatureFlags;
import kotlin.Lazy;
import kotlin.Unit;
import util.DensityUtil;
import app.util.ErrorLogger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import y6.LayoutCallbacks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LayoutPickerFragment extends BaseFragment implements LayoutCallbacks {

    /**
     * Collects the callbacks, target container and photo count for one picker; build hands this
     * same object to the fragment, which keeps it for its whole life and later passes it to the
     * view model as the layout listener.
     */
    public static final class Builder {
        /**
         * Receives every list the layouts LiveData emits, before the layout adapter is refreshed;
         * may stay null, in which case only the refresh happens.
         */
        public kotlin.jvm.functions.Function1<? super List<LayoutListDto.LayoutInfoDto>, Unit> layoutsCallback;
        public kotlin.jvm.functions.Function1<? super AspectRatio, Unit> ratioCallback;
        public kotlin.jvm.functions.Function1<? super LayoutListDto.LayoutInfoDto, Unit> layoutCallback;
        /**
         * The container view id that addFragment adds the fragment into; set only by build.
         */
        public int containerId;
        /**
         * Stays null on a Builder made by the no-argument constructor, and addFragment and
         * onCreate use that null to tell a system-created copy apart.
         */
        public FragmentManager fragmentManager;
        /**
         * Passed unchanged to loadLayouts when the view is created. It stays 1 unless setPhotoCount is
         * called.
         */
        public int photoCount = 1;

        public final void setFragmentManager(FragmentManager fragmentManager) {
            Intrinsics.checkNotNullParameter(fragmentManager, "<set-?>");
            this.fragmentManager = fragmentManager;
        }

        public final Builder setRatioCallback(kotlin.jvm.functions.Function1<? super AspectRatio, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.ratioCallback = callback;
            return this;
        }

        public final Builder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        /**
         * Building also adds the fragment to the container, because the constructor ends with
         * addFragment; callers should not add the returned fragment again.
         */
        public final LayoutPickerFragment build(FragmentManager fragmentManager, int containerId) {
            Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
            this.setFragmentManager(fragmentManager);
            this.containerId = containerId;
            return new LayoutPickerFragment(this);
        }

        public final int getContainerId() {
            return containerId;
        }

        public final int getPhotoCount() {
            return photoCount;
        }

        public final Builder setLayoutsCallback(kotlin.jvm.functions.Function1<? super List<LayoutListDto.LayoutInfoDto>, Unit> callback) {
            Builder current = this;
            current.layoutsCallback = callback;
            return current;
        }

        public final Builder setLayoutCallback(kotlin.jvm.functions.Function1<? super LayoutListDto.LayoutInfoDto, Unit> callback) {
            Builder current = this;
            current.layoutCallback = callback;
            return current;
        }

        /**
         * Set only by setFragmentManager, which build calls. Before that, the Intrinsics.throwUninitializedPropertyAccessException branch is
         * taken and no manager is returned.
         */
        public final FragmentManager getFragmentManager() {
            FragmentManager manager = this.fragmentManager;
            if (manager != null) {
                return manager;
            }
            Intrinsics.throwUninitializedPropertyAccessException("_fragmentManager");
            return null;
        }

        /**
         * The cast only narrows the wildcard type; the result is null when setLayoutsCallback was
         * never called, which onLayoutsChanged checks for.
         */
        public final kotlin.jvm.functions.Function1<List<LayoutListDto.LayoutInfoDto>, Unit> getLayoutsCallback() {
            return (kotlin.jvm.functions.Function1<List<LayoutListDto.LayoutInfoDto>, Unit>) (kotlin.jvm.functions.Function1) this.layoutsCallback;
        }

        public final kotlin.jvm.functions.Function1<LayoutListDto.LayoutInfoDto, Unit> getLayoutCallback() {
            return (kotlin.jvm.functions.Function1<LayoutListDto.LayoutInfoDto, Unit>) this.layoutCallback;
        }

        /**
         * Returns null when setRatioCallback was never called; onRatioItemClick then updates the
         * selection without invoking anything.
         */
        public final kotlin.jvm.functions.Function1<AspectRatio, Unit> getRatioCallback() {
            return (kotlin.jvm.functions.Function1<AspectRatio, Unit>) this.ratioCallback;
        }
    }

    public final Builder builder;
    /**
     * Created on first use with this fragment as its argument; setupPresenter is the first reader
     * shown here.
     */
    public final Lazy selectionHelper;
    public final Lazy ratioAdapter;
    public final Lazy layoutAdapter;
    /**
     * Assigned in setupPresenter; until then every read here takes the uninitialized-property
     * branch and throws.
     */
    public AspectRatioViewModel viewModel;
    /**
     * Keyed by view id so getCachedView runs findViewById once per id per view hierarchy.
     */
    public Map<Integer, View> viewCache;

    /**
     * The system re-creates the fragment through this one; the fresh Builder has no fragment
     * manager, so addFragment adds nothing and onCreate removes this copy.
     */
    public LayoutPickerFragment() {
        this(new Builder());
    }

    public LayoutPickerFragment(Builder builder) {
        super();
        Intrinsics.checkNotNullParameter(builder, "builder");
        viewCache = new LinkedHashMap<>();
        this.builder = builder;

        // Builds the ratio adapter from the view model's aspect-ratio list, so item positions in
        // that list and in the adapter are the same and the click handler can index the list
        // directly.
        final class RatioAdapterProvider extends Lambda<AspectRatioAdapter> implements kotlin.jvm.functions.Function0<AspectRatioAdapter> {
            public RatioAdapterProvider() {
                super(0);
            }

            @Override
            public final AspectRatioAdapter invoke() {
                AspectRatioViewModel vm = LayoutPickerFragment.this.viewModel;
                if (vm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    vm = null;
                }
                List<AspectRatio> aspectRatios = vm.getAspectRatios();
                return new AspectRatioAdapter(R.layout.rv_item_wh_ratio, aspectRatios);
            }
        }
        this.ratioAdapter = kotlin.LazyKt.lazy(new RatioAdapterProvider());

        // The adapter receives vm.getLayouts once; onLayoutsChanged later only notifies it and
        // never hands it a newer list.
        final class LayoutAdapterProvider extends Lambda<LayoutListAdapter> implements kotlin.jvm.functions.Function0<LayoutListAdapter> {
            public LayoutAdapterProvider() {
                super(0);
            }

            @Override
            public final LayoutListAdapter invoke() {
                AspectRatioViewModel vm = LayoutPickerFragment.this.viewModel;
                if (vm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    vm = null;
                }
                List<LayoutListDto.LayoutInfoDto> layouts = vm.getLayouts();
                return new LayoutListAdapter(R.layout.rv_item_layout_template, layouts);
            }
        }
        this.layoutAdapter = kotlin.LazyKt.lazy(new LayoutAdapterProvider());

        final class SelectionHelperProvider extends Lambda<LayoutSelectionHelper> implements kotlin.jvm.functions.Function0<LayoutSelectionHelper> {
            public SelectionHelperProvider() {
                super(0);
            }

            @Override
            public final LayoutSelectionHelper invoke() {
                return new LayoutSelectionHelper(LayoutPickerFragment.this);
            }
        }
        this.selectionHelper = kotlin.LazyKt.lazy(new SelectionHelperProvider());
        // Runs after all three lazy fields are assigned, so the fragment is complete when the
        // transaction takes it.
        this.addFragment();
    }

    public final LayoutSelectionHelper getSelectionHelper() {
        return (LayoutSelectionHelper) this.selectionHelper.getValue();
    }

    public final AspectRatioAdapter getRatioAdapter() {
        return (AspectRatioAdapter) this.ratioAdapter.getValue();
    }

    public final LayoutListAdapter getLayoutAdapter() {
        return (LayoutListAdapter) this.layoutAdapter.getValue();
    }

    public final void addFragment() {
        // Without this check getFragmentManager would throw for a Builder that never went through
        // build.
        if (this.builder.fragmentManager == null) return;
        FragmentManager fragmentManager = this.builder.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this.builder.getContainerId(), this);
        // commit schedules the add rather than running it at once, so the view does not exist when
        // the constructor returns.
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_layout;
    }

    @Override
    public void initViewModel() {
        Logs.logStart(this);
    }

    @Override
    public void setupPresenter() {
        LayoutSelectionHelper helper = this.getSelectionHelper();
        // The helper receives this fragment both at creation and here before its view model is
        // read.
        helper.attachView(this);
        AspectRatioViewModel vm = this.getSelectionHelper().getViewModel();
        Builder config = this.builder;
        // The Builder becomes the view model's listener, and both click handlers read the ratio
        // and layout callbacks back through vm.getLayoutListener rather than from the builder
        // field.
        vm.setLayoutListener(config);
        // Assigned before super.setupPresenter, so anything reached from the superclass already finds
        // viewModel set.
        this.viewModel = vm;
        super.setupPresenter();
    }

    /**
     * Sets a horizontal layout manager on the ratio list, adds a spacing decoration built from 17
     * dp values, attaches the lazily created adapter, and marks the first ratio selected.
     */
    public final void setupRatioList() {
        RecyclerView recycler = (RecyclerView) this.getCachedView(R.id.rvRatio);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerView recyclerDecorated = (RecyclerView) this.getCachedView(R.id.rvRatio);
        DensityUtil densityUtilInstance = DensityUtil.INSTANCE;
        int padding = densityUtilInstance.dpToPx(17);
        Rect lineOfSeparate = new Rect(densityUtilInstance.dpToPx(17), 0, densityUtilInstance.dpToPx(17), 0);
        Spacing spacing = new Spacing(padding, 0, lineOfSeparate);
        // onStart calls this each time the fragment starts, so the count check keeps spacing from
        // being added again on every restart.
        if (recyclerDecorated.getItemDecorationCount() == 0) recyclerDecorated.addItemDecoration(new SpacingItemDecoration(spacing));
        RecyclerView recyclerWithAdapter = (RecyclerView) this.getCachedView(R.id.rvRatio);
        AspectRatioAdapter adapter = this.getRatioAdapter();
        recyclerWithAdapter.setAdapter(adapter);
        // Selection returns to position 0 on every start, even if the user picked another ratio
        // before the fragment stopped.
        this.getRatioAdapter().setSelectedPosition(0);
    }

    /**
     * Same steps as setupRatioList for the template list, with 12 dp for the first spacing value
     * and 10 dp for the left and right of the Rect.
     */
    public final void setupLayoutList() {
        RecyclerView recycler = (RecyclerView) this.getCachedView(R.id.rvLayoutTemplate);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerView recyclerDecorated = (RecyclerView) this.getCachedView(R.id.rvLayoutTemplate);
        DensityUtil densityUtilInstance = DensityUtil.INSTANCE;
        int padding = densityUtilInstance.dpToPx(12);
        Rect lineOfSeparate = new Rect(densityUtilInstance.dpToPx(10), 0, densityUtilInstance.dpToPx(10), 0);
        Spacing spacing = new Spacing(padding, 0, lineOfSeparate);
        if (recyclerDecorated.getItemDecorationCount() == 0) recyclerDecorated.addItemDecoration(new SpacingItemDecoration(spacing));
        RecyclerView recyclerWithAdapter = (RecyclerView) this.getCachedView(R.id.rvLayoutTemplate);
        LayoutListAdapter adapter = this.getLayoutAdapter();
        recyclerWithAdapter.setAdapter(adapter);
        this.getLayoutAdapter().setSelectedPosition(0);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void setupListeners() {
        super.setupListeners();
        AspectRatioViewModel vm = this.viewModel;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            vm = null;
        }
        // The fragment is the lifecycle owner, so updates arrive only while it is active and the
        // observer is dropped when it is destroyed.
        vm.getLayoutsLiveData().observe(this, list -> onLayoutsChanged(this, list));
        this.getRatioAdapter().setOnItemClickListener((adapter, itemView, position) -> onRatioItemClick(this, adapter, itemView, position));
        this.getLayoutAdapter().setOnItemClickListener((adapter, itemView, position) -> onLayoutItemClick(this, adapter, itemView, position));
        LayoutSelectionHelper helper = this.getSelectionHelper();
        int photoCount = this.builder.getPhotoCount();
        // Registered after the observer, so whatever the helper publishes for this photo count
        // reaches onLayoutsChanged.
        helper.loadLayouts(photoCount);
    }

    /**
     * Runs the Builder's list callback first and then redraws the template list from the adapter's
     * own data; a null callback skips straight to the redraw.
     */
    public static final void onLayoutsChanged(LayoutPickerFragment fragment, List layouts) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        kotlin.jvm.functions.Function1 callback = fragment.builder.getLayoutsCallback();
        if (callback != null) {
            Intrinsics.checkNotNullExpressionValue(layouts, "it");
            callback.invoke(layouts);
        }
        fragment.getLayoutAdapter().notifyDataSetChanged();
    }

    /**
     * Example: tapping the third ratio gives position 2, the adapter marks item 2 selected, and
     * the ratio callback receives getAspectRatios().get(2).
     */
    public static final void onRatioItemClick(LayoutPickerFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(adapter, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
        // With the flag off the tap is dropped entirely, so neither the selection nor the callback
        // changes.
        if (!FeatureFlags.INSTANCE.isEnabled()) {
            return;
        }
        fragment.getRatioAdapter().setSelectedPosition(position);
        AspectRatioViewModel vm = fragment.viewModel;
        AspectRatioViewModel current = null;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            vm = null;
        }
        // The listener is non-null only after setupPresenter has registered the Builder; otherwise
        // only the highlight moves.
        Builder listener = vm.getLayoutListener();
        if (listener != null) {
            kotlin.jvm.functions.Function1 callback = listener.getRatioCallback();
            if (callback != null) {
                AspectRatioViewModel source = fragment.viewModel;
                if (source == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                } else {
                    current = source;
                }
                AspectRatio aspectRatio = (AspectRatio) current.getAspectRatios().get(position);
                callback.invoke(aspectRatio);
            }
        }
    }

    /**
     * Clears the selected flag on every Layout of every template group, marks the tapped position
     * in the adapter, then passes the item at that position of vm.getLayouts to the layout
     * callback.
     */
    public static final void onLayoutItemClick(LayoutPickerFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(adapter, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
        if (!FeatureFlags.INSTANCE.isEnabled()) {
            return;
        }
        AspectRatioViewModel vm = fragment.viewModel;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            vm = null;
        }
        List<LayoutListDto.LayoutInfoDto> it = vm.getLayouts();
        // Runs before the new position is set, so any Layout left selected from a previous pick is
        // reset first.
        fragment.clearLayoutSelection(it);
        fragment.getLayoutAdapter().setSelectedPosition(position);
        AspectRatioViewModel helper = fragment.viewModel;
        AspectRatioViewModel current = null;
        if (helper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            helper = null;
        }
        Builder listener = helper.getLayoutListener();
        if (listener != null) {
            kotlin.jvm.functions.Function1 callback = listener.getLayoutCallback();
            if (callback != null) {
                AspectRatioViewModel source = fragment.viewModel;
                if (source == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                } else {
                    current = source;
                }
                LayoutListDto.LayoutInfoDto item = (LayoutListDto.LayoutInfoDto) current.getLayouts().get(position);
                callback.invoke(item);
            }
        }
    }

    /**
     * Visits each group's layout list; empty groups or an empty outer list leave nothing to
     * change.
     */
    public final void clearLayoutSelection(List<LayoutListDto.LayoutInfoDto> layouts) {
        for (LayoutListDto.LayoutInfoDto dto : layouts) {
            List<Layout> layoutList = dto.getLayoutList();
            for (Layout layout : layoutList) {
                layout.setSelected(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system re-created has no builder; the host builds and adds its own picker.
        if (this.builder.fragmentManager == null) getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the hierarchy being destroyed; clearing makes the next view's
        // lookups find fresh views instead of returning stale ones.
        this.clearViewCache();
    }

    @Override
    public void showMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Messages go to ErrorLogger and are not shown on screen.
        ErrorLogger.INSTANCE.log(message);
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void showToast(String message) {
        // Only logged; no toast is displayed.
        Logs.logInfo(this, message);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so layout managers and adapters are set again and both selections
        // go back to the first item.
        this.setupRatioList();
        this.setupLayoutList();
    }

    /**
     * Returns null when the view is not created yet or the id is absent; nulls are not stored, so
     * the lookup is tried again on the next call, while the setup methods cast and use the result
     * without a null check.
     */
    public View getCachedView(int viewId) {
        View cachedView = viewCache.get(viewId);
        if (cachedView == null) {
            View rootView = getView();
            if (rootView != null) {
                cachedView = rootView.findViewById(viewId);
            }
            if (cachedView != null) {
                viewCache.put(viewId, cachedView);
            }
        }

        return cachedView;
    }
}
