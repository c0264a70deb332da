/*
 * Lets the user set letter spacing, line spacing, arrangement and alignment for a text and
 * forwards each change to a parent CustomTextFragment. Two seek bars send their float progress
 * while a drag is in progress, and five text buttons choose a wrapped or straight arrangement and
 * left, center or right alignment. Each button press first restyles its group so that one option
 * looks selected and then notifies the parent; if the parent is of another type, only the styling
 * changes. initViews sets the default selection and makes the title widths equal after layout, and
 * setSeekProgress lets a caller push values back into the bars.
 */
package app.fontpicker;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.media.ShapeHelper;

import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import base.BaseFragment;

import puzzle.widget.TextWidgetView;

import util.DensityUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

final public class TextSpacingFragment extends BaseFragment {

    /**
     * Filled by findChildView and cleared in onDestroyView, so a recreated layout is looked up
     * fresh instead of reusing old views.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_spacing;
    }

    /**
     * Highlights the horizontal option and hands the wrapped arrangement value to the parent
     * through notifyArrangementChanged.
     */
    public static final void onSpacingHorizontalClicked(TextSpacingFragment fragment, View view) {
        TextWidgetView.Arrangement arrangement = TextWidgetView.Arrangement.INSTANCE;

        // Styling is updated before the parent is told, so the buttons show the choice even when
        // no CustomTextFragment parent exists.
        fragment.updateSpacingSelection(arrangement.getWRAPPED());

        Fragment parent = fragment.getParentFragment();

        if (parent instanceof CustomTextFragment) {
            ((CustomTextFragment) parent).notifyArrangementChanged(arrangement.getWRAPPED());
        }
    }

    /**
     * Highlights the vertical option and hands the straight arrangement value to the parent
     * through notifyArrangementChanged.
     */
    public static final void onSpacingVerticalClicked(TextSpacingFragment fragment, View view) {
        TextWidgetView.Arrangement arrangement = TextWidgetView.Arrangement.INSTANCE;

        // Same order as the horizontal handler: restyle first, then notify the parent if it is a
        // CustomTextFragment.
        fragment.updateSpacingSelection(arrangement.getSTRAIGHT());

        Fragment parent = fragment.getParentFragment();

        if (parent instanceof CustomTextFragment) {
            ((CustomTextFragment) parent).notifyArrangementChanged(arrangement.getSTRAIGHT());
        }
    }

    /**
     * All three alignment buttons report their value to the parent through notifyAlignmentChanged.
     */
    public static final void onAlignLeftClicked(TextSpacingFragment fragment, View view) {
        TextWidgetView.Alignment alignment = TextWidgetView.Alignment.INSTANCE;

        // Each alignment handler restyles all three buttons for its value before notifying a
        // CustomTextFragment parent.
        fragment.updateAlignSelection(alignment.getLEFT());

        Fragment parent = fragment.getParentFragment();

        if (parent instanceof CustomTextFragment) {
            ((CustomTextFragment) parent).notifyAlignmentChanged(alignment.getLEFT());
        }
    }

    public static final void onAlignCenterClicked(TextSpacingFragment fragment, View view) {
        TextWidgetView.Alignment alignment = TextWidgetView.Alignment.INSTANCE;

        fragment.updateAlignSelection(alignment.getCENTER());

        Fragment parent = fragment.getParentFragment();

        if (parent instanceof CustomTextFragment) {
            ((CustomTextFragment) parent).notifyAlignmentChanged(alignment.getCENTER());
        }
    }

    public static final void onAlignRightClicked(TextSpacingFragment fragment, View view) {
        TextWidgetView.Alignment alignment = TextWidgetView.Alignment.INSTANCE;

        fragment.updateAlignSelection(alignment.getRIGHT());

        Fragment parent = fragment.getParentFragment();

        if (parent instanceof CustomTextFragment) {
            ((CustomTextFragment) parent).notifyAlignmentChanged(alignment.getRIGHT());
        }
    }

