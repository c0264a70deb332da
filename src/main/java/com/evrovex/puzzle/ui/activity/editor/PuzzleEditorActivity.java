/*
 * Runs the puzzle and photo editor screen around one PuzzleEditorView, whose tool mode comes from
 * the launching Intent and decides the tabs, fragments and starting content. initData attaches the
 * presenter, takes its view model and parses the Intent; initViews then builds the fragments and
 * bottom tabs and starts the editor for that mode, so it depends on viewModel already being set.
 * Tab changes, editor widget events and fragment callbacks all end in calls on the editor view,
 * and they show or hide the panels and bottom sheets as they go. Flutter pages opened on cached
 * engines report a chosen template, sticker brand or filter back through a method channel handled
 * by onMethodCall. Launcher writes the Intent extras that parseIntent, initViews and the
 * material-id getters read back.
 */
package com.evrovex.puzzle.ui.activity.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorFix;
import com.gyf.immersionbar.ImmersionBar;
import com.kuxin.pintushouzhang.R;
import com.evrovex.App;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;
import com.evrovex.puzzle.model.Background;
import com.evrovex.puzzle.model.ColorModel;
import com.evrovex.puzzle.model.Filter;
import com.evrovex.puzzle.model.Font;
import com.evrovex.puzzle.model.Sticker;
import com.evrovex.puzzle.model.editor.AspectRatio;
import com.evrovex.puzzle.model.editor.Layout;
import com.evrovex.puzzle.model.editor.ImageWidgetModel;
import com.evrovex.puzzle.model.editor.TemplateModel;
import com.evrovex.puzzle.model.editor.TextWidgetModel;
import com.evrovex.puzzle.ui.activity.PreviewSavedImageActivity;
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;
import com.evrovex.puzzle.widget.ui.EditPanelToolbar;
import com.evrovex.puzzle.widget.ui.MovieLinesHeightBar;
import com.evrovex.puzzle.widget.ui.PhotoFilterBar;
import com.warkiz.widget.IndicatorSeekBar;

import a6.SimpleTextWatcher;
import app.puzzle.presenter.PuzzleEditPresenter;
import app.editor.tabs.EditorTabsViewModel;
import app.widget.InteractiveWidget;
import puzzle.widget.PhotoImageView;
import puzzle.widget.PuzzleImageView;
import puzzle.widget.CollageCellView;
import puzzle.widget.StickerView;
import puzzle.widget.TextWidgetView;
import puzzle.widget.ViewEventListener;
import n8.GuideStore;
import base.BaseActivity;
import app.ui.bottom.AspectRatioFragment;
import app.ui.bottom.FilterFragment;
import app.ui.bottom.TemplateFragment;
import app.ui.base.BaseView;
import app.puzzle.picker.BackgroundFragment;
import editor.EditorDefaults;
import borders.BorderFragment;
import app.media.ArgumentsHelper;
import app.media.DialogUtil;
import app.media.KeyboardHelper;
import media.PhotoPicker;
import app.media.ShapeHelper;
import app.layout.LayoutPickerFragment;
import util.ColorHelper;
import util.DensityUtil;
import util.EditTextUtil;
import util.ResourceUtils;
import app.sheet.BackgroundSheetFragment;
import u6.ColorPickerFragment;
import ui.sticker.StickerSheetFragment;
import app.fontpicker.CustomTextFragment;
import mvp.PuzzleEditView;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the filter, template, color picker and aspect ratio fragments,
 * as the presenter's view, and as the Flutter method channel handler, so most public methods here
 * are entered from outside this class.
 */
