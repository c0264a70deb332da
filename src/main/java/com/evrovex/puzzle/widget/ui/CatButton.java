/*
 * A custom frame layout that shows an icon above or beside a title, both taken from XML
 * attributes, inside an outlined container. The constructor reads the attributes first, then
 * inflates the layout and pushes the stored icon resource and title into the inflated views. Each
 * time the view's size changes, the outline container gets a new rounded, stroked background.
 */
package com.evrovex.puzzle.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kuxin.pintushouzhang.R;

import java.util.LinkedHashMap;
import java.util.Map;

import util.DensityUtil;

public final class CatButton extends FrameLayout {

    public String title;
    public int iconResId;
    public final View viewLayout;
    public final LinearLayout outlineLayout;
    public final ImageView iconView;
    public final TextView titleView;

    public Map<Integer, View> viewCache;


    public CatButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        viewCache = new LinkedHashMap<>();
        title = "";
        // This must run before inflation fills the views. With no attributes, the icon stays 0 and
        // the title stays the empty string set just above.
        readAttributes(attrs);
        viewLayout = LayoutInflater.from(context).inflate(R.layout.widget_cat_button, this, true);
        outlineLayout = viewLayout.findViewById(R.id.llOutline);
        iconView = viewLayout.findViewById(R.id.ivIcon);
        titleView = viewLayout.findViewById(R.id.tvTitle);
        iconView.setImageResource(iconResId);
        titleView.setText(title);
    }

    /**
     * A null attribute set leaves both defaults untouched. The TypedArray is recycled after use,
     * as the platform requires.
     */
    public final void readAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.CatButton);
            iconResId = typedArray.getResourceId(R.styleable.CatButton_catIcon, iconResId);
            int titleResId = typedArray.getResourceId(R.styleable.CatButton_catTitle, 0);
            // A resource id of 0 means the title attribute was absent, so the current title is
            // kept instead of looking up a string.
            title = titleResId == 0 ? title : getContext().getString(titleResId);
            typedArray.recycle();
        }
    }

    /**
     * A fresh drawable is built on every size change, with a 2dp corner radius and a 1.5dp stroke.
     * The stroke width is cast to int, which drops any fractional pixel.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(DensityUtil.INSTANCE.dpToPxF(2f));
        gd.setStroke((int) DensityUtil.INSTANCE.dpToPxF(1.5f),
                Color.parseColor("#936AE7"));
        outlineLayout.setBackground(gd);
    }

}