    /**
     * Selected look: a rounded background with a 3dp corner radius and a fixed fill, a 1dp outline
     * whose fixed colour is also used for the text, and a bold typeface with fake bold turned off.
     * It is the reverse of unhighlightText.
     */
    public static final void applyHighlight(TextView textView) {
        ShapeHelper shapeHelper = ShapeHelper.INSTANCE;
        int parseColor = Color.parseColor("#FFE7DBFE");
        int dp = DensityUtil.INSTANCE.dpToPx(3);
        GradientDrawable roundRectangle = shapeHelper.roundRect(parseColor, dp);
        roundRectangle.setStroke(DensityUtil.INSTANCE.dpToPx(1), Color.parseColor("#FF936AE7"));
        textView.setBackground(roundRectangle);
        textView.getPaint().setFakeBoldText(false);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.parseColor("#FF936AE7"));
    }

    @Override
    public void bindListeners() {

        // The letter spacing bar reports to notifyLetterSpacing, and the line spacing bar below
        // reports to notifyLineSpacing.
        IndicatorSeekBar spacingLetterSeekBar = (IndicatorSeekBar) findChildView(R.id.seekBarLetterSpacing);

        // Both seek bars use the same pattern. Touch start calls notifyEditStart, touch
        // end calls notifyEditEnd, and each move sends progressFloat to the parent.
        spacingLetterSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                Fragment parent = getParentFragment();

                if (parent instanceof CustomTextFragment) {
                    ((CustomTextFragment) parent).notifyEditStart();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                Fragment parent = getParentFragment();

                if (parent instanceof CustomTextFragment) {
                    ((CustomTextFragment) parent).notifyEditEnd();
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {

                Fragment parent = getParentFragment();

                if (parent instanceof CustomTextFragment) {
                    ((CustomTextFragment) parent).notifyLetterSpacing(seekParams.progressFloat);
                }
            }
        });

        // This listener differs from the letter spacing one only in calling notifyLineSpacing.
        IndicatorSeekBar spacingLineSeekBar = (IndicatorSeekBar) findChildView(R.id.seekBarLineSpacing);

        spacingLineSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                Fragment parent = getParentFragment();

                if (parent instanceof CustomTextFragment) {
                    ((CustomTextFragment) parent).notifyEditStart();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                Fragment parent = getParentFragment();

                if (parent instanceof CustomTextFragment) {
                    ((CustomTextFragment) parent).notifyEditEnd();
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {

                Fragment parent = getParentFragment();

                if (parent instanceof CustomTextFragment) {
                    ((CustomTextFragment) parent).notifyLineSpacing(seekParams.progressFloat);
                }
            }
        });

        ((TextView) findChildView(R.id.tvHorizontal)).setOnClickListener(view -> onSpacingHorizontalClicked(this, view));

        ((TextView) findChildView(R.id.tvVertical)).setOnClickListener(view -> onSpacingVerticalClicked(this, view));

        ((TextView) findChildView(R.id.tvLeft)).setOnClickListener(view -> onAlignLeftClicked(this, view));

        ((TextView) findChildView(R.id.tvCenter)).setOnClickListener(view -> onAlignCenterClicked(this, view));

        ((TextView) findChildView(R.id.tvRight)).setOnClickListener(view -> onAlignRightClicked(this, view));
    }

    public View findChildView(int viewId) {

        // Returns null while the fragment has no view or the id is absent; neither case is cached,
        // so a later call searches again.
        View view = viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();

            if (rootView != null) {
                view = rootView.findViewById(viewId);
                if (view != null) viewCache.put(viewId, view);
            }
        }
        return view;
    }

    public final void updateAlignSelection(int selection) {
        TextWidgetView.Alignment alignment = TextWidgetView.Alignment.INSTANCE;

        // Returns early when the fragment is not attached, before any view lookup.
        if (!isAdded()) return;

        TextView remainingView;

        // Example: CENTER highlights tvCenter and clears tvLeft in the branch and tvRight through
        // remainingView, so each branch touches all three buttons once.
        if (selection == alignment.getLEFT()) {

            TextView leftView = (TextView) findChildView(R.id.tvLeft);
            highlightText(leftView);
            TextView centerView = (TextView) findChildView(R.id.tvCenter);
            unhighlightText(centerView);
            remainingView = (TextView) findChildView(R.id.tvRight);

        } else if (selection == alignment.getCENTER()) {

            TextView centerView = (TextView) findChildView(R.id.tvCenter);
            highlightText(centerView);
            TextView leftView = (TextView) findChildView(R.id.tvLeft);
            unhighlightText(leftView);
            remainingView = (TextView) findChildView(R.id.tvRight);

        } else if (selection == alignment.getRIGHT()) {

            TextView rightView = (TextView) findChildView(R.id.tvRight);
            highlightText(rightView);
            TextView centerView = (TextView) findChildView(R.id.tvCenter);
            unhighlightText(centerView);
            remainingView = (TextView) findChildView(R.id.tvLeft);

        } else {
            // An unknown value changes nothing and leaves the previous highlight in place.
            return;
        }
        unhighlightText(remainingView);
    }

    public final void updateSpacingSelection(int selectedOption) {
        TextView otherView;
        TextWidgetView.Arrangement arrangement = TextWidgetView.Arrangement.INSTANCE;

        if (!isAdded()) return;

        // Only WRAPPED selects the horizontal button; any other value, not just STRAIGHT,
        // highlights the vertical one.
        if (selectedOption == arrangement.getWRAPPED()) {

            TextView horizontalView = (TextView) findChildView(R.id.tvHorizontal);
            highlightText(horizontalView);
            otherView = (TextView) findChildView(R.id.tvVertical);

        } else {
            TextView verticalView = (TextView) findChildView(R.id.tvVertical);
            highlightText(verticalView);
            otherView = (TextView) findChildView(R.id.tvHorizontal);
        }
        unhighlightText(otherView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void initViews() {

        // The starting selection is always wrapped and left, and no current text values are read
        // here.
        alignTitleWidths();

        TextWidgetView.Arrangement arrangement = TextWidgetView.Arrangement.INSTANCE;
        updateSpacingSelection(arrangement.getWRAPPED());

        TextWidgetView.Alignment alignment = TextWidgetView.Alignment.INSTANCE;
        updateAlignSelection(alignment.getLEFT());
    }

    // Once laid out, gives each pair of title views the width of the wider one
    public final void alignTitleWidths() {

        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The listener runs on every layout pass but does nothing until all four titles
                // have a non-zero width, that is, until they have been measured.
                if (((TextView) findChildView(R.id.tvLetterSpacingTitle)).getWidth() != 0 &&
                        ((TextView) findChildView(R.id.tvSpacingMultiplierTitle)).getWidth() != 0 &&
                        ((TextView) findChildView(R.id.tvArrangeTitle)).getWidth() != 0 &&
                        ((TextView) findChildView(R.id.tvAlignTitle)).getWidth() != 0) {
                    {
                        // Example: a 120px letter spacing title and a 150px spacing multiplier
                        // title give max 150, and both titles are then set to 150px wide.
                        TextView[] arrayOfTextView = new TextView[2];
                        TextView textView = (TextView) findChildView(R.id.tvLetterSpacingTitle);
                        arrayOfTextView[0] = textView;
                        TextView textView2 = (TextView) findChildView(R.id.tvSpacingMultiplierTitle);
                        arrayOfTextView[1] = textView2;
                        List<TextView> items = CollectionsKt.listOf(arrayOfTextView);

                        Iterator<TextView> listIterator = items.iterator();
                        // The list always holds two items, so this empty check cannot throw.
                        if (!listIterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        int max = listIterator.next().getWidth();
                        while (listIterator.hasNext()) {
                            int width = listIterator.next().getWidth();
                            if (max < width) {
                                max = width;
                            }
                        }
                        Iterator<TextView> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            TextView textView3 = iterator.next();
                            ViewGroup.LayoutParams layoutParams = textView3.getLayoutParams();
                            layoutParams.width = max;
                            textView3.setLayoutParams(layoutParams);
                        }
                    }

                    {
                        // The arrangement and alignment titles are made equal in the same way,
                        // independently of the first pair.
                        TextView[] arrayOfTextView = new TextView[2];
                        TextView textView = (TextView) findChildView(R.id.tvArrangeTitle);
                        arrayOfTextView[0] = textView;
                        TextView textView2 = (TextView) findChildView(R.id.tvAlignTitle);
                        arrayOfTextView[1] = textView2;
                        List<TextView> items = CollectionsKt.listOf(arrayOfTextView);

                        Iterator<TextView> listIterator = items.iterator();
                        if (!listIterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        int max = listIterator.next().getWidth();
                        while (listIterator.hasNext()) {
                            int width = listIterator.next().getWidth();
                            if (max < width) {
                                max = width;
                            }
                        }
                        Iterator<TextView> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            TextView textView3 = iterator.next();
                            ViewGroup.LayoutParams layoutParams = textView3.getLayoutParams();
                            layoutParams.width = max;
                            textView3.setLayoutParams(layoutParams);
                        }
                    }

                    // The listener removes itself after one successful pass, so the width changes
                    // it makes do not trigger further runs.
                    View rootView = getRootView();

                    if (rootView != null) {
                        android.view.ViewTreeObserver observer = rootView.getViewTreeObserver();
                        if (observer != null) observer.removeOnGlobalLayoutListener(this);
                    }
                }
            }
        };

        // If there is no root view yet, no listener is added and the titles keep their own widths.
        View rootView = getRootView();

        if (rootView != null) {
            android.view.ViewTreeObserver observer = rootView.getViewTreeObserver();
            if (observer != null) observer.addOnGlobalLayoutListener(listener);
        }
    }

    public final void highlightText(TextView textView) {

        // The highlight is posted to the view's message queue, so it is applied after the current
        // call returns, while unhighlightText takes effect at once.
        textView.post(() -> applyHighlight(textView));
    }

    public final void unhighlightText(TextView view) {

        view.setBackground(null);
        // Unselected look: no background, the default typeface with fake bold on, and a fixed text
        // colour.
        view.getPaint().setFakeBoldText(true);
        view.setTypeface(Typeface.DEFAULT);
        view.setTextColor(Color.parseColor("#FF989898"));
    }

    /**
     * letterSpacing goes to the letter spacing bar and lineSpacing to the line spacing bar.
     * Nothing is set unless both bars are present.
     */
    public final void setSeekProgress(float letterSpacing, float lineSpacing) {

        // Returns at once when the fragment is not attached.
        if (!isAdded()) return;

        IndicatorSeekBar spacingLetterSeekBar = (IndicatorSeekBar) findChildView(R.id.seekBarLetterSpacing);

        if (spacingLetterSeekBar != null) {

            IndicatorSeekBar spacingLineSeekBar = (IndicatorSeekBar) findChildView(R.id.seekBarLineSpacing);

            if (spacingLineSeekBar != null) {

                spacingLetterSeekBar.setProgress(letterSpacing);
                spacingLineSeekBar.setProgress(lineSpacing);
            }
        }
    }

    public static final class Factory {

        public Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        final public TextSpacingFragment create() {
            return new TextSpacingFragment();
        }
    }

    /**
     * Shared instance built through the marker constructor, which only delegates to the
     * no-argument one.
     */
    public static final Factory FACTORY = new Factory(null);
}