public final class PuzzleEditorActivity extends BaseActivity implements FilterFragment.Callback, TemplateFragment.Callback,
        ColorPickerFragment.Callback, AspectRatioFragment.Callback, PuzzleEditView, MethodChannel.MethodCallHandler {

    /**
     * Stateless entry point used by other screens and by this activity itself to start a new
     * editor; the null argument goes to the constructor that just delegates to the no-arg one.
     */
    public static final Launcher LAUNCHER = new Launcher(null);
    /**
     * Assigned in setupFragments and then used without null checks by tab changes, widget events
     * and onMethodCall, so those paths rely on setupFragments having run.
     */
    public StickerSheetFragment stickerFragment;
    public CustomTextFragment customTextFragment;
    public BackgroundSheetFragment bottomSheetBackgroundFragment;
    public BackgroundFragment backgroundFragment;
    /**
     * Built only in layout puzzle mode; in every other mode this stays null.
     */
    public LayoutPickerFragment layoutFragment;
    /**
     * Built only in layout puzzle, long stitch and movie lines modes; null otherwise.
     */
    public BorderFragment borderFragment;
    public FilterFragment filterFragment;
    public TemplateFragment templateFragment;
    public ColorPickerFragment colorPickerFragment;
    /**
     * Built only in long stitch mode; null otherwise.
     */
    public AspectRatioFragment aspectRatioFragment;
    /**
     * Taken from the presenter in initData; parseIntent fills it with the mode, photo list, count
     * and label that the later setup code reads.
     */
    public EditorTabsViewModel viewModel;
    /**
     * Holds the dialog from the latest showLoading so dismissLoading can close it; null until
     * showLoading is first called.
     */
    public dialog.LoadingDialog loadingDialog;
    /**
     * Controls the color picker sheet; it is null until setupFragments, which is why
     * hideColorPicker and showColorPicker check it first.
     */
    public BottomSheetBehaviorFix<ViewGroup> bottomSheetBehavior;
    /**
     * Visible window height seen on the first layout pass, used by adjustForKeyboard as the height
     * with no keyboard; 0 means no height has been recorded yet.
     */
    public int windowHeight;
    /**
     * Id-to-view cache filled by findViewCached and kept for the life of this activity instance.
     */
    public Map<Integer, View> viewCache;
    /**
     * Kotlin Lazy holder for the presenter; the constructor only creates the holder, so no
     * presenter exists until getPresenter is first called.
     */
    public final Lazy presenter$delegate;

    public PuzzleEditorActivity() {
        viewCache = new LinkedHashMap<>();
        // Factory run by the Lazy on first access; it creates the presenter with this activity as
        // its view, and the arity 0 passed to Lambda matches Function0.
        final class PresenterFactory extends Lambda<PuzzleEditPresenter> implements Function0<PuzzleEditPresenter> {
            public PresenterFactory() {
                super(0);
            }

            @Override
            public final PuzzleEditPresenter invoke() {
                return new PuzzleEditPresenter(PuzzleEditorActivity.this);
            }
        }
        presenter$delegate = LazyKt.lazy(new PresenterFactory());
    }

    /**
     * Handles the add-sticker button: the seek bar is set before the sheet opens so it shows the
     * selected sticker's alpha, or full opacity 1.0 when no sticker is selected.
     */
    private void onStickerAlphaClick(View view) {
        StickerView stickerView = ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).getCurrentSelectedStickerView();
        float alpha = stickerView != null ? stickerView.getStickerAlpha() : 1.0F;
        stickerFragment.setSeekProgress(alpha);
        stickerFragment.updateSheetState(true);
    }

    // Shows the text input panel above the soft keyboard while the visible window height shrinks.
    private void adjustForKeyboard() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        int initialHeight = windowHeight;
        // The first call only records the baseline. Example: baseline 2000 px, the keyboard opens
        // and the visible frame shrinks to 1200, so the panel is shown with 800 px bottom padding,
        // lifting it above the keyboard; when the frame is back at 2000 the panel is hidden and
        // its padding reset to 0. The baseline is never re-measured after that first call.
        if (initialHeight == 0) {
            windowHeight = height;
        } else if (initialHeight != height) {
            findViewCached(R.id.rlTextInput).setVisibility(View.VISIBLE);
            findViewCached(R.id.rlTextInput).setPadding(0, 0, 0, initialHeight - height);
        } else {
            findViewCached(R.id.rlTextInput).setVisibility(View.GONE);
            findViewCached(R.id.rlTextInput).setPadding(0, 0, 0, 0);
        }
    }

    private void onUserGuideClick(View view) {
        // Fades the guide overlay from opaque to transparent over 500 ms; only when the animation
        // stops is it set to GONE, so it leaves the layout and stops receiving touches from then
        // on.
        com.github.florent37.viewanimator.ViewAnimator.animate(findViewCached(R.id.layoutUserGuide))
                .onStop(() -> findViewCached(R.id.layoutUserGuide).setVisibility(View.GONE))
                .alpha(1.0F, 0.0F)
                .duration(500L)
                .start();
    }

    private void selectStickerTab() {
        // Tabs are addressed by their localized title, the same strings onTabChanged compares
        // against; initViews posts this with a delay for one photo edit case.
        BottomNavigationBar bar = (BottomNavigationBar) findViewCached(R.id.bottomNavigationBar);
        String title = getString(R.string.sticker);
        bar.selectTabByTitle(title);
    }

    public final void hideColorPicker() {
        // Before setupFragments assigns the behavior this call does nothing; afterwards it hides
        // the color picker sheet.
        BottomSheetBehavior behavior = bottomSheetBehavior;
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void onRequestStart() {
        // Uses the shared default behavior that BaseView supplies through DefaultImpls; the other
        // BaseView callbacks below follow the same pattern.
        BaseView.DefaultImpls.onRequestStart(this);
    }

    public final void hideFilterBar() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout; the filter list is then
        // scrolled with an empty id.
        findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
        filterFragment.scrollToFilter("");
    }

    public final void hideKeyboard() {
        KeyboardHelper.hideKeyboard(this);
    }

    public final void parseIntent() {
        // The mode defaults to the photo edit tool when the Intent carries no KEY_FUNC_TYPE.
        viewModel.setLayoutMode(getIntent().getIntExtra("KEY_FUNC_TYPE", EditorDefaults.ToolIds.Companion.getPhotoEditTool()));
        // Paths are appended to the view model's list rather than swapped in, so anything already
        // there stays first; a missing extra adds nothing.
        ArrayList<String> editPhotos = viewModel.getList();
        ArrayList<String> photoPaths = getIntent().getStringArrayListExtra("KEY_PHOTO_PATHS");
        List<String> paths;
        if (photoPaths == null) {
            paths = new ArrayList<>();
        } else {
            paths = CollectionsKt.toList(photoPaths);
        }
        editPhotos.addAll(paths);
        // A missing count defaults to 0 and a missing label to an empty string; both are later
        // passed on unchanged to new editor launches and the preview screen.
        viewModel.setCount(getIntent().getIntExtra("KEY_MAX_PHOTO_COUNT", 0));
        String arguments = getIntent().getStringExtra("KEY_ARGUMENTS");
        viewModel.setLabel(arguments == null ? "" : arguments);
    }

    public final void hideCatButtons() {
        // Starts with the text and background buttons hidden; onTabChanged shows them only on the
        // text and background tabs.
        findViewCached(R.id.addText).setVisibility(View.GONE);
        findViewCached(R.id.addBackground).setVisibility(View.GONE);
    }

    public final void setupBottomNavigation() {
        // Each mode gets its own tab set and opening tab: photo edit uses the simple tabs opened
        // on template, layout puzzle the full tabs on layout, template the basic tabs on template,
        // long stitch the ratio tabs on ratio, and movie lines the border tabs on border. Any
        // other mode value leaves the bar with no tabs set.
        int funcType = viewModel.getLayoutMode();
        EditorDefaults.ToolIds.ToolIdsCompanion funcTypes = EditorDefaults.ToolIds.Companion;
        if (funcType == funcTypes.getPhotoEditTool()) {
            // All five listener classes in this method behave alike: they ignore the index and
            // pass the tab to onTabChanged.
            final class PhotoEditTabListener extends Lambda implements Function2 {
                public PhotoEditTabListener() {
                    super(2);
                }

                public final void run(BottomNavigationBar.Tab tab, int index) {
                    onTabChanged(tab);
                }

                @Override
                public Object invoke(Object tab, Object index) {
                    run((BottomNavigationBar.Tab) tab, ((Number) index).intValue());
                    return Unit.INSTANCE;
                }
            }
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).setTabs(viewModel.getSimpleTabs(), new PhotoEditTabListener());
            String title = getString(R.string.template);
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).selectTabByTitle(title);
        } else if (funcType == funcTypes.getLayoutPuzzleTool()) {
            final class LayoutTabListener extends Lambda implements Function2 {
                public LayoutTabListener() {
                    super(2);
                }

                public final void run(BottomNavigationBar.Tab tab, int index) {
                    onTabChanged(tab);
                }

                @Override
                public Object invoke(Object tab, Object index) {
                    run((BottomNavigationBar.Tab) tab, ((Number) index).intValue());
                    return Unit.INSTANCE;
                }
            }
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).setTabs(viewModel.getFullTabs(), new LayoutTabListener());
            String title = getString(R.string.layout);
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).selectTabByTitle(title);
        } else if (funcType == funcTypes.getTemplateTool()) {
            final class TemplateTabListener extends Lambda implements Function2 {
                public TemplateTabListener() {
                    super(2);
                }

                public final void run(BottomNavigationBar.Tab tab, int index) {
                    onTabChanged(tab);
                }

                @Override
                public Object invoke(Object tab, Object index) {
                    run((BottomNavigationBar.Tab) tab, ((Number) index).intValue());
                    return Unit.INSTANCE;
                }
            }
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).setTabs(viewModel.getBasicTabs(), new TemplateTabListener());
            String title = getString(R.string.template);
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).selectTabByTitle(title);
        } else if (funcType == funcTypes.getLongStitchTool()) {
            final class LongStitchTabListener extends Lambda implements Function2 {
                public LongStitchTabListener() {
                    super(2);
                }

                public final void run(BottomNavigationBar.Tab tab, int index) {
                    onTabChanged(tab);
                }

                @Override
                public Object invoke(Object tab, Object index) {
                    run((BottomNavigationBar.Tab) tab, ((Number) index).intValue());
                    return Unit.INSTANCE;
                }
            }
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).setTabs(viewModel.getRatioTabs(), new LongStitchTabListener());
            String title = getString(R.string.ratio);
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).selectTabByTitle(title);
        } else if (funcType == funcTypes.getMovieLinesTool()) {
            final class MovieLinesTabListener extends Lambda implements Function2 {
                public MovieLinesTabListener() {
                    super(2);
                }

                public final void run(BottomNavigationBar.Tab tab, int index) {
                    onTabChanged(tab);
                }

                @Override
                public Object invoke(Object tab, Object index) {
                    run((BottomNavigationBar.Tab) tab, ((Number) index).intValue());
                    return Unit.INSTANCE;
                }
            }
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).setTabs(viewModel.getBorderTabs(), new MovieLinesTabListener());
            String title = getString(R.string.border);
            ((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).selectTabByTitle(title);
        }
    }

    @Override
    public void onError(Exception error) {
        BaseView.DefaultImpls.onError(this, error);
    }

    @Override
    public void onTemplateSelected(TemplateModel template) {
        // In template mode the picked template is stored and replaces the current one in this same
        // screen.
        if (viewModel.getLayoutMode() == EditorDefaults.ToolIds.Companion.getTemplateTool()) {
            viewModel.setTemplate(template);
            onTemplateChanged(template);
        } else {
            // In any other mode a new editor is started in template mode with the same photos and
            // count; this screen is not finished and stays behind it.
            LAUNCHER.openTemplatePuzzle(this, viewModel.getList(), template.getId(), viewModel.getCount(),
                    ArgumentsHelper.INSTANCE.templateArguments(template.getId()));
        }
    }

    @Override
    public void onToast(String message) {
        BaseView.DefaultImpls.onToast(this, message);
    }

    public final void setupImmersionBar() {
        // The status-bar placeholder view is handed to the library as the title bar so it can be
        // offset for the status bar; dark status icons and the navigation bar color take effect
        // when init runs.
        ImmersionBar immersionBar = ImmersionBar.with(this, false);
        immersionBar.titleBar(findViewCached(R.id.viewStatusBar));
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarColor(R.color.navigationBar);
        immersionBar.init();
    }

    @Override
    public void onColorSelected(int color) {
        // The target is decided by the selected tab title: on the background tab the picked color
        // fills the canvas background, on any other tab it colors the selected text. The int color
        // is turned into a color string before it is wrapped in ColorModel.
        if (Intrinsics.areEqual(((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).getSelectedTab().getTitle(),
                getString(R.string.background))) {
            ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).applyBackgroundColor(new ColorModel(ResourceUtils.toColorString(color)));
        } else {
            ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextColor(new ColorModel(ResourceUtils.toColorString(color)));
        }
    }

    public final void setupBackgroundDrawables() {
        View textInput = findViewCached(R.id.llTextInput);
        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable reads the eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so the first four give 20 dp rounding to the top corners
        // only and the bottom corners stay square.
        float[] radii = new float[8];
        DensityUtil densityUtil = DensityUtil.INSTANCE;
        radii[0] = densityUtil.dpToPxF(20);
        radii[1] = densityUtil.dpToPxF(20);
        radii[2] = densityUtil.dpToPxF(20);
        radii[3] = densityUtil.dpToPxF(20);
        radii[4] = 0.0F;
        radii[5] = 0.0F;
        radii[6] = 0.0F;
        radii[7] = 0.0F;
        drawable.setCornerRadii(radii);
        ColorHelper colorHelper = ColorHelper.INSTANCE;
        drawable.setColor(colorHelper.getColor(this, R.color.white));
        textInput.setBackground(drawable);
        // The edit field gets a 10 dp rounded rectangle in the editTextBg color.
        findViewCached(R.id.editText).setBackground(
                ShapeHelper.INSTANCE.roundRect(colorHelper.getColor(this, R.color.editTextBg), densityUtil.dpToPxF(10)));
    }

    public final void setupUserGuide() {
        // Only layout puzzle and long stitch modes have a guide, each under its own key; it is
        // shown once and marked as shown immediately, so later launches in that mode skip it.
        int funcType = viewModel.getLayoutMode();
        EditorDefaults.ToolIds.ToolIdsCompanion funcTypes = EditorDefaults.ToolIds.Companion;
        String guideKey;
        if (funcType == funcTypes.getLayoutPuzzleTool()) {
            guideKey = "layout_puzzle_user_guide";
            if (!GuideStore.isShown(Context.MODE_PRIVATE, "layout_puzzle_user_guide")) {
                findViewCached(R.id.layoutUserGuide).setVisibility(View.VISIBLE);
                GuideStore.markShown(guideKey);
            }
        } else if (funcType == funcTypes.getLongStitchTool()) {
            guideKey = "long_photo_stitch_user_guide";
            if (!GuideStore.isShown(Context.MODE_PRIVATE, "long_photo_stitch_user_guide")) {
                findViewCached(R.id.layoutUserGuide).setVisibility(View.VISIBLE);
                GuideStore.markShown(guideKey);
            }
        }
        // The dismiss listener is attached in every mode, even when the overlay was never made
        // visible.
        findViewCached(R.id.layoutUserGuide).setOnClickListener(this::onUserGuideClick);
    }

    @Override
    public void onRequestFinish() {
        BaseView.DefaultImpls.onRequestFinish(this);
    }

    @Override
    public View findViewCached(int id) {
        // Found views are kept for the life of this activity; an id with no view is not cached, so
        // every call for it searches the hierarchy again and returns null.
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    public final boolean isPhotoFilterSelected() {
        // True only when the selected tab's title equals the localized photo filter label;
        // updateSelectionUi uses this to decide whether the filter bar may be shown.
        return Intrinsics.areEqual(((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).getSelectedTab().getTitle(),
                getString(R.string.photo_filter));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_puzzle_editor;
    }

    public final void onTabChanged(BottomNavigationBar.Tab tab) {
        // The tab is stored in the view model before any view changes. Each branch shows one panel
        // container and hides the rest; the template, layout, ratio, border, photo filter and text
        // branches then fall to the final lines that hide the sticker, layout and background
        // buttons, while the sticker and background branches return early with their own button
        // states. A title that matches no branch changes nothing beyond the stored tab.
        viewModel.setSelectedTab(tab);
        String title = tab.getTitle();
        if (Intrinsics.areEqual(title, getString(R.string.template))) {
            findViewCached(R.id.flTemplateContainer).setVisibility(View.VISIBLE);
            findViewCached(R.id.flAspectRatioContainer).setVisibility(View.GONE);
            findViewCached(R.id.flLayoutContainer).setVisibility(View.GONE);
            findViewCached(R.id.flBorderContainer).setVisibility(View.GONE);
            findViewCached(R.id.flFilterContainer).setVisibility(View.GONE);
            findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
            findViewCached(R.id.flBackgroundContainer).setVisibility(View.GONE);
            findViewCached(R.id.addText).setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(title, getString(R.string.layout))) {
            findViewCached(R.id.flTemplateContainer).setVisibility(View.GONE);
            findViewCached(R.id.flAspectRatioContainer).setVisibility(View.GONE);
            findViewCached(R.id.flLayoutContainer).setVisibility(View.VISIBLE);
            findViewCached(R.id.flBorderContainer).setVisibility(View.GONE);
            findViewCached(R.id.flFilterContainer).setVisibility(View.GONE);
            findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
            findViewCached(R.id.flBackgroundContainer).setVisibility(View.GONE);
            findViewCached(R.id.addText).setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(title, getString(R.string.ratio))) {
            findViewCached(R.id.flTemplateContainer).setVisibility(View.GONE);
            findViewCached(R.id.flAspectRatioContainer).setVisibility(View.VISIBLE);
            findViewCached(R.id.flLayoutContainer).setVisibility(View.GONE);
            findViewCached(R.id.flBorderContainer).setVisibility(View.GONE);
            findViewCached(R.id.flFilterContainer).setVisibility(View.GONE);
            findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
            findViewCached(R.id.flBackgroundContainer).setVisibility(View.GONE);
            findViewCached(R.id.addText).setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(title, getString(R.string.border))) {
            findViewCached(R.id.flTemplateContainer).setVisibility(View.GONE);
            findViewCached(R.id.flAspectRatioContainer).setVisibility(View.GONE);
            findViewCached(R.id.flLayoutContainer).setVisibility(View.GONE);
            findViewCached(R.id.flBorderContainer).setVisibility(View.VISIBLE);
            findViewCached(R.id.flFilterContainer).setVisibility(View.GONE);
            findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
            findViewCached(R.id.flBackgroundContainer).setVisibility(View.GONE);
            findViewCached(R.id.addText).setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(title, getString(R.string.photo_filter))) {
            findViewCached(R.id.flTemplateContainer).setVisibility(View.GONE);
            findViewCached(R.id.flAspectRatioContainer).setVisibility(View.GONE);
            findViewCached(R.id.flLayoutContainer).setVisibility(View.GONE);
            findViewCached(R.id.flBorderContainer).setVisibility(View.GONE);
            findViewCached(R.id.flFilterContainer).setVisibility(View.VISIBLE);
            // The filter bar is shown only when the image being edited already has a filter; with
            // no current image or no filter it stays INVISIBLE.
            PuzzleImageView currEditImage = ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).getCurrEditImage();
            boolean hasFilter = currEditImage != null && currEditImage.hasFilter();
            PhotoFilterBar filterBar = (PhotoFilterBar) findViewCached(R.id.photoFilterBar);
            if (hasFilter) {
                filterBar.setVisibility(View.VISIBLE);
            } else {
                filterBar.setVisibility(View.INVISIBLE);
            }
            findViewCached(R.id.flBackgroundContainer).setVisibility(View.GONE);
            findViewCached(R.id.addText).setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(title, getString(R.string.text))) {
            findViewCached(R.id.flTemplateContainer).setVisibility(View.GONE);
            findViewCached(R.id.flAspectRatioContainer).setVisibility(View.GONE);
            findViewCached(R.id.flLayoutContainer).setVisibility(View.GONE);
            findViewCached(R.id.flBorderContainer).setVisibility(View.GONE);
            findViewCached(R.id.flFilterContainer).setVisibility(View.GONE);
            findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
            findViewCached(R.id.flBackgroundContainer).setVisibility(View.GONE);
            findViewCached(R.id.addText).setVisibility(View.VISIBLE);
        } else if (Intrinsics.areEqual(title, getString(R.string.sticker))) {
            findViewCached(R.id.flTemplateContainer).setVisibility(View.GONE);
            findViewCached(R.id.flAspectRatioContainer).setVisibility(View.GONE);
            findViewCached(R.id.flLayoutContainer).setVisibility(View.GONE);
            findViewCached(R.id.flBorderContainer).setVisibility(View.GONE);
            findViewCached(R.id.flFilterContainer).setVisibility(View.GONE);
            findViewCached(R.id.flBackgroundContainer).setVisibility(View.GONE);
            findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
            findViewCached(R.id.addText).setVisibility(View.GONE);
            // Only the sticker tab shows the add-sticker button, and it also opens the sticker
            // sheet before returning.
            findViewCached(R.id.addSticker).setVisibility(View.VISIBLE);
            findViewCached(R.id.btnLayout).setVisibility(View.GONE);
            findViewCached(R.id.addBackground).setVisibility(View.GONE);
            stickerFragment.updateSheetState(false);
            return;
        } else {
            if (Intrinsics.areEqual(title, getString(R.string.background))) {
                findViewCached(R.id.flTemplateContainer).setVisibility(View.GONE);
                findViewCached(R.id.flAspectRatioContainer).setVisibility(View.GONE);
                findViewCached(R.id.flLayoutContainer).setVisibility(View.GONE);
                findViewCached(R.id.flBorderContainer).setVisibility(View.GONE);
                findViewCached(R.id.flFilterContainer).setVisibility(View.GONE);
                findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
                findViewCached(R.id.addText).setVisibility(View.GONE);
                findViewCached(R.id.addSticker).setVisibility(View.GONE);
                findViewCached(R.id.btnLayout).setVisibility(View.GONE);
                // Layout puzzle mode shows the inline background panel; every other mode shows the
                // add-background button and opens the background bottom sheet instead.
                if (viewModel.getLayoutMode() == EditorDefaults.ToolIds.Companion.getLayoutPuzzleTool()) {
                    findViewCached(R.id.addBackground).setVisibility(View.GONE);
                    findViewCached(R.id.flBackgroundContainer).setVisibility(View.VISIBLE);
                    return;
                }
                findViewCached(R.id.addBackground).setVisibility(View.VISIBLE);
                findViewCached(R.id.flBackgroundContainer).setVisibility(View.GONE);
                bottomSheetBackgroundFragment.showSheet();
            }
            return;
        }
        // Reached only by the template, layout, ratio, border, photo filter and text branches.
        findViewCached(R.id.addSticker).setVisibility(View.GONE);
        findViewCached(R.id.btnLayout).setVisibility(View.GONE);
        findViewCached(R.id.addBackground).setVisibility(View.GONE);
    }

    /**
     * Builds every panel the mode needs and wires its callbacks to the editor view; it must run
     * after parseIntent, because the mode, photo count and material ids come from the Intent and
     * view model. Fragments added with commit are attached asynchronously, after this method
     * returns.
     */
    public final void setupFragments() {
        // Opens the photo picker with this activity and hands its result to AddPathsCallback; the
        // arguments 0, 9, false and null are passed as they stand.
        final class PickStickerPhotosAction extends Lambda implements Function0 {
            public PickStickerPhotosAction() {
                super(0);
            }

            public final void run() {
                PuzzleEditorActivity activity = PuzzleEditorActivity.this;
                PhotoPicker.INSTANCE.pick(activity, 0, 9, false, null, new AddPathsCallback(activity));
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class OpenStickerEngineAction extends Lambda implements Function0 {
            public OpenStickerEngineAction() {
                super(0);
            }

            public final void run() {
                openStickerEngine();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        // Seek start disables editing on the editor and seek end enables it again, so the pair
        // brackets each drag of the sticker alpha slider; the float value is ignored by both.
        final class StickerSeekEndAction extends Lambda implements Function1 {
            public StickerSeekEndAction() {
                super(1);
            }

            public final void run(float value) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).enableEditing();
            }

            @Override
            public Object invoke(Object value) {
                run(((Number) value).floatValue());
                return Unit.INSTANCE;
            }
        }
        // Applies the slider value straight to the selected sticker's alpha on each change.
        final class StickerAlphaAction extends Lambda implements Function1 {
            public StickerAlphaAction() {
                super(1);
            }

            public final void run(float alpha) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setStickerAlpha(alpha);
            }

            @Override
            public Object invoke(Object alpha) {
                run(((Number) alpha).floatValue());
                return Unit.INSTANCE;
            }
        }
        final class StickerSeekStartAction extends Lambda implements Function1 {
            public StickerSeekStartAction() {
                super(1);
            }

            public final void run(float value) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).disableEditing();
            }

            @Override
            public Object invoke(Object value) {
                run(((Number) value).floatValue());
                return Unit.INSTANCE;
            }
        }
        // A newly added sticker is paired with a slider reset to 1.0, full opacity.
        final class AddStickerAction extends Lambda implements Function1 {
            public AddStickerAction() {
                super(1);
            }

            public final void run(Sticker sticker) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).addSticker(sticker);
                stickerFragment.setSeekProgress(1.0F);
            }

            @Override
            public Object invoke(Object sticker) {
                run((Sticker) sticker);
                return Unit.INSTANCE;
            }
        }
        final class HideStickerSheetAction extends Lambda implements Function0 {
            public HideStickerSheetAction() {
                super(0);
            }

            public final void run() {
                stickerFragment.hideSheet();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        // The default brand comes from the Intent only for material type 1; otherwise an empty id
        // is passed.
        StickerSheetFragment.Builder stickerBuilder = new StickerSheetFragment.Builder()
                .selectDefaultBrand(getMaterialIdForType1())
                .enableBackground()
                .setStickerCallback(new AddStickerAction())
                .setSeekStartCallback(new StickerSeekStartAction())
                .setSeekCallback(new StickerAlphaAction())
                .setSeekEndCallback(new StickerSeekEndAction())
                .setMoreCallback(new OpenStickerEngineAction())
                .setCloseCallback(new HideStickerSheetAction())
                .setAddPhotoCallback(new PickStickerPhotosAction());
        FragmentManager stickerFragmentManager = getSupportFragmentManager();
        LinearLayout stickerBottomSheet = (LinearLayout) findViewCached(R.id.stickerBottomSheet);
        // The returned fragment is kept so later events can open, hide and update the sticker
        // sheet.
        stickerFragment = stickerBuilder.show(stickerFragmentManager, R.id.llStickerFragmentContainer, stickerBottomSheet);

        final class TextOpacityAction extends Lambda implements Function1 {
            public TextOpacityAction() {
                super(1);
            }

            /**
             * The callback value is divided by 100 before it reaches the editor, so 40 becomes an
             * opacity of 0.4.
             */
            public final void run(float opacity) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextOpacity(opacity / 100.0F);
            }

            @Override
            public Object invoke(Object opacity) {
                run(((Number) opacity).floatValue());
                return Unit.INSTANCE;
            }
        }
        final class ResetTextAction extends Lambda implements Function0 {
            public ResetTextAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).resetZoomTextLayout();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class BoldOffAction extends Lambda implements Function0 {
            public BoldOffAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setTextBold(false);
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class BoldOnAction extends Lambda implements Function0 {
            public BoldOnAction() {
                super(0);
            }

            /**
             * Toggles bold: the new state is the inverse of the selected text's current bold flag,
             * and true when no text is selected.
             */
            public final void run() {
                TextWidgetView text = ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).getCurrSelectedZoomTextView();
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setTextBold(text == null || !text.getTextModel().isBold());
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        // Removes the stroke from the selected text only; with no text selected it does nothing.
        final class ClearStrokeAction extends Lambda implements Function0 {
            public ClearStrokeAction() {
                super(0);
            }

            public final void run() {
                TextWidgetView text = ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).getCurrSelectedZoomTextView();
                if (text != null) text.hideStroke();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class StrokeWhiteAction extends Lambda implements Function0 {
            public StrokeWhiteAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setTextStroke(Color.WHITE);
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class StrokeBlackAction extends Lambda implements Function0 {
            public StrokeBlackAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setTextStroke(Color.BLACK);
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class TextHeightAction extends Lambda implements Function1 {
            public TextHeightAction() {
                super(1);
            }

            public final void run(int height) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextHeight(height);
            }

            @Override
            public Object invoke(Object height) {
                run(((Number) height).intValue());
                return Unit.INSTANCE;
            }
        }
        final class TextLetterSpacingAction extends Lambda implements Function1 {
            public TextLetterSpacingAction() {
                super(1);
            }

            public final void run(float spacing) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextLetterSpacing(spacing);
            }

            @Override
            public Object invoke(Object spacing) {
                run(((Number) spacing).floatValue());
                return Unit.INSTANCE;
            }
        }
        final class TextScaleAction extends Lambda implements Function1 {
            public TextScaleAction() {
                super(1);
            }

            public final void run(float scale) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextSize(scale);
            }

            @Override
            public Object invoke(Object scale) {
                run(((Number) scale).floatValue());
                return Unit.INSTANCE;
            }
        }
        // Text edit end and start re-enable and disable editing on the editor, mirroring the
        // sticker slider pair.
        final class TextEditEndAction extends Lambda implements Function0 {
            public TextEditEndAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).enableEditing();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class TextEditStartAction extends Lambda implements Function0 {
            public TextEditStartAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).disableEditing();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class TextColorCallback extends Lambda implements Function1 {
            public TextColorCallback() {
                super(1);
            }

            public final void run(ColorModel color) {
                // The -1 entry opens the custom color picker instead of applying a color
                if (color.getIntColor() == -1) {
                    customTextFragment.dismissSheet();
                    showColorPicker();
                } else {
                    ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextColor(color);
                }
            }

            @Override
            public Object invoke(Object color) {
                run((ColorModel) color);
                return Unit.INSTANCE;
            }
        }
        final class TextFontCallback extends Lambda implements Function1 {
            public TextFontCallback() {
                super(1);
            }

            public final void run(Font font) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextFont(font);
            }

            @Override
            public Object invoke(Object font) {
                run((Font) font);
                return Unit.INSTANCE;
            }
        }
        // Opens the keyboard editor for the selected text through showTextEditor.
        final class ShowTextEditorAction extends Lambda implements Function0 {
            public ShowTextEditorAction() {
                super(0);
            }

            public final void run() {
                showTextEditor();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class ShadowOnAction extends Lambda implements Function0 {
            public ShadowOnAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextShadow();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class ShadowOffAction extends Lambda implements Function0 {
            public ShadowOffAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).clearZoomTextShadow();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class TextAlignmentAction extends Lambda implements Function1 {
            public TextAlignmentAction() {
                super(1);
            }

            public final void run(int alignment) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextAlignment(alignment);
            }

            @Override
            public Object invoke(Object alignment) {
                run(((Number) alignment).intValue());
                return Unit.INSTANCE;
            }
        }
        final class TextArrangementAction extends Lambda implements Function1 {
            public TextArrangementAction() {
                super(1);
            }

            public final void run(int arrangement) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setZoomTextArrangement(arrangement);
            }

            @Override
            public Object invoke(Object arrangement) {
                run(((Number) arrangement).intValue());
                return Unit.INSTANCE;
            }
        }
        // The stroke toggle applies a black stroke, and clearing goes through ClearStrokeAction on
        // the selected text; shadow on and off, alignment, arrangement, letter spacing, height,
        // opacity and font go straight to the editor's zoom-text setters.
        CustomTextFragment.Builder textBuilder = new CustomTextFragment.Builder()
                .setFontCallback(new TextFontCallback())
                .setColorCallback(new TextColorCallback())
                .setEditStartCallback(new TextEditStartAction())
                .setEditEndCallback(new TextEditEndAction())
                .setLetterSpacingCallback(new TextLetterSpacingAction())
                .setHeightCallback(new TextHeightAction())
                .onStrokeToggle(new StrokeBlackAction())
                .setClearStrokeCallback(new ClearStrokeAction())
                .onShadowToggle(new ShadowOnAction())
                .onShadowOff(new ShadowOffAction())
                .onAlignmentChanged(new TextAlignmentAction())
                .onArrangementChanged(new TextArrangementAction())
                .onBoldToggle(new BoldOnAction())
                .setResetCallback(new ResetTextAction())
                .setOpacityCallback(new TextOpacityAction());
        FragmentManager textFragmentManager = getSupportFragmentManager();
        LinearLayout textBottomSheet = (LinearLayout) findViewCached(R.id.textBottomSheet);
        // The returned fragment is kept so widget selection and addText can open, fill and dismiss
        // the text sheet.
        customTextFragment = textBuilder.show(textFragmentManager, R.id.llTextFragmentContainer, textBottomSheet);

        // Dismissing the background sheet removes the background from the canvas, not just the
        // sheet.
        final class RemoveSheetBackgroundAction extends Lambda implements Function0 {
            public RemoveSheetBackgroundAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).removeBackground();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        // Picking the custom entry hides this sheet before the color picker opens; onColorSelected
        // then routes the picked color by the selected tab.
        final class BackgroundColorCallback extends Lambda implements Function1 {
            public BackgroundColorCallback() {
                super(1);
            }

            public final void run(ColorModel color) {
                // The -1 entry opens the custom color picker instead of applying a color
                if (color.getIntColor() == -1) {
                    bottomSheetBackgroundFragment.hideSheet();
                    showColorPicker();
                } else {
                    ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).applyBackgroundColor(color);
                }
            }

            @Override
            public Object invoke(Object color) {
                run((ColorModel) color);
                return Unit.INSTANCE;
            }
        }
        final class BackgroundCallback extends Lambda implements Function1 {
            public BackgroundCallback() {
                super(1);
            }

            public final void run(Background background) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setBackgroundTexture(background);
            }

            @Override
            public Object invoke(Object background) {
                run((Background) background);
                return Unit.INSTANCE;
            }
        }
        // Ratio choices from the background sheet resize the canvas background.
        final class AspectRatioCallback extends Lambda implements Function1 {
            public AspectRatioCallback() {
                super(1);
            }

            public final void run(AspectRatio aspectRatio) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).changeBackgroundRatio(aspectRatio);
            }

            @Override
            public Object invoke(Object aspectRatio) {
                run((AspectRatio) aspectRatio);
                return Unit.INSTANCE;
            }
        }
        BackgroundSheetFragment.Builder backgroundBuilder = new BackgroundSheetFragment.Builder()
                .setAspectRatioCallback(new AspectRatioCallback())
                .setBackgroundCallback(new BackgroundCallback())
                .setColorCallback(new BackgroundColorCallback())
                .setDismissCallback(new RemoveSheetBackgroundAction());
        int funcType = viewModel.getLayoutMode();
        EditorDefaults.ToolIds.ToolIdsCompanion funcTypes = EditorDefaults.ToolIds.Companion;
        // Only photo edit mode calls expand on the builder; the sheet is built, not shown, and
        // opens later from the background tab or the add-background button.
        BackgroundSheetFragment.Builder sheetBuilder = funcType == funcTypes.getPhotoEditTool() ? backgroundBuilder.expand() : backgroundBuilder;
        FragmentManager backgroundFragmentManager = getSupportFragmentManager();
        LinearLayout backgroundBottomSheet = (LinearLayout) findViewCached(R.id.backgroundBottomSheet);
        bottomSheetBackgroundFragment = sheetBuilder.build(backgroundFragmentManager, R.id.llBackgroundFragmentContainer, backgroundBottomSheet);

        // The layout picker exists only in layout puzzle mode and is what starts that mode's
        // editor, since initViews starts nothing for it.
        if (viewModel.getLayoutMode() == funcTypes.getLayoutPuzzleTool()) {
            LayoutPickerFragment.Builder layoutBuilder = new LayoutPickerFragment.Builder();
            final class LayoutsLoadedCallback extends Lambda implements Function1 {
                public LayoutsLoadedCallback() {
                    super(1);
                }

                /**
                 * When the layout list arrives, the first entry's cells get the photos and start
                 * the puzzle at ratio 1.0; an empty list leaves the editor unstarted.
                 */
                public final void run(List<LayoutListDto.LayoutInfoDto> layouts) {
                    if (!layouts.isEmpty()) {
                        ((PuzzleEditorView) findViewCached(R.id.puzzleEditor))
                                .startLayoutPuzzle(1.0F, applyPhotosToLayouts(layouts.get(0).getLayoutList()));
                    }
                }

                @Override
                public Object invoke(Object layouts) {
                    run((List) layouts);
                    return Unit.INSTANCE;
                }
            }
            final class LayoutSelectedCallback extends Lambda implements Function1 {
                public LayoutSelectedCallback() {
                    super(1);
                }

                /**
                 * Choosing another layout refills its cells with the same photos in order through
                 * applyPhotosToLayouts.
                 */
                public final void run(LayoutListDto.LayoutInfoDto layoutInfo) {
                    ((PuzzleEditorView) findViewCached(R.id.puzzleEditor))
                            .setLayoutData(applyPhotosToLayouts(layoutInfo.getLayoutList()));
                }

                @Override
                public Object invoke(Object layoutInfo) {
                    run((LayoutListDto.LayoutInfoDto) layoutInfo);
                    return Unit.INSTANCE;
                }
            }
            final class LayoutRatioCallback extends Lambda implements Function1 {
                public LayoutRatioCallback() {
                    super(1);
                }

                /**
                 * AspectRatio turns itself into a numeric ratio using this activity as the
                 * context.
                 */
                public final void run(AspectRatio aspectRatio) {
                    ((PuzzleEditorView) findViewCached(R.id.puzzleEditor))
                            .changeLayoutPuzzleRatio(aspectRatio.getRatio(PuzzleEditorActivity.this));
                }

                @Override
                public Object invoke(Object aspectRatio) {
                    run((AspectRatio) aspectRatio);
                    return Unit.INSTANCE;
                }
            }
            // The picker receives the number of photos in the view model.
            LayoutPickerFragment.Builder layoutPickerBuilder = layoutBuilder.setPhotoCount(viewModel.getList().size())
                    .setRatioCallback(new LayoutRatioCallback())
                    .setLayoutCallback(new LayoutSelectedCallback())
                    .setLayoutsCallback(new LayoutsLoadedCallback());
            FragmentManager layoutFragmentManager = getSupportFragmentManager();
            layoutFragment = layoutPickerBuilder.build(layoutFragmentManager, R.id.flLayoutContainer);
        }
        // Border controls exist only in layout puzzle, long stitch and movie lines modes.
        if (viewModel.getLayoutMode() == funcTypes.getLayoutPuzzleTool()
                || viewModel.getLayoutMode() == funcTypes.getLongStitchTool()
                || viewModel.getLayoutMode() == funcTypes.getMovieLinesTool()) {
            BorderFragment.Builder borderBuilder = new BorderFragment.Builder().setSeekbarChangeListener(new BorderFragment.SeekListener() {
                @Override
                public void onStartTracking(IndicatorSeekBar seekBar, BorderFragment.BorderFragmentCompanion.BorderType seekbarType) {
                }

                @Override
                public void onSeeking(com.warkiz.widget.SeekParams seekParams, BorderFragment.BorderFragmentCompanion.BorderType seekbarType) {
                    // Progress is applied live while dragging: OuterBorder sets the outer size,
                    // InnerBorder the inner size, and any other type the corner radius. Null
                    // params are ignored, and start and stop tracking do nothing.
                    if (seekParams != null) {
                        switch (seekbarType) {
                            case OuterBorder:
                                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setOuterBorderSize(seekParams.progress);
                                break;
                            case InnerBorder:
                                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).applyInnerBorderSize(seekParams.progress);
                                break;
                            default:
                                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).applyRadius(seekParams.progress);
                                break;
                        }
                    }
                }

                @Override
                public void onStopTracking(IndicatorSeekBar seekBar, BorderFragment.BorderFragmentCompanion.BorderType seekbarType) {
                }
            }).setContainerId(R.id.flBorderContainer);
            FragmentManager borderFragmentManager = getSupportFragmentManager();
            borderFragment = borderBuilder.build(borderFragmentManager);
        }
        final class RemoveBackgroundAction extends Lambda implements Function0 {
            public RemoveBackgroundAction() {
                super(0);
            }

            public final void run() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).removeBackground();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        final class BackgroundPickCallback extends Lambda implements Function1 {
            public BackgroundPickCallback() {
                super(1);
            }

            public final void run(Background background) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setBackgroundTexture(background);
            }

            @Override
            public Object invoke(Object background) {
                run((Background) background);
                return Unit.INSTANCE;
            }
        }
        final class ColorPickCallback extends Lambda implements Function1 {
            public ColorPickCallback() {
                super(1);
            }

            public final void run(ColorModel color) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).applyBackgroundColor(color);
            }

            @Override
            public Object invoke(Object color) {
                run((ColorModel) color);
                return Unit.INSTANCE;
            }
        }
        // The inline background panel is built in every mode, but onTabChanged shows its container
        // only in layout puzzle mode.
        BackgroundFragment.BackgroundFragmentBuilder backgroundFragmentBuilder = new BackgroundFragment.BackgroundFragmentBuilder()
                .setContainerId(R.id.flBackgroundContainer)
                .setColorCallback(new ColorPickCallback())
                .setBackgroundCallback(new BackgroundPickCallback())
                .setRemoveCallback(new RemoveBackgroundAction())
                .enable();
        FragmentManager fragmentManager = getSupportFragmentManager();
        backgroundFragment = backgroundFragmentBuilder.build(fragmentManager);

        // The default filter id is set only for material type 2, matching the filter initViews
        // applies at start for that type.
        filterFragment = new FilterFragment.Builder().setDefaultFilter(getMaterialIdForType2()).build();
        FragmentTransaction filterTransaction = getSupportFragmentManager().beginTransaction();
        filterTransaction.add(R.id.flFilterContainer, filterFragment);
        filterTransaction.commit();

        TemplateFragment.Builder templateBuilder = new TemplateFragment.Builder().photoCount(viewModel.getList().size());
        // disableSelection is applied in every mode except template.
        templateFragment = (viewModel.getLayoutMode() != funcTypes.getTemplateTool() ? templateBuilder.disableSelection() : templateBuilder).build();
        FragmentTransaction templateTransaction = getSupportFragmentManager().beginTransaction();
        templateTransaction.add(R.id.flTemplateContainer, templateFragment);
        templateTransaction.commit();

        // BottomSheetBehavior.from returns the behavior declared on the view in the layout, so
        // this cast needs that view to declare BottomSheetBehaviorFix or it throws
        // ClassCastException. The sheet cannot be dragged, can be hidden, and starts hidden until
        // showColorPicker expands it.
        BottomSheetBehaviorFix sheetBehavior = (BottomSheetBehaviorFix) BottomSheetBehavior.from(findViewCached(R.id.colorPickerBottomSheet));
        sheetBehavior.setDraggable(false);
        sheetBehavior.setHideable(true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior = sheetBehavior;
        colorPickerFragment = ColorPickerFragment.Companion.newInstance();
        FragmentTransaction colorTransaction = getSupportFragmentManager().beginTransaction();
        colorTransaction.add(R.id.flColorPickerFragmentContainer, colorPickerFragment);
        colorTransaction.commit();

        // The ratio panel exists only in long stitch mode.
        if (viewModel.getLayoutMode() == funcTypes.getLongStitchTool()) {
            aspectRatioFragment = new AspectRatioFragment.Builder().build();
            FragmentTransaction ratioTransaction = getSupportFragmentManager().beginTransaction();
            ratioTransaction.add(R.id.flAspectRatioContainer, aspectRatioFragment);
            ratioTransaction.commit();
        }
    }

    @Override
    public void dismissLoading() {
        // Does nothing if no loading dialog has been shown.
        dialog.LoadingDialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Wires the editor, filter bar, height bar, buttons, toolbar, text field and keyboard
     * listeners; every handler reaches fragments and the editor through fields that setupFragments
     * assigns, so events arriving before it ran would meet null fields.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupListeners() {
        ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).bindEditorListener(new ViewEventListener() {
            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                // The default handler runs first, then the toolbar's undo and redo buttons follow
                // the editor's history state.
                ViewEventListener.DefaultImpls.onHistoryChanged(this, canUndo, canRedo);
                ((EditPanelToolbar) findViewCached(R.id.toolbar)).setUndoRedoEnabled(canUndo, canRedo);
            }

            @Override
            public void onWidgetSelected(InteractiveWidget view) {
                // Any widget selection switches to the photo filter tab before the per-type update
                // runs.
                BottomNavigationBar bar = (BottomNavigationBar) findViewCached(R.id.bottomNavigationBar);
                String title = getString(R.string.photo_filter);
                bar.selectTabByTitle(title);
                updateSelectionUi(view);
            }

            @Override
            public void onWidgetReleased(InteractiveWidget widget) {
                // Releasing a widget closes the filter bar and all four sheets.
                hideFilterBar();
                stickerFragment.hideSheet();
                customTextFragment.dismissSheet();
                bottomSheetBackgroundFragment.hideSheet();
                hideColorPicker();
            }

            @Override
            public void updateSelectionUi(InteractiveWidget view) {
                // The first matching instanceof branch wins. A sticker opens its sheet with its
                // alpha and a text widget loads its model into the text sheet; image-type widgets
                // close the sheets and show the filter bar only when they carry a filter and the
                // photo filter tab is selected.
                if (view instanceof StickerView) {
                    customTextFragment.dismissSheet();
                    bottomSheetBackgroundFragment.hideSheet();
                    hideFilterBar();
                    hideColorPicker();
                    stickerFragment.updateSheetState(false);
                    stickerFragment.setSeekProgress(((StickerView) view).getStickerAlpha());
                } else if (view instanceof TextWidgetView) {
                    stickerFragment.hideSheet();
                    bottomSheetBackgroundFragment.hideSheet();
                    hideFilterBar();
                    hideColorPicker();
                    TextWidgetModel textModel = ((TextWidgetView) view).getTextModel();
                    customTextFragment.applyTextModel(textModel);
                    customTextFragment.showSheet();
                } else {
                    if (view instanceof PuzzleImageView) {
                        stickerFragment.hideSheet();
                        customTextFragment.dismissSheet();
                        bottomSheetBackgroundFragment.hideSheet();
                        hideColorPicker();
                        PuzzleImageView imageView = (PuzzleImageView) view;
                        if (imageView.hasFilter()) {
                            // The intensity is multiplied by 100 for the bar, so 0.6 shows as 60;
                            // onStopTracking divides by 100 on the way back.
                            ImageWidgetModel widgetModel = (ImageWidgetModel) imageView.getWidgetData();
                            filterFragment.scrollToFilter(widgetModel.getFilterId());
                            // With a filter but another tab selected, the list is still scrolled
                            // to that filter while the bar is left as it was.
                            if (!Intrinsics.areEqual(((BottomNavigationBar) findViewCached(R.id.bottomNavigationBar)).getSelectedTab().getTitle(),
                                    ResourceUtils.getString(R.string.photo_filter))) {
                                return;
                            }
                            PhotoFilterBar filterBar = (PhotoFilterBar) findViewCached(R.id.photoFilterBar);
                            filterBar.setProgress(widgetModel.getFilterIntensity() * 100);
                            findViewCached(R.id.photoFilterBar).setVisibility(View.VISIBLE);
                            return;
                        }
                    } else if (view instanceof CollageCellView) {
                        stickerFragment.hideSheet();
                        customTextFragment.dismissSheet();
                        bottomSheetBackgroundFragment.hideSheet();
                        hideColorPicker();
                        CollageCellView imageView = (CollageCellView) view;
                        // A cell whose Layout the editor cannot find falls through to hideFilterBar.
                        Layout layoutModel = ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).getLayoutOf(imageView);
                        if (layoutModel != null) {
                            filterFragment.scrollToFilter(layoutModel.getFilterId());
                            if (!isPhotoFilterSelected()) {
                                return;
                            }
                            ((PhotoFilterBar) findViewCached(R.id.photoFilterBar)).setProgress(layoutModel.getFilterIntensity() * 100);
                            findViewCached(R.id.photoFilterBar).setVisibility(View.VISIBLE);
                            return;
                        }
                    } else {
                        // A widget of none of the five handled types closes everything and
                        // returns.
                        if (!(view instanceof PhotoImageView)) {
                            stickerFragment.hideSheet();
                            customTextFragment.dismissSheet();
                            bottomSheetBackgroundFragment.hideSheet();
                            hideFilterBar();
                            hideColorPicker();
                            return;
                        }
                        // Unlike the PuzzleImageView branch, the bar is hidden first here and
                        // shown again only for a filtered photo on the filter tab.
                        stickerFragment.hideSheet();
                        customTextFragment.dismissSheet();
                        bottomSheetBackgroundFragment.hideSheet();
                        hideFilterBar();
                        hideColorPicker();
                        PhotoImageView photoImageView = (PhotoImageView) view;
                        if (photoImageView.isFilterApplied()) {
                            filterFragment.scrollToFilter(photoImageView.getFilter().getId());
                            if (!isPhotoFilterSelected()) {
                                return;
                            }
                            PhotoFilterBar filterBar = (PhotoFilterBar) findViewCached(R.id.photoFilterBar);
                            filterBar.setProgress(photoImageView.getFilterIntensity() * 100);
                            findViewCached(R.id.photoFilterBar).setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // This line is reached only by the PuzzleImageView and CollageCellView cases
                    // that have no filter or layout model.
                    hideFilterBar();
                }
            }

            @Override
            public void onWidgetDoubleTapped(InteractiveWidget view) {
                // A double tap on text opens the keyboard editor; other widgets ignore it.
                if (view instanceof TextWidgetView) {
                    showTextEditor();
                }
            }

            @Override
            public void onWidgetMoved(InteractiveWidget widget) {
            }

            @Override
            public void onWidgetLongPressed(InteractiveWidget view) {
                PuzzleEditorActivity activity = PuzzleEditorActivity.this;
                // A long press on a widget opens the photo picker with UpdateItemsCallback.
                PhotoPicker.INSTANCE.pick(activity, 0, 1, false, null, new UpdateItemsCallback(activity));
            }
        });
        ((PhotoFilterBar) findViewCached(R.id.photoFilterBar)).setEventListener(new PhotoFilterBar.Listener() {
            @Override
            public void onStartTracking(IndicatorSeekBar seekBar) {
                PhotoFilterBar.Listener.DefaultImpls.onStartTracking(this, seekBar);
            }

            @Override
            public void onStopTracking(IndicatorSeekBar seekBar) {
                // Intensity is applied only when the drag ends, not while seeking; 75 on the bar
                // becomes 0.75.
                float intensity = seekBar.getProgressFloat() / 100.0F;
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setFilterIntensity(intensity);
            }

            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                PhotoFilterBar.Listener.DefaultImpls.onSeeking(this, seekParams);
            }

            // Holding the compare control shows the unfiltered image until onCompareEnd restores
            // the filtered one.
            @Override
            public void onCompareStart() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).showOriginalImage();
            }

            @Override
            public void onCompareEnd() {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).showFilteredImage();
            }
        });
        ((MovieLinesHeightBar) findViewCached(R.id.movieLinesHeightBar)).setEventListener(new MovieLinesHeightBar.HeightChangeListener() {
            @Override
            public void onStartTracking(IndicatorSeekBar seekBar) {
                MovieLinesHeightBar.HeightChangeListener.DefaultImpls.onStartTracking(this, seekBar);
            }

            @Override
            public void onStopTracking(IndicatorSeekBar seekBar) {
                MovieLinesHeightBar.HeightChangeListener.DefaultImpls.onStopTracking(this, seekBar);
            }

            // Unlike the filter bar, the spacing is applied on every height change.
            @Override
            public void onHeightChanged(float height) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setMovieLinesSpacing(height);
            }
        });
        // The add-sticker button goes through onStickerAlphaClick so the slider matches the
        // selection before the sheet opens.
        findViewCached(R.id.addSticker).setOnClickListener(this::onStickerAlphaClick);
        findViewCached(R.id.addText).setOnClickListener(view -> addText());
        findViewCached(R.id.addBackground).setOnClickListener(view -> bottomSheetBackgroundFragment.showSheet());
        final class EditPanelListener extends Lambda implements Function2 {
            public EditPanelListener() {
                super(2);
            }

            public final void run(View view, int index) {
                // Back, undo and redo are matched by their event codes; any other code starts a
                // save of the editor through the presenter.
                if (index != EditPanelToolbar.EVENT_BACK) {
                    if (index != EditPanelToolbar.EVENT_UNDO) {
                        if (index != EditPanelToolbar.EVENT_REDO) {
                            PuzzleEditPresenter presenter = getPresenter();
                            PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
                            presenter.startSave(puzzleEditor);
                        } else {
                            ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).redo();
                        }
                    } else {
                        ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).undo();
                    }
                } else {
                    onBackPressed();
                }
            }

            @Override
            public Object invoke(Object view, Object index) {
                // The clicked view is ignored; only the event code is used.
                run((View) view, ((Number) index).intValue());
                return Unit.INSTANCE;
            }
        }
        ((EditPanelToolbar) findViewCached(R.id.toolbar)).setOnEventListener(new EditPanelListener());
        findViewCached(R.id.ivHideKeyboard).setOnClickListener(view -> hideKeyboard());
        ((EditText) findViewCached(R.id.editText)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).afterTextChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).onTextChanged(s, start, before, count);
            }
        });
        // Runs on every global layout of the decor view, which is how the keyboard opening and
        // closing is detected through changes in the visible frame.
        ViewTreeObserver.OnGlobalLayoutListener listener = this::adjustForKeyboard;
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * A newly applied filter is paired with the bar shown at 100, full strength.
     */
    public final void applyFilter(Filter filter) {
        ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setFilter(filter);
        findViewCached(R.id.photoFilterBar).setVisibility(View.VISIBLE);
        ((PhotoFilterBar) findViewCached(R.id.photoFilterBar)).setProgress(100.0F);
    }

    public final void showColorPicker() {
        // Resets the picker before expanding the sheet; before setupFragments the expand step does
        // nothing.
        colorPickerFragment.resetColorPicker();
        BottomSheetBehavior behavior = bottomSheetBehavior;
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void initData() {
        // The presenter is attached before its view model is read, and parseIntent writes into
        // that view model, so the three steps must run in this order.
        getPresenter().attachView(this);
        viewModel = getPresenter().getViewModel();
        parseIntent();
    }

    public final void showTextEditor() {
        // Focus comes first; showing the keyboard is posted to the field's queue so it runs after
        // the focus request has been processed.
        findViewCached(R.id.editText).requestFocus();
        findViewCached(R.id.editText).post(() -> KeyboardHelper.showSoftInput(this, (EditText) findViewCached(R.id.editText)));
        TextWidgetView textWidgetView = ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).getCurrSelectedZoomTextView();
        // With no selected text the field keeps whatever it last held.
        if (textWidgetView != null) {
            TextWidgetModel textModel = textWidgetView.getTextModel();
            ((EditText) findViewCached(R.id.editText)).setTypeface(textModel.getTypeface());
            EditText editText = (EditText) findViewCached(R.id.editText);
            EditTextUtil.setTextSafely(editText, textModel.getText());
            EditText cursorEditText = (EditText) findViewCached(R.id.editText);
            EditTextUtil.moveCursorToEnd(cursorEditText);
        }
    }

    @Override
    public void onTemplateChanged(TemplateModel templateModel) {
        PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
        // Rebuilds the canvas from the template using the view model's current photo list.
        puzzleEditor.startTemplatePuzzle(templateModel, viewModel.getList());
    }

    @Override
    public void initViews() {
        // setupFragments runs before setupBottomNavigation, so the fragments onTabChanged uses are
        // already assigned if selecting the opening tab reaches it.
        hideCatButtons();
        setupBackgroundDrawables();
        setupFragments();
        setupImmersionBar();
        setupBottomNavigation();
        setupUserGuide();
        int funcType = viewModel.getLayoutMode();
        EditorDefaults.ToolIds.ToolIdsCompanion funcTypes = EditorDefaults.ToolIds.Companion;
        if (funcType == funcTypes.getPhotoEditTool()) {
            // Photo edit needs a photo; with an empty list the editor is left unstarted, since
            // first would throw NoSuchElementException.
            if (viewModel.getList().isEmpty()) {
                return;
            }
            int materialType = getIntent().getIntExtra("KEY_MATERIAL_TYPE", 0);
            // Material type 0 starts plainly; 2 starts with the Intent's filter id and, when that
            // id is not blank, opens the filter tab with the bar at 100; any other non-zero type
            // starts plainly and switches to the sticker tab 200 ms later through postDelayed.
            if (materialType != 0) {
                if (materialType != 2) {
                    PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
                    puzzleEditor.startPhotoBeauty(CollectionsKt.first(viewModel.getList()), "");
                    findViewCached(R.id.puzzleEditor).postDelayed(this::selectStickerTab, 200L);
                } else {
                    String filterId = getMaterialIdForType2();
                    PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
                    puzzleEditor.startPhotoBeauty(CollectionsKt.first(viewModel.getList()), filterId);
                    if (!StringsKt.isBlank(filterId)) {
                        BottomNavigationBar bar = (BottomNavigationBar) findViewCached(R.id.bottomNavigationBar);
                        String title = getString(R.string.photo_filter);
                        bar.selectTabByTitle(title);
                        findViewCached(R.id.photoFilterBar).setVisibility(View.VISIBLE);
                        ((PhotoFilterBar) findViewCached(R.id.photoFilterBar)).setProgress(100.0F);
                    }
                }
            } else {
                PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
                puzzleEditor.startPhotoBeauty(CollectionsKt.first(viewModel.getList()), "");
            }
        } else if (funcType != funcTypes.getLayoutPuzzleTool()) {
            if (funcType == funcTypes.getTemplateTool()) {
                String templateId = getIntent().getStringExtra("KEY_TEMPLATE_ID");
                if (templateId == null) {
                    templateId = "";
                }
                // A blank or missing template id loads nothing here.
                if (!StringsKt.isBlank(templateId)) {
                    getPresenter().loadTemplate(templateId);
                }
            } else if (funcType == funcTypes.getLongStitchTool()) {
                PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
                puzzleEditor.initPhotoStitchView(viewModel.getList());
            } else if (funcType == funcTypes.getMovieLinesTool()) {
                // Movie lines mode is the only one that shows the height bar.
                findViewCached(R.id.movieLinesHeightBar).setVisibility(View.VISIBLE);
                PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
                puzzleEditor.initMovieStitchView(viewModel.getList());
            }
        }
    }

    public final void openFlutterEngine(String engineId) {
        // The handler is registered only when the engine is in the cache; setting a handler on a
        // channel name replaces the one set before on that messenger, so the latest editor to open
        // a page receives its results. The Flutter page is started either way.
        FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(engineId);
        if (flutterEngine != null) {
            new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.flutter.puzzle/material.jumpto").setMethodCallHandler(this);
        }
        startActivity(FlutterActivity.withCachedEngine(engineId).build(this));
    }

    // The cached engines outlive this screen, so their material channel lets go of it here.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handler on each of the three engines found in the cache; engines not cached
        // are skipped.
        for (String engineId : new String[]{"template_engine", "filter_engine", "sticker_engine"}) {
            FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(engineId);
            if (flutterEngine != null) {
                new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.flutter.puzzle/material.jumpto").setMethodCallHandler(null);
            }
        }
    }

    /**
     * The three open*Engine methods differ only in the cached engine id they pass.
     */
    public final void openFilterEngine() {
        openFlutterEngine("filter_engine");
    }

    @Override
    public void onSaveStart() {
    }

    public final void openStickerEngine() {
        openFlutterEngine("sticker_engine");
    }

    @Override
    public void onNetworkUnavailable() {
        BaseView.DefaultImpls.onNetworkUnavailable(this);
    }

    public final void openTemplateEngine() {
        openFlutterEngine("template_engine");
    }

    @Override
    public void onConfirm() {
        // Confirming hides the filter bar without clearing the applied filter.
        hideFilterBar();
    }

    /**
     * Puts the current filter back to full strength.
     */
    @Override
    public void onReset() {
        ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setFilterIntensity(1.0F);
        ((PhotoFilterBar) findViewCached(R.id.photoFilterBar)).setProgress(100.0F);
    }

    /**
     * The template panel stays open as a tab, so there is nothing to close.
     */
    @Override
    public void onCancel() {
    }

    // The presenter's view interface declares these public.
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // applyFilter sets the filter on the editor and shows the bar at full strength.
        applyFilter(filter);
        ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setFilter(filter);
    }

    @Override
    public void onMoreFilterClick() {
        openFilterEngine();
    }

    @Override
    public void onImageSaved(String imagePath) {
        // Passes the saved file path, together with the mode, count and label from the Intent, on
        // to the preview screen.
        PreviewSavedImageActivity.launcher.launch(this, imagePath, viewModel.getLayoutMode(), viewModel.getCount(), viewModel.getLabel());
    }

    @Override
    public void onCollapseRequested() {
        hideColorPicker();
    }

    @Override
    public void showLoading(String message) {
        // Keeps the new dialog for dismissLoading; a second call replaces the stored reference.
        loadingDialog = DialogUtil.INSTANCE.showLoadingDialog(this, message);
    }

    @Override
    public void onAspectRatioSelected(String aspectRatioTitle) {
        ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).setAspectRatioTitle(aspectRatioTitle);
    }

    @Override
    public void onBackPressed() {
        PuzzleEditPresenter presenter = getPresenter();
        PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
        // With no unsaved changes the activity closes at once; otherwise a confirm dialog asks
        // first.
        if (presenter.hasUnsavedChanges(puzzleEditor)) {
            DialogUtil dialogUtil = DialogUtil.INSTANCE;
            String tip = getString(R.string.edit_un_save_tip);
            // Receives the dialog itself so it can close it before leaving.
            final class ConfirmDiscardCallback extends Lambda implements Function1 {
                public ConfirmDiscardCallback() {
                    super(1);
                }

                public final void run(dialog.LoadingDialog dialog) {
                    dialog.dismiss();
                    // superOnBackPressed skips this override, so confirming does not run the
                    // unsaved-changes check again and reopen the dialog.
                    superOnBackPressed();
                }

                @Override
                public Object invoke(Object dialog) {
                    run((dialog.LoadingDialog) dialog);
                    return Unit.INSTANCE;
                }
            }
            // Cancelling runs DismissDialogAction.INSTANCE instead.
            dialogUtil.showConfirmDialog(this, tip, new ConfirmDiscardCallback(), DismissDialogAction.INSTANCE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMoreTemplateClick() {
        openTemplateEngine();
    }

    public final void addText() {
        PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
        String hint = getString(R.string.text_input_hint);
        // The hint string is passed to the editor's addText, and the text sheet opens afterwards.
        puzzleEditor.addText(hint);
        customTextFragment.showSheet();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onFilterCleared() {
        // Hides the bar and removes the filter from the editor.
        findViewCached(R.id.photoFilterBar).setVisibility(View.INVISIBLE);
        ((PuzzleEditorView) findViewCached(R.id.puzzleEditor)).clearFilter();
    }

    // Assigns the edit photos to the layout cells in turn, repeating them when there are more cells than photos.
    public final List<Layout> applyPhotosToLayouts(List<Layout> layouts) {
        // The photo index is the cell index modulo the photo count: 5 cells with photos A, B, C
        // get A, B, C, A, B. Cells are changed in place and the same list is returned. A non-empty
        // layout list with no photos throws ArithmeticException from the modulo by zero.
        int size = layouts.size();
        for (int index = 0; index < size; index++) {
            Layout layout = layouts.get(index);
            ArrayList<String> photos = viewModel.getList();
            String imagePath = photos.get(index % viewModel.getList().size());
            layout.setImagePath(imagePath);
        }
        return layouts;
    }

    public final String getMaterialIdForType1() {
        // Returns the Intent's material id only for material type 1, otherwise an empty string;
        // getMaterialIdForType2 does the same for type 2.
        int materialType = getIntent().getIntExtra("KEY_MATERIAL_TYPE", 0);
        String materialId = "";
        if (materialType == 1) {
            String stringExtra = getIntent().getStringExtra("KEY_MATERIAL_ID");
            if (stringExtra != null) {
                materialId = stringExtra;
            }
        }
        return materialId;
    }

    // Handles the material chosen on the Flutter pages.
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Before the method name is checked, the activity App reports through getActivityRef is
        // finished, for every incoming call.
        Activity topActivity = App.Companion.getInstance().getActivityRef();
        if (topActivity != null) {
            topActivity.finish();
        }
        if (Intrinsics.areEqual(call.method, "nativeCallBackMethod")) {
            // A blank payload is treated like no payload: nothing is applied, but the call still
            // answers success.
            String data = call.arguments.toString();
            if (StringsKt.isBlank(data)) {
                data = null;
            }
            if (data != null) {
                try {
                    // The payload kind is chosen by the raw text's opening key, so that key must
                    // come first with no spaces, as in {"templateData":{"templateId":"t1"}}; t1
                    // then loads here in template mode or opens a new template editor in any other
                    // mode.
                    if (StringsKt.startsWith(data, "{\"templateData\"", false)) {
                        String templateId = new JSONObject(data).getJSONObject("templateData").getString("templateId");
                        if (viewModel.getLayoutMode() == EditorDefaults.ToolIds.Companion.getTemplateTool()) {
                            getPresenter().loadTemplate(templateId);
                        } else {
                            LAUNCHER.openTemplatePuzzle(this, viewModel.getList(), templateId, viewModel.getCount(), viewModel.getLabel());
                        }
                    } else if (StringsKt.startsWith(data, "{\"stickerData\"", false)) {
                        String brandId = new JSONObject(data).getJSONObject("stickerData").getString("brandId");
                        // A sticker result only selects that brand in the sticker sheet.
                        stickerFragment.selectBrand(brandId);
                    } else if (StringsKt.startsWith(data, "{\"filterData\"", false)) {
                        String filterId = new JSONObject(data).getJSONObject("filterData").getString("filterId");
                        filterFragment.scrollToFilter(filterId);
                        PuzzleEditorView puzzleEditor = (PuzzleEditorView) findViewCached(R.id.puzzleEditor);
                        // A Filter carrying only the id is applied, and the bar opens at 100 as
                        // for a newly chosen filter.
                        Filter filter = new Filter();
                        filter.setId(filterId);
                        puzzleEditor.setFilter(filter);
                        ((PhotoFilterBar) findViewCached(R.id.photoFilterBar)).setProgress(100.0F);
                        findViewCached(R.id.photoFilterBar).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed payload or missing field is rethrown unchecked, so
                    // result.success is not reached for it.
                    throw new RuntimeException(e);
                }
            }
            // Payloads with an unrecognized prefix still answer success with null.
            result.success(null);
            return;
        }
        // Any other method name answers notImplemented.
        result.notImplemented();
    }

    public final String getMaterialIdForType2() {
        int materialType = getIntent().getIntExtra("KEY_MATERIAL_TYPE", 0);
        String materialId = "";
        if (materialType == 2) {
            String stringExtra = getIntent().getStringExtra("KEY_MATERIAL_ID");
            if (stringExtra != null) {
                materialId = stringExtra;
            }
        }
        return materialId;
    }

    public final PuzzleEditPresenter getPresenter() {
        // The first call builds the presenter through the lazy factory; later calls return the
        // same instance.
        return (PuzzleEditPresenter) presenter$delegate.getValue();
    }

    /**
     * Builds Intents carrying the extras this activity reads: mode, photo paths, max count and
     * arguments for every launch, plus material type and id for photo edit and the template id for
     * template mode.
     */
    public static final class Launcher {
        public Launcher() {
        }

        /**
         * Takes the marker only to delegate to the plain constructor; LAUNCHER is built through
         * it.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The photo list goes into the Intent as given; parseIntent appends it to the new editor's
         * list.
         */
        public final void openLayoutPuzzle(Context context, ArrayList<String> photos, int maxPhotoCount, String arguments) {
            Intent intent = new Intent(context, PuzzleEditorActivity.class);
            intent.putExtra("KEY_FUNC_TYPE", EditorDefaults.ToolIds.Companion.getLayoutPuzzleTool());
            intent.putStringArrayListExtra("KEY_PHOTO_PATHS", photos);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxPhotoCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }

        public final void openLongPhotoStitch(Context context, ArrayList<String> photos, int maxPhotoCount, String arguments) {
            Intent intent = new Intent(context, PuzzleEditorActivity.class);
            intent.putExtra("KEY_FUNC_TYPE", EditorDefaults.ToolIds.Companion.getLongStitchTool());
            intent.putStringArrayListExtra("KEY_PHOTO_PATHS", photos);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxPhotoCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }

        public final void openMovieLinesStitch(Context context, ArrayList<String> photos, int maxPhotoCount, String arguments) {
            Intent intent = new Intent(context, PuzzleEditorActivity.class);
            intent.putExtra("KEY_FUNC_TYPE", EditorDefaults.ToolIds.Companion.getMovieLinesTool());
            intent.putStringArrayListExtra("KEY_PHOTO_PATHS", photos);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxPhotoCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }

        public final void openPhotoEdit(Context context, String photo, int materialType, String materialId, int maxPhotoCount, String arguments) {
            Intent intent = new Intent(context, PuzzleEditorActivity.class);
            intent.putExtra("KEY_FUNC_TYPE", EditorDefaults.ToolIds.Companion.getPhotoEditTool());
            // The single photo is wrapped in a one-item list, so parseIntent reads it the same way
            // as multi-photo launches.
            intent.putStringArrayListExtra("KEY_PHOTO_PATHS", CollectionsKt.arrayListOf(new String[]{photo}));
            intent.putExtra("KEY_MATERIAL_TYPE", materialType);
            intent.putExtra("KEY_MATERIAL_ID", materialId);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxPhotoCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }

        public final void openTemplatePuzzle(Context context, ArrayList<String> photos, String templateId, int maxPhotoCount, String arguments) {
            Intent intent = new Intent(context, PuzzleEditorActivity.class);
            intent.putExtra("KEY_FUNC_TYPE", EditorDefaults.ToolIds.Companion.getTemplateTool());
            intent.putStringArrayListExtra("KEY_PHOTO_PATHS", photos);
            // initViews loads this id only when it is not blank.
            intent.putExtra("KEY_TEMPLATE_ID", templateId);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxPhotoCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }
    }

    /**
     * Reaches BaseActivity's onBackPressed directly, so the nested confirm callback can leave
     * without going through this class's override again.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
