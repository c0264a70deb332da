/*
 * Shows the texture backgrounds as a five-column grid inside the background sheet. setupPresenter
 * stores the presenter's view model. The grid adapter and the click handler both read its
 * background list, and setupListeners observes that list and starts the load. A tap marks the cell
 * and asks the presenter to download that background. The TextureListView methods drive the UI:
 * the status view shows loading or error, onWarning and onFinish open and close a loading dialog,
 * and a ready background goes to the parent BackgroundSheetFragment.
 */
package app.sheet;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.kuxin.pintushouzhang.R;
import com.evrovex.puzzle.model.Background;

import app.editor.viewmodel2.BackgroundViewModel;
import app.media.DialogUtil;
import app.media.FeatureFlags;
import app.sticker.list.TextureListPresenter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import status.StatusView;

import adapter.TextureAdapter;

import dialog.LoadingDialog;

import base.BaseFragment;

import util.DensityUtil;
import app.util.ErrorLogger;

import app.view.TextureListView;

public final class TextureSheetFragment extends BaseFragment implements TextureListView {

    /**
     * Views keyed by resource id, filled by findCachedView and emptied in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public BackgroundViewModel viewModel;

    /**
     * The dialog last opened by onWarning. onFinish dismisses it when one exists.
     */
    public LoadingDialog dialog;

    /**
     * Created in initViews over rvTextureList. The lifecycle and presenter callbacks then switch
     * it between loading, error, reset and hidden.
     */
    public StatusView statusView;

    /**
     * A public no-argument constructor lets the system re-create this fragment.
     */
    public TextureSheetFragment() {
        this.presenter = LazyKt.lazy(new Function0<TextureListPresenter>() {
            @Override
            public final TextureListPresenter invoke() {
                return new TextureListPresenter(TextureSheetFragment.this);
            }
        });
        this.textureAdapter = LazyKt.lazy(new Function0<TextureAdapter>() {
            @Override
            public final TextureAdapter invoke() {
                BackgroundViewModel viewModel = TextureSheetFragment.this.viewModel;
                // The adapter keeps this list. onTexturesChanged only calls notifyDataSetChanged,
                // so new items appear only while getBackgrounds() returns this same list instance.
                List<Background> list  = viewModel.getBackgrounds();
                return new TextureAdapter(R.layout.rv_item_bottom_sheet_texture, list);
            }
        });
    }

    public final TextureAdapter getTextureAdapter() {
        Lazy lazy  = this.textureAdapter;
        return (TextureAdapter) lazy.getValue();
    }

    public final TextureListPresenter getPresenter() {
        Lazy lazy  = this.presenter;
        return (TextureListPresenter) lazy.getValue();
    }

    @Override // base.BaseFragment
    public int getLayoutId() {
        return R.layout.fragment_bottom_sheet_texture_list;
    }

    @Override // base.BaseFragment
    public void setupListeners() {
        // The observer and click listener are registered before loadBackgroundList is started.
        viewModel.getBackgroundsLiveData().observe(this, list -> onTexturesChanged(this, list));
        getTextureAdapter().setOnItemClickListener((adapter, view, position) -> onTextureClick(this, adapter, view, position));
        getPresenter().loadBackgroundList();
    }

    @Override // base.BaseFragment
    public void setupPresenter() {
        getPresenter().attachView(this);
        viewModel = getPresenter().getViewModel();
    }

    @Override // base.BaseFragment
    public void initViews() {
        setupStatusView();
        setupRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the status view returns to loading each time the fragment
        // becomes visible.
        statusView.showLoading();
    }

    @Override
    public void onReset() {
        statusView.reset();
    }

    @Override
    public void onError(Exception e) {
        statusView.showError();
    }

    @Override
    public void onStop() {
        super.onStop();
        statusView.hide();
    }

    @Override
    public void onBackgroundReady(Background background) {
        // Forwards the background only when getParentFragment() is a BackgroundSheetFragment; otherwise it is
        // dropped.
        Fragment parentFragment = this.getParentFragment();
        BackgroundSheetFragment backgroundSheetFragment = parentFragment instanceof BackgroundSheetFragment ? ((BackgroundSheetFragment)parentFragment) : null;
        if(backgroundSheetFragment != null) {
            backgroundSheetFragment.onBackgroundSelected(background);
        }
    }

    @Override
    public void onMessage(String message) {
        ErrorLogger.INSTANCE.log(message);
    }

    @Override
    public void onWarning(String warning) {
        dialog = DialogUtil.INSTANCE.showLoadingDialog(requireContext(), warning);
    }

    @Override
    public void onFinish() {
        LoadingDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void setupStatusView() {
        statusView = StatusView.Companion.attach(this, R.id.rvTextureList);
    }

    public final void setupRecyclerView() {
        RecyclerView textureList = (RecyclerView)this.findCachedView(R.id.rvTextureList);
        // With five columns, position 4 is the last cell of the first row and position 5 starts
        // the second.
        textureList.setLayoutManager(new GridLayoutManager(this.getContext(), 5, RecyclerView.VERTICAL, false));
        textureList.setAdapter(getTextureAdapter());
        // Adds 8 dp horizontal and 9 dp vertical spacing between cells, and 10 dp left and right
        // and 12 dp top and bottom at the grid edges.
        textureList.addItemDecoration(
                new SpacingItemDecoration(
                        new Spacing(DensityUtil.INSTANCE.dpToPx(8), DensityUtil.INSTANCE.dpToPx(9), new Rect(DensityUtil.INSTANCE.dpToPx(10), DensityUtil.INSTANCE.dpToPx(12), DensityUtil.INSTANCE.dpToPx(10), DensityUtil.INSTANCE.dpToPx(12)))));
    }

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
        this.viewCache.clear();
    }

    /**
     * BackgroundSheetFragment creates its texture page through this factory.
     */
    public static final Factory Companion = new Factory();

    public static final class Factory {

        public Factory() {
        }

        public final TextureSheetFragment newInstance() {
            return new TextureSheetFragment();
        }
    }

    public final void clearSelection() {
        // getTextureAdapter builds the adapter on first use, and that reads viewModel; isAdded()
        // decides whether it is touched at all.
        if (this.isAdded()) {
            this.getTextureAdapter().setSelectedPosition(-1);
        }
    }

    public final Lazy presenter;
    public final Lazy textureAdapter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * The emitted list is ignored. The adapter redraws from the list it already holds.
     */
    public static final void onTexturesChanged(TextureSheetFragment fragment, List backgrounds) {
        fragment.getTextureAdapter().notifyDataSetChanged();
    }

    /**
     * When FeatureFlags.INSTANCE.isEnabled() is false, the tap is ignored. Otherwise the same
     * position indexes the view model's list, so the tapped cell and the downloaded background
     * match.
     */
    public static final void onTextureClick(TextureSheetFragment fragment, com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        if (FeatureFlags.INSTANCE.isEnabled()) {
            ((TextureAdapter) adapter).setSelectedPosition(position);

            fragment.getPresenter().downloadBackground((Background)fragment.viewModel.getBackgrounds().get(position));
        }
    }
}
