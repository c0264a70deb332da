/*
 * Hosts a text-editing bottom sheet with three tabbed pages (font list, text style, spacing) and
 * relays their events to an editor through callbacks held in a Builder. A host sets the Builder's
 * callbacks, then calls show, which stores the fragment manager, container id and sheet layout and
 * constructs the fragment; the constructor adds it to the container at once and leaves the sheet
 * hidden. initViews wires a ViewPager2 to a TabLayout whose icons swap between normal and selected
 * drawables, and setupListeners attaches the background and close buttons. applyTextModel pushes
 * an existing text widget's settings into the pages, showSheet expands the sheet, and dismissSheet
 * hides it and then hides the fragment. Every notify method reads the Builder's field at call
 * time, so callbacks set after show still take effect.
 */
package app.fontpicker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorFix;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.kuxin.pintushouzhang.R;
import com.evrovex.puzzle.model.ColorModel;
import com.evrovex.puzzle.model.Font;
import com.evrovex.puzzle.model.editor.TextWidgetModel;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adapter.FragmentPageAdapter;

import base.BaseFragment;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.calratro.ResourceIds;

import util.DensityUtil;

/**
 * The Builder passed in is kept by reference for the fragment's whole life and supplies both the
 * sheet setup and every outgoing callback.
 */
public final class CustomTextFragment extends BaseFragment {
    /**
     * Each notify method and the transaction code read its fields when they run, not when the
     * fragment was built.
     */
    public final Builder builder;

    /**
     * Null until setupBehavior finds a fragment manager on the builder; showSheet and dismissSheet
     * dereference it, so they need a builder that went through show.
     */
    public BottomSheetBehaviorFix<ViewGroup> behavior;

    /**
     * Pages in tab order: font list, text style, spacing. applyTextModel reaches them by index 0,
     * 1 and 2, and tabIcons must list icons in the same order and count because tab positions
     * index both lists.
     */
    public List<BaseFragment> fragments;

    // Each tab's icon pair: first is the normal icon, second the selected one.
    public List<Pair<Integer, Integer>> tabIcons;

    /**
     * Id-to-view cache for findViewCached; emptied in onDestroyView so a recreated view hierarchy
     * is looked up afresh.
     */
    public Map<Integer, View> viewCache;

    /**
     * Replaced on every setupPager call, that is, each time the view is initialized.
     */
    public FragmentPageAdapter pagerAdapter;

    /**
     * Uses a fresh Builder. The system re-creates the fragment through this one; the fresh Builder
     * has no fragment manager, so setupBehavior adds nothing and onCreate removes this copy.
     */
    public CustomTextFragment() {
        this(new Builder());
    }

    /**
     * Builds the page list and tab icons first, then calls setupBehavior, which reads the fragment
     * manager, container id and sheet layout; Builder.show sets those three before calling this
     * constructor.
     */
    public CustomTextFragment(Builder builder) {
        viewCache = new LinkedHashMap<>();
        this.builder = builder;
        this.fragments = CollectionsKt.listOf(
            new BaseFragment[]{
                FontListFragment.FACTORY.create(),
                TextStyleFragment.Companion.create(),
                TextSpacingFragment.FACTORY.create()
            }
        );
        this.tabIcons = CollectionsKt.listOf(
            new Pair[]{
                TuplesKt.to(
                    R.drawable.ic_custom_text_font,
                    R.drawable.ic_custom_text_font_selected
                ),
                TuplesKt.to(
                    R.drawable.ic_color,
                    R.drawable.ic_color_selected
                ),
                TuplesKt.to(
                    R.drawable.ic_text_align,
                    R.drawable.ic_text_align_selected
                )
            }
        );
        // With a manager present, the add transaction is committed here, before the caller even
        // receives the fragment.
        this.setupBehavior();
    }

    /**
     * Tapping the area behind the sheet takes the same path as dismissSheet; no host callback
     * fires.
     */
    public static final void onBackgroundClick(CustomTextFragment fragment, View view) {
        fragment.dismissSheet();
    }

