/*
 * Describes one aspect-ratio option by a title and selected and unselected icon ids; getRatio
 * turns the title into a width-over-height float, and uses the context's capture size when the
 * title is neither "a:b" nor the original-ratio string.
 */
package com.evrovex.puzzle.model.editor;

import android.content.Context;

import com.kuxin.pintushouzhang.R;

import java.util.List;

import kotlin.text.StringsKt;

import app.media.BitmapCapture;

import util.ResourceUtils;

public final class AspectRatio {
    private final int unSelectIconRes;
    private final int selectedIconRes;
    private final String ratioTitle;

    public final int getUnSelectIconRes() {
        return this.unSelectIconRes;
    }

    public final int getSelectedIconRes() {
        return this.selectedIconRes;
    }

    public AspectRatio(final String ratioTitle, final int selectedIconRes, final int unSelectIconRes) {
        super();
        this.ratioTitle = ratioTitle;
        this.selectedIconRes = selectedIconRes;
        this.unSelectIconRes = unSelectIconRes;
    }

    public final float getRatio(final Context context) {
        final List<String> split = StringsKt.split(this.ratioTitle, new String[] { ":" }, false, 0);
        float ratio;
        // Exactly two parts: "3:4" gives 3 / 4 = 0.75, while "1:2:3" has three parts and falls
        // through; a part that is not a number makes parseFloat throw.
        if (split.size() == 2) {
            ratio = Float.parseFloat(split.get(0)) / Float.parseFloat(split.get(1));
        }
        else if (this.ratioTitle.equals(ResourceUtils.getString(R.string.pic_original_ratio))) {
            // No real width over height is negative, so -1 serves as the marker for the
            // original-ratio title.
            ratio = -1.0f;
        }
        else {
            final android.util.Size captureSize = BitmapCapture.INSTANCE.captureSize(context);
            ratio = captureSize.getWidth() * 1.0f / captureSize.getHeight();
        }
        return ratio;
    }
}
