/*
 * Shows a four-column grid of fonts and reports the one the user picks. A lazily built
 * FontListPresenter is attached in initViewModel and supplies the FontViewModel whose font list
 * backs the lazily built FontAdapter, so initViewModel has to run before the adapter is first
 * requested. bindListeners redraws the grid whenever the view model's font LiveData emits, sends
 * item clicks to the presenter and starts the first load; the status view's reload action repeats
 * that load. The presenter calls back through the FontPickerView methods, and onFontPicked passes
 * the chosen font on to a parent CustomTextFragment.
 */
package app.fontpicker;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.viewmodel2.FontViewModel;
import app.media.DialogUtil;
import app.media.FeatureFlags;
import app.sticker.list.FontListPresenter;

import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.kuxin.pintushouzhang.R;
import com.evrovex.puzzle.model.Font;

import status.StatusView;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adapter.FontAdapter;

import dialog.LoadingDialog;

import base.BaseFragment;

import util.DensityUtil;
import app.util.ErrorLogger;

import com.chad.library.adapter.base.BaseQuickAdapter;

import picker.FontPickerView;

public final class FontListFragment extends BaseFragment implements FontPickerView {

    /**
     * Created on the first getFontPresenter call; the presenter receives this fragment when it is
     * built and again through attach in initViewModel.
     */
    public final Lazy<FontListPresenter> fontPresenter = LazyKt.lazy(new PresenterInitializer());
    /**
     * Built on the first getFontAdapter call from the view model's font list, so viewModel must
     * already be set by initViewModel when that first call happens.
     */
    public final Lazy<FontAdapter> fontAdapter = LazyKt.lazy(new AdapterInitializer());
    /**
     * Holds the dialog from the latest showLoadingDialog call; it stays null until one is shown,
     * which is why dismissLoadingDialog checks it.
     */
    public LoadingDialog loadingDialog;
    public FontViewModel viewModel;
    public StatusView statusView;
    /**
     * Maps view ids to views found by getViewById; onDestroyView empties it so views from a
     * destroyed layout are not handed out again.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_font_list;
    }

    public static final void onFontsChanged(FontListFragment fragment, List<Font> fonts) {
        // The fonts argument is not read; the adapter is only told to redraw from its own item
        // list.
        fragment.getFontAdapter().notifyDataSetChanged();
    }

    public static final void onFontItemClicked(FontListFragment fragment, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // While the feature flag is off, taps are ignored: the selection does not change and
        // nothing reaches the presenter.
        if (!FeatureFlags.INSTANCE.isEnabled()) return;

        Font font = fragment.getFontAdapter().getItems().get(position);
        // The tapped row is highlighted before the presenter is asked to apply the font.
        fragment.getFontAdapter().setSelectedPosition(position);
        fragment.getFontPresenter().selectFont(font);
    }

    @Override
    public void showLoading() {
        statusView.showLoading();
    }

    @Override
    public void showError(Exception e) {
        statusView.showError();
    }

    @Override
    public void showToast(String message) {
        ErrorLogger.INSTANCE.log(message);
    }

    @Override
    public void showEmpty() {
        statusView.showEmpty();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void bindListeners() {

        // The fragment is the lifecycle owner, so LiveData stops delivering updates once the
        // fragment is destroyed.
        viewModel.getFontsLiveData().observe(this, fonts -> onFontsChanged(this, fonts));

        getFontAdapter().setOnItemClickListener((adapter, view, position) -> onFontItemClicked(this, adapter, view, position));

        // The load starts last, so the observer and click listener are already in place when
        // results arrive.
        getFontPresenter().load();
    }

    @Override
    public void hideLoading() {
        statusView.showContent();
    }

    @Override
    public void initViewModel() {
        getFontPresenter().attach(this);
        // attach runs first, so the presenter is bound to this view before its list model is read.
        viewModel = getFontPresenter().getListModel();
    }

    @Override
    public void initViews() {

        setupStatusView();
        setupRecyclerView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Position -1 clears the highlighted item each time the fragment is paused.
        getFontAdapter().setSelectedPosition(-1);
    }

    // Looks a view up in the fragment's layout once and caches it
    public View getViewById(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(viewId);
                // Missing ids are not cached, and a null root view skips the search, so a later
                // call tries again.
                if (view != null) viewCache.put(viewId, view);
            }
        }
        return view;
    }

    public final FontAdapter getFontAdapter() {
        return fontAdapter.getValue();
    }

    public final FontListPresenter getFontPresenter() {
        return fontPresenter.getValue();
    }

    @Override
    public void showLoadingDialog(String title) {
        loadingDialog = DialogUtil.INSTANCE.showLoadingDialog(requireContext(), title);
    }

    /**
     * Lays out rvFontList as a vertical grid of four columns with 7dp and 9dp gaps between items
     * and 10dp at the left, right and bottom edges but none on top. It then attaches the adapter,
     * so initViewModel must have run first.
     */
    public final void setupRecyclerView() {

        ((RecyclerView) getViewById(R.id.rvFontList)).setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));

        ((RecyclerView) getViewById(R.id.rvFontList)).addItemDecoration(new SpacingItemDecoration(new Spacing(DensityUtil.INSTANCE.dpToPx(7), DensityUtil.INSTANCE.dpToPx(9), new Rect(DensityUtil.INSTANCE.dpToPx(10), 0, DensityUtil.INSTANCE.dpToPx(10), DensityUtil.INSTANCE.dpToPx(10)))));

        ((RecyclerView) getViewById(R.id.rvFontList)).setAdapter(getFontAdapter());
    }

    public final void setupStatusView() {

        // The status view is attached over rvFontList and switches between the loading, error,
        // empty and content states that the presenter callbacks request.
        statusView = StatusView.Companion.attach(this, R.id.rvFontList);
        statusView.setOnReloadListener(new ReloadListener());
    }

    public void notifyParentFontSelected(Font font) {
        Fragment parent = getParentFragment();
        // With any other parent, or none, the picked font is not passed on.
        CustomTextFragment textFragment = (parent instanceof CustomTextFragment) ? (CustomTextFragment) parent : null;

        if (textFragment != null) textFragment.notifyFontChanged(font);
    }

    // Selects the font whose file has the given file's name, or clears the selection if none matches
    public final void selectFontFile(File fontFile) {

        if (!isAdded()) return;

        int position = 0;

        ((RecyclerView) getViewById(R.id.rvFontList)).scrollToPosition(0);

        // A null file leaves the current selection unchanged; only the scroll to the top happens.
        if (fontFile != null) {

            Iterator<Font> iterator = getFontAdapter().getItems().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    // When no item matches, position is -1, which clears the selection.
                    position = -1;
                    break;
                } else {
                    Font font = iterator.next();

                    // Only file names are compared, so fonts with the same name in different
                    // folders all match, and the first one in the list wins.
                    File itemFile = font.getFontFile(requireContext());

                    // Example: for items whose files are a.ttf, b.ttf and c.ttf and a fontFile
                    // named b.ttf, the loop breaks after one increment and selects position 1.
                    if (itemFile.getName().equals(fontFile.getName())) {
                        break;
                    }
                    position++;
                }
            }
            getFontAdapter().setSelectedPosition(position);
        }
    }

    @Override
    public void onFontPicked(Font font) {
        notifyParentFontSelected(font);
    }

    private class ReloadListener extends Lambda<Unit> implements Function0<Unit> {

        ReloadListener() {
            super(0);
        }

        private void reload() {
            fontPresenterOf(FontListFragment.this).load();
        }

        @Override
        public Unit invoke() {
            reload();
            return Unit.INSTANCE;
        }
    }

    private class PresenterInitializer extends Lambda<FontListPresenter> implements Function0<FontListPresenter> {

        PresenterInitializer() {
            super(0);
        }

        @Override
        public final FontListPresenter invoke() {
            return new FontListPresenter(FontListFragment.this);
        }
    }

    private class AdapterInitializer extends Lambda<FontAdapter> implements Function0<FontAdapter> {

        AdapterInitializer() {
            super(0);
        }

        @Override
        public final FontAdapter invoke() {
            // listModelOf reads the viewModel field at the moment the adapter is first built.
            FontViewModel fontViewModel = listModelOf(FontListFragment.this);
            List<Font> fonts = fontViewModel.getFonts();
            return new FontAdapter(R.layout.rv_item_font, fonts);
        }
    }

    public static final class Factory {

        public Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        final public FontListFragment create() {
            return new FontListFragment();
        }
    }

    /**
     * Shared instance built through the marker constructor, which only delegates to the
     * no-argument one.
     */
    public static final Factory FACTORY = new Factory(null);

    public static final FontListPresenter fontPresenterOf(FontListFragment fontListFragment) {
        return fontListFragment.getFontPresenter();
    }

    public static final FontViewModel listModelOf(FontListFragment fontListFragment) {
        return fontListFragment.viewModel;
    }
}
