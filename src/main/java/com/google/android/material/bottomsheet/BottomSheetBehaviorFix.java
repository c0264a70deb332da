package com.google.android.material.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bottom sheet behavior the editor's sheets name in their layout_behavior; the sheets cast
 * BottomSheetBehavior.from(...) to this type.
 */
public class BottomSheetBehaviorFix<V extends View> extends BottomSheetBehavior<V> {

    public BottomSheetBehaviorFix() {
        super();
    }

    public BottomSheetBehaviorFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
