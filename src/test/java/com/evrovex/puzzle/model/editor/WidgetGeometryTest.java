/*
 * Checks the widget geometry model, which keeps a widget's centre and size both in pixels and as
 * ratios of the editor size. The two ways of changing that size treat these values differently.
 * The file also checks how an AspectRatio turns its title into a width-to-height ratio.
 */
package com.evrovex.puzzle.model.editor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;
import com.kuxin.pintushouzhang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetGeometryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pixelsAndRatiosStayInStep() {
        // The editor is 1080x1920, so each ratio is the pixel value divided by the matching editor
        // dimension.
        WidgetBaseModel model = new WidgetBaseModel(new android.util.Size(1080, 1920));
        model.setCenterX(270);
        model.setCenterY(960);
        model.setWidth(540);
        model.setHeight(480);
        // 270/1080 = 0.25, 960/1920 = 0.5, 540/1080 = 0.5 and 480/1920 = 0.25.
        assertEquals(0.25f, model.getCenterXRatio(), 1e-6);
        assertEquals(0.5f, model.getCenterYRatio(), 1e-6);
        assertEquals(0.5f, model.getWidthRatio(), 1e-6);
        assertEquals(0.25f, model.getHeightRatio(), 1e-6);

        // setEditorSize keeps the ratios and rescales the pixels: 0.25*720 = 180, 0.5*1280 = 640,
        // 0.5*720 = 360 and 0.25*1280 = 320.
        model.setEditorSize(new android.util.Size(720, 1280));
        assertEquals(180f, model.getCenterX(), 1e-4);
        assertEquals(640f, model.getCenterY(), 1e-4);
        assertEquals(360f, model.getWidth(), 1e-4);
        assertEquals(320f, model.getHeight(), 1e-4);
        assertEquals(0.25f, model.getCenterXRatio(), 1e-6);
    }

    @Test
    public void updateEditorSizeKeepsPixelsAndRecomputesRatios() {
        WidgetBaseModel model = new WidgetBaseModel(new android.util.Size(1000, 1000));
        model.setCenterX(500);
        model.setHeight(250);
        // updateEditorSize does the opposite: the pixels stay put and the ratios are recomputed,
        // so 500/2000 = 0.25 and 250/500 = 0.5.
        model.updateEditorSize(new android.util.Size(2000, 500));
        assertEquals(500f, model.getCenterX(), 1e-4);
        assertEquals(0.25f, model.getCenterXRatio(), 1e-6);
        assertEquals(0.5f, model.getHeightRatio(), 1e-6);
    }

    @Test
    public void aspectRatioComesFromTitleOriginalOrScreen() {
        // A "w:h" title divides width by height, so "3:4" gives 0.75 and "16:9" gives about 1.778.
        assertEquals(0.75f, new AspectRatio("3:4", 0, 0).getRatio(context), 1e-6);
        assertEquals(16f / 9f, new AspectRatio("16:9", 0, 0).getRatio(context), 1e-6);
        // The original-ratio title yields exactly -1 rather than a real ratio.
        assertEquals(-1f, new AspectRatio(context.getString(R.string.pic_original_ratio), 0, 0).getRatio(context), 0);
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // The wallpaper title takes its ratio from the screen's width over its height.
        assertEquals(screen.widthPixels * 1f / screen.heightPixels,
                new AspectRatio(context.getString(R.string.wallpaper), 0, 0).getRatio(context), 1e-6);
    }
}