    /**
     * The close button only notifies the host through the onClose callback; it does not hide the
     * sheet itself, and nothing happens when no callback was set.
     */
    public static final void onCancelClick(CustomTextFragment fragment, View view) {
        Function0<Unit> callback = fragment.builder.getOnCloseCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Loads a text widget's current settings into all three pages. Each page is checked with
     * instanceof, so a page of another type is skipped rather than cast.
     */
    public final void applyTextModel(TextWidgetModel textModel) {
        ((ViewPager2) this.findViewCached(ResourceIds.viewPager)).setCurrentItem(0, false);
        // Runs after the pager has jumped to tab 0 without animation, so the sheet reopens on the
        // font page.
        Object fontPage = this.fragments.get(0);
        FontListFragment fontListFragment = fontPage instanceof FontListFragment ? (FontListFragment) fontPage : null;
        if (fontListFragment != null) {
            // The widget's font string is treated as a file path, and the font page selects by
            // File.
            fontListFragment.selectFontFile(new File(textModel.getFont()));
        }

        Object stylePage = this.fragments.get(1);
        TextStyleFragment textStyleFragment = stylePage instanceof TextStyleFragment ? (TextStyleFragment) stylePage : null;
        if (textStyleFragment != null) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for a string it cannot parse, so the model's colour must be
            // in such a form.
            textStyleFragment.selectColor(Color.parseColor(textModel.getColor()));
            textStyleFragment.updateTextStroke(textModel.isShowTextStroke(), textModel.getTextStrokeColor());
            textStyleFragment.updateTextShadow(textModel.isShowTextShadow());
            textStyleFragment.updateTextBold(textModel.isBold());
            // Alpha is kept as a fraction while the seek bar works in percent: an alpha of 0.35
            // becomes progress 35.0.
            textStyleFragment.updateSeekProgress(textModel.getAlpha() * 100.0F);
        }

        Object spacingPage = this.fragments.get(2);
        TextSpacingFragment textSpacingFragment = spacingPage instanceof TextSpacingFragment ? (TextSpacingFragment) spacingPage : null;
        if (textSpacingFragment != null) {
            // Letter spacing and the line-spacing multiplier are passed together; arrangement and
            // alignment are then applied as separate selections.
            textSpacingFragment.setSeekProgress(textModel.getLetterSpacing(), textModel.getLineSpacingMultiplier());
            textSpacingFragment.updateSpacingSelection(textModel.getArrangement());
            textSpacingFragment.updateAlignSelection(textModel.getAlignment());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system re-created has no builder; the host builds and adds its own sheet.
        if (this.builder.getFragmentManager() == null) {
            // commit() is asynchronous, so this copy still completes onCreate before the removal
            // runs.
            this.getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        // Layout for this fragment's view; it must contain the viewPager, tabLayout, background
        // and closeIcon ids, because findViewCached returns null for a missing one and the callers
        // use the result without checking.
        return R.layout.fragment_custom_text;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The pager is built here, once the view exists, because findViewCached returns null while
        // getView is null.
        this.setupPager();
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Both click targets come through the view cache, so this must run after the view is created.
     */
    @Override
    public void setupListeners() {
        ((FrameLayout) this.findViewCached(ResourceIds.background)).setOnClickListener(view -> CustomTextFragment.onBackgroundClick(this, view));
        ((ImageButton) this.findViewCached(ResourceIds.closeIcon)).setOnClickListener(view -> CustomTextFragment.onCancelClick(this, view));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super so views from the destroyed hierarchy are not handed out again when
        // the view is recreated.
        this.clearViewCache();
    }

    // Adds this fragment to the container and starts with the bottom sheet hidden.
    public final void setupBehavior() {
        // No manager means the fragment came from the no-arg constructor; it is not added anywhere
        // and behavior stays null.
        if (this.builder.getFragmentManager() == null) {
            return;
        }
        FragmentTransaction transaction = this.builder.getFragmentManager().beginTransaction();
        // The fragment goes into the host's container id; the sheet layout is used only to obtain
        // its behaviour.
        transaction.add(this.builder.getContainerId(), this);
        transaction.commit();

        // BottomSheetBehavior.from throws IllegalArgumentException when the view's layout params
        // are not CoordinatorLayout params or carry no BottomSheetBehavior; the cast further
        // requires that behaviour to be a BottomSheetBehaviorFix.
        BottomSheetBehaviorFix<ViewGroup> sheetBehavior = (BottomSheetBehaviorFix<ViewGroup>) BottomSheetBehavior.from(this.builder.getBottomSheetLayout());
        // Not draggable, so the sheet moves only through showSheet and dismissSheet; it must be
        // hideable, since STATE_HIDDEN is refused on a sheet that is not.
        sheetBehavior.setDraggable(false);
        sheetBehavior.setHideable(true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        this.behavior = sheetBehavior;
    }

    public final void setupPager() {
        // The adapter receives the fragments list; the mediator below creates one tab per adapter
        // item.
        this.pagerAdapter = new FragmentPageAdapter(this, this.fragments);
        ViewPager2 viewPager = (ViewPager2) this.findViewCached(ResourceIds.viewPager);
        viewPager.setAdapter(this.pagerAdapter);
        // attach() creates the tabs and calls bindTabIcon for each position, so every tab starts
        // with its normal icon.
        new TabLayoutMediator((TabLayout) this.findViewCached(ResourceIds.tabLayout), (ViewPager2) this.findViewCached(ResourceIds.viewPager),
                (tab, position) -> CustomTextFragment.bindTabIcon(this, tab, position)).attach();
        // The selection listener is added only after attach, so the initial selection of tab 0
        // produces no callback; its selected icon is set by hand here.
        TabLayout.Tab firstTab = ((TabLayout) this.findViewCached(ResourceIds.tabLayout)).getTabAt(0);
        if (firstTab != null) {
            this.updateTabIcon(firstTab, true);
        }

        ((TabLayout) this.findViewCached(ResourceIds.tabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Reselecting keeps the selected icon already shown, so nothing needs to change.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // A null tab is ignored; otherwise the tab's drawable swaps to the matching entry
                // of its tabIcons pair.
                if (tab != null) {
                    CustomTextFragment.onTabSelectionChanged(CustomTextFragment.this, tab, false);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    CustomTextFragment.onTabSelectionChanged(CustomTextFragment.this, tab, true);
                }
            }
        });
    }

    /**
     * Gives each tab a 20 dp square ImageView as its custom view, starting on the normal icon;
     * updateTabIcon later swaps it. tabIcons must hold an entry for every tab position the
     * mediator creates.
     */
    public static final void bindTabIcon(CustomTextFragment fragment, TabLayout.Tab tab, int position) {
        ImageView icon = new ImageView(fragment.getContext());
        icon.setImageResource(fragment.tabIcons.get(position).getFirst());
        icon.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.INSTANCE.dpToPx(20), DensityUtil.INSTANCE.dpToPx(20)));
        tab.setCustomView(icon);
    }

    /**
     * Static bridge called from the anonymous tab listener in setupPager.
     */
    public static final void onTabSelectionChanged(CustomTextFragment fragment, TabLayout.Tab tab, boolean isSelected) {
        fragment.updateTabIcon(tab, isSelected);
    }

    /**
     * Tabs without a custom view are left alone; a present custom view is cast to ImageView,
     * matching what bindTabIcon installs.
     */
    public final void updateTabIcon(TabLayout.Tab tab, boolean isSelected) {
        View customView = tab.getCustomView();
        if (customView != null) {
            Integer iconRes = isSelected ? this.tabIcons.get(tab.getPosition()).getSecond() : this.tabIcons.get(tab.getPosition()).getFirst();
            ((ImageView) customView).setImageResource(iconRes);
        }
    }

    /**
     * When isHidden() is true, the fragment is shown through a transaction first. The sheet expands only
     * once that commits, so it never animates while the fragment is still hidden. Otherwise the
     * sheet just expands.
     */
    public final void showSheet() {
        // isHidden is true after dismissSheet's hide transaction. This branch needs a non-null
        // fragment manager on the builder and the other needs behavior, so both require a fragment
        // created through Builder.show.
        if (this.isHidden()) {
            FragmentTransaction transaction = this.builder.getFragmentManager().beginTransaction();
            transaction.show(this);
            // runOnCommit runs after the transaction's operations have executed, so expansion
            // starts with the fragment already shown.
            transaction.runOnCommit(() -> CustomTextFragment.expandSheet(this));
            transaction.commit();
        } else {
            // The fragment is visible but the sheet may still be hidden, as right after creation,
            // when setupBehavior left it in STATE_HIDDEN.
            this.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Static bridge called from the commit callback in showSheet.
     */
    public static final void expandSheet(CustomTextFragment fragment) {
        fragment.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    // Hides the sheet; once it is fully hidden, the pages are notified and this fragment is hidden.
    public final void dismissSheet() {
        // Calling this on a sheet that is already hidden does nothing.
        if (this.behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            this.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // The callback is registered after the hidden state is requested; it ignores
            // intermediate states such as settling and acts only on STATE_HIDDEN.
            this.behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        for (BaseFragment page : (List<BaseFragment>) CustomTextFragment.fragmentsOf(CustomTextFragment.this)) {
                            // Every page's onHide runs before the fragment itself is hidden.
                            page.onHide();
                        }

                        FragmentTransaction transaction = CustomTextFragment.builderOf(CustomTextFragment.this).getFragmentManager().beginTransaction();
                        // Hiding the fragment makes isHidden true, which sends the next showSheet
                        // through its show transaction.
                        transaction.hide(CustomTextFragment.this);
                        transaction.commit();
                        // The callback removes itself after the first hidden state, so later state
                        // changes of the sheet do not hide the fragment again.
                        behavior.removeBottomSheetCallback(this);
                    }
                }
            });
        }
    }

    /**
     * The notify methods forward page events to the matching Builder callback; each does nothing
     * when that callback was not set.
     */
    public final void notifyAlignmentChanged(int alignment) {
        Function1<Integer, Unit> callback = this.builder.getAlignmentCallback();
        if (callback != null) {
            callback.invoke(alignment);
        }
    }

    /**
     * Invokes the callback registered with setClearStrokeCallback.
     */
    public final void notifyOnStrokeOff() {
        Function0<Unit> callback = this.builder.getStrokeOffCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void notifyOnShadowToggle() {
        Function0<Unit> callback = this.builder.getShadowToggleCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void notifyArrangementChanged(int arrangement) {
        Function1<Integer, Unit> callback = this.builder.getArrangementCallback();
        if (callback != null) {
            callback.invoke(arrangement);
        }
    }

    /**
     * Invokes the callback registered with setResetCallback.
     */
    public final void notifyOnTextReset() {
        Function0<Unit> callback = this.builder.getTextResetCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Invokes the callback registered with setOpacityCallback, passing the value unchanged.
     */
    public final void notifyTextAlpha(float alpha) {
        Function1<Float, Unit> callback = this.builder.getAlphaCallback();
        if (callback != null) {
            callback.invoke(alpha);
        }
    }

    public final void notifyOnTextClose() {
        Function0<Unit> callback = this.builder.getTextCloseCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void notifyOnBoldToggle() {
        Function0<Unit> callback = this.builder.getBoldToggleCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void notifyLetterSpacing(float spacing) {
        Function1<Float, Unit> callback = this.builder.getLetterSpacingCallback();
        if (callback != null) {
            callback.invoke(spacing);
        }
    }

    /**
     * Invokes the callback registered with setHeightCallback, which stores the line-spacing
     * callback.
     */
    public final void notifyLineSpacing(float spacing) {
        Function1<Float, Unit> callback = this.builder.getLineSpacingCallback();
        if (callback != null) {
            callback.invoke(spacing);
        }
    }

    public final void notifyOnFontImport() {
        Function0<Unit> callback = this.builder.getFontImportCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void notifyOnColorPicker() {
        Function0<Unit> callback = this.builder.getColorPickerCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void notifyOnShadowOff() {
        Function0<Unit> callback = this.builder.getShadowOffCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void notifyColorChanged(ColorModel colorBean) {
        Function1<ColorModel, Unit> callback = this.builder.getColorCallback();
        if (callback != null) {
            callback.invoke(colorBean);
        }
    }

    public final void notifyOnStrokeToggle() {
        Function0<Unit> callback = this.builder.getStrokeToggleCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Reads the Builder fields directly rather than through getters; the effect is the same, with
     * null meaning no call.
     */
    public final void notifyEditStart() {
        if (this.builder.editStartCallback != null) {
            this.builder.editStartCallback.invoke();
        }
    }

    public final void notifyEditEnd() {
        if (this.builder.editEndCallback != null) {
            this.builder.editEndCallback.invoke();
        }
    }

    /**
     * Invokes the callback registered with setFontCallback.
     */
    public final void notifyFontChanged(Font font) {
        Function1<Font, Unit> callback = this.builder.getFontCallback();
        if (callback != null) {
            callback.invoke(font);
        }
    }

    // Finds a view in the fragment's root view and caches it by id.
    public View findViewCached(int viewId) {
        // A cache hit skips getView entirely, so a cached view is returned even while getView is
        // null; onDestroyView clears the cache so such views do not outlive their hierarchy.
        View view = this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            // Before the view is created or after it is destroyed there is no root; null is
            // returned and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            // Missing ids are not cached either, so they are searched again on each call.
            if (view == null) {
                return null;
            }
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Static accessors used from the anonymous bottom-sheet callback in dismissSheet.
     */
    public static final Builder builderOf(CustomTextFragment fragment) {
        return fragment.builder;
    }

    public static final List fragmentsOf(CustomTextFragment fragment) {
        return fragment.fragments;
    }

    /**
     * Collects the host's callbacks and sheet placement. Callback setters return the Builder for
     * chaining; show fixes the manager, container and sheet layout and creates the fragment, which
     * keeps this Builder, so callbacks may still be set afterwards.
     */
    public static final class Builder {
        public ViewGroup bottomSheetLayout;
        public FragmentManager fragmentManager;
        /**
         * Stays 0 until show sets it; setupBehavior reads it only when a manager is present, which
         * show also supplies.
         */
        public int containerId;
        public Function0<Unit> onCloseCallback;
        public Function1<? super Font, Unit> fontCallback;
        public Function1<? super ColorModel, Unit> colorCallback;
        public Function1<? super Float, Unit> lineSpacingCallback;
        public Function1<? super Float, Unit> letterSpacingCallback;
        public Function1<? super Integer, Unit> arrangementCallback;
        public Function1<? super Integer, Unit> alignmentCallback;
        public Function0<Unit> shadowToggleCallback;
        public Function0<Unit> strokeToggleCallback;
        public Function0<Unit> strokeOffCallback;
        public Function0<Unit> shadowOffCallback;
        public Function0<Unit> boldToggleCallback;
        public Function0<Unit> textCloseCallback;
        public Function0<Unit> colorPickerCallback;
        public Function0<Unit> fontImportCallback;
        public Function0<Unit> textResetCallback;
        public Function1<? super Float, Unit> alphaCallback;
        public Function0<Unit> editStartCallback;
        public Function0<Unit> editEndCallback;

        // A spacing bar's touch start and end; the editor pairs them around the drag.
        public final Builder setEditStartCallback(Function0<Unit> callback) {
            this.editStartCallback = callback;
            return this;
        }

        public final Builder setEditEndCallback(Function0<Unit> callback) {
            this.editEndCallback = callback;
            return this;
        }

        /**
         * The casts narrow the stored wildcard types to the argument type the notify methods pass;
         * with erased generics they do nothing at run time.
         */
        public final Function1<Float, Unit> getLetterSpacingCallback() {
            return (Function1<Float, Unit>) this.letterSpacingCallback;
        }

        public final Function1<Float, Unit> getLineSpacingCallback() {
            return (Function1<Float, Unit>) this.lineSpacingCallback;
        }

        public final Function0<Unit> getTextResetCallback() {
            return this.textResetCallback;
        }

        public final Function0<Unit> getOnCloseCallback() {
            return this.onCloseCallback;
        }

        public final Function0<Unit> getShadowToggleCallback() {
            return this.shadowToggleCallback;
        }

        public final Function0<Unit> getStrokeToggleCallback() {
            return this.strokeToggleCallback;
        }

        public final Function1<Integer, Unit> getAlignmentCallback() {
            return (Function1<Integer, Unit>) this.alignmentCallback;
        }

        public final Function1<Integer, Unit> getArrangementCallback() {
            return (Function1<Integer, Unit>) this.arrangementCallback;
        }

        public final Function0<Unit> getFontImportCallback() {
            return this.fontImportCallback;
        }

        public final Function0<Unit> getTextCloseCallback() {
            return this.textCloseCallback;
        }

        public final Function1<Float, Unit> getAlphaCallback() {
            return (Function1<Float, Unit>) this.alphaCallback;
        }

        public final Function0<Unit> getShadowOffCallback() {
            return this.shadowOffCallback;
        }

        /**
         * Unlike the callback setters these return nothing; show calls them itself.
         */
        public final void setBottomSheetLayout(ViewGroup bottomSheetLayout) {
            this.bottomSheetLayout = bottomSheetLayout;
        }

        public final void setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public final Builder setColorCallback(Function1<? super ColorModel, Unit> callback) {
            this.colorCallback = callback;
            return this;
        }

        public final Builder setFontCallback(Function1<? super Font, Unit> callback) {
            this.fontCallback = callback;
            return this;
        }

        public final Builder onClose(Function0<Unit> callback) {
            this.onCloseCallback = callback;
            return this;
        }

        /**
         * Stores the line-spacing callback, which notifyLineSpacing invokes with its float
         * argument.
         */
        public final Builder setHeightCallback(Function1<? super Float, Unit> callback) {
            this.lineSpacingCallback = callback;
            return this;
        }

        public final Builder onBoldToggle(Function0<Unit> callback) {
            this.boldToggleCallback = callback;
            return this;
        }

        public final Builder onColorPicker(Function0<Unit> callback) {
            this.colorPickerCallback = callback;
            return this;
        }

        /**
         * Stores strokeOffCallback, used by notifyOnStrokeOff.
         */
        public final Builder setClearStrokeCallback(Function0<Unit> callback) {
            this.strokeOffCallback = callback;
            return this;
        }

        public final Builder setLetterSpacingCallback(Function1<? super Float, Unit> callback) {
            this.letterSpacingCallback = callback;
            return this;
        }

        public final Builder setResetCallback(Function0<Unit> callback) {
            this.textResetCallback = callback;
            return this;
        }

        public final Builder onShadowToggle(Function0<Unit> callback) {
            this.shadowToggleCallback = callback;
            return this;
        }

        public final Builder onStrokeToggle(Function0<Unit> callback) {
            this.strokeToggleCallback = callback;
            return this;
        }

        public final Builder onAlignmentChanged(Function1<? super Integer, Unit> callback) {
            this.alignmentCallback = callback;
            return this;
        }

        public final Builder onArrangementChanged(Function1<? super Integer, Unit> callback) {
            this.arrangementCallback = callback;
            return this;
        }

        public final Builder onFontImport(Function0<Unit> callback) {
            this.fontImportCallback = callback;
            return this;
        }

        public final Builder onTextClose(Function0<Unit> callback) {
            this.textCloseCallback = callback;
            return this;
        }

        /**
         * Stores alphaCallback, used by notifyTextAlpha.
         */
        public final Builder setOpacityCallback(Function1<? super Float, Unit> callback) {
            this.alphaCallback = callback;
            return this;
        }

        public final Builder onShadowOff(Function0<Unit> callback) {
            this.shadowOffCallback = callback;
            return this;
        }

        /**
         * Sets all three placement values before constructing, because the constructor's
         * setupBehavior reads them at once and commits the add transaction. Calling show twice on
         * one Builder creates a second fragment that shares these callbacks.
         */
        public final CustomTextFragment show(FragmentManager fragmentManager, int containerId, ViewGroup bottomSheetLayout) {
            this.setFragmentManager(fragmentManager);
            this.containerId = containerId;
            this.setBottomSheetLayout(bottomSheetLayout);
            return new CustomTextFragment(this);
        }

        public final ViewGroup getBottomSheetLayout() {
            return this.bottomSheetLayout;
        }

        public final int getContainerId() {
            return this.containerId;
        }

        public final FragmentManager getFragmentManager() {
            return this.fragmentManager;
        }

        public final Function0<Unit> getBoldToggleCallback() {
            return this.boldToggleCallback;
        }

        /**
         * Cast as in the other getters; the stored callback may accept a supertype of ColorModel.
         */
        public final Function1<ColorModel, Unit> getColorCallback() {
            return (Function1<ColorModel, Unit>) this.colorCallback;
        }

        public final Function1<Font, Unit> getFontCallback() {
            return (Function1<Font, Unit>) this.fontCallback;
        }

        public final Function0<Unit> getColorPickerCallback() {
            return this.colorPickerCallback;
        }

        public final Function0<Unit> getStrokeOffCallback() {
            return this.strokeOffCallback;
        }
    }
}
