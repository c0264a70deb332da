/*
 * A horizontal hue picker: a rounded bar showing every hue, with a circular thumb the user drags
 * along it. onMeasure sets the shared radius, bar rectangle and thumb rectangle, and the bar is
 * inset by the radius at both ends. onDraw renders the hue strip once into an offscreen bitmap and
 * reuses it, drawing it scaled into the bar and clipped to a pill shape, then draws the thumb on
 * top. onTouchEvent moves the thumb and reads the colour of the bitmap column under its centre. It
 * reports that colour, made opaque, to the listener.
 */
package com.evrovex.puzzle.widget.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import util.DensityUtil;

public final class ColorBarView extends View {

    public static final Companion Companion = new Companion();

    /**
     * Half the view height. It serves both as the thumb radius and as the horizontal inset of the
     * bar from each edge.
     */
    public float radius;
    public final RectF barRect = new RectF(0f, 0f, 0f, 0f);
    public final RectF thumbRect = new RectF(0f, 0f, 0f, 0f);
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint linePaint;
    /**
     * Reused on every draw and reset before being rebuilt, so no Path is allocated per frame.
     */
    public Path clipPath;

    public Map<Integer, View> viewCache;

    public OnColorChangedListener colorListener;
    /**
     * Null until the first onDraw, which sizes it from the bar rectangle at that moment. Later
     * draws reuse it unchanged.
     */
    public BitmapBuffer buffer;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewCache = new LinkedHashMap<>();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DensityUtil.INSTANCE.dpToPxF(1f));
        strokePaint.setColor(Color.parseColor("#FFEAEAEA"));
        strokePaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        clipPath = new Path();
    }

    /**
     * Rebuilding from the red, green and blue channels alone forces alpha to fully opaque.
     */
    public final int toOpaqueColor(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    public final int bottomPadding() {
        return getPaddingBottom();
    }

    public final int topPadding() {
        return getPaddingTop();
    }

    /**
     * Recomputes the radius from the measured height, puts the thumb back at the left edge and
     * requests a redraw.
     */
    public final void updateThumb() {
        radius = getMeasuredHeight() / 2.0f;
        thumbRect.set(0f, (float) topPadding(), radius * 2,
                (float) (getMeasuredHeight() - bottomPadding()));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient is built only once. If the bar later changes size, the old bitmap is simply
        // scaled into the new rectangle.
        if (this.buffer == null) {
            buffer = new BitmapBuffer();
            buffer.setBitmap(
                    Bitmap.createBitmap((int) barRect.width(), (int) barRect.height(),
                            Bitmap.Config.ARGB_8888));

            buffer.setCanvas(new Canvas(buffer.getBitmap()));
            float h = 0.0f;

            // One hue per pixel column, spanning the full 0..360 range across the bar
            int colorSize = (int) barRect.width();
            int[] colorArray = new int[colorSize];
            for (int i2 = 0; i2 < colorSize; i2++) {
                colorArray[i2] = Color.HSVToColor(new float[]{h, 1.0f, 1.0f});
                // The hue steps by 360 divided by the width. For a 180-pixel bar the step is 2
                // degrees, so the columns run 0, 2, ... 358.
                h += 360 / ((float) colorSize);
            }
            // Each column becomes a vertical line spanning the full bitmap height, so every row
            // holds the same colours.
            for (int i3 = 0; i3 < colorSize; i3++) {
                linePaint.setColor(colorArray[i3]);
                float f = i3;
                buffer.getCanvas().drawLine(f, 0.0f, f, buffer.getBitmap().getHeight(), linePaint);
            }
        }
        canvas.save();
        clipPath.reset();
        // Using half the bar height as the corner radius gives fully rounded ends.
        clipPath.addRoundRect(barRect, barRect.height() / 2.0f, barRect.height() / 2.0f,
                Path.Direction.CW);
        canvas.clipPath(clipPath);
        // A null source rectangle draws the whole bitmap, scaled to fill the bar rectangle.
        canvas.drawBitmap(buffer.getBitmap(), null, barRect, null);

        // Restoring before the thumb is drawn keeps the thumb from being clipped to the bar.
        canvas.restore();

        // The circle is inset by 1dp from the radius. It is filled white first, then stroked with
        // the same geometry so the outline sits on top.
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(),
                radius - DensityUtil.INSTANCE.dpToPx(1), fillPaint);
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(),
                radius - DensityUtil.INSTANCE.dpToPx(1), strokePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int width;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The given sizes are used only when both specs are exact. Otherwise the width still comes
        // from the spec size, and the height is fixed at 22dp.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = DensityUtil.INSTANCE.dpToPx(22);
        }
        radius = height / 2.0f;
        thumbRect.set(0f, (float) topPadding(), radius * 2,
                (float) (height - bottomPadding()));
        // The bar is a third of the view's height, vertically centred
        int barHeight = (int) (height / 3.0f);
        float barTopOffset = (height - barHeight) / 2.0f;
        barRect.set(radius, barTopOffset + topPadding(), width - radius,
                barTopOffset + barHeight - bottomPadding());
        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The thumb centre is clamped to [radius, width-radius]. For width 300 and radius 11,
            // x=5 becomes 11 and x=295 becomes 289.
            if (x <= radius) {
                x = (int) radius;
            }
            if (x > getMeasuredWidth() - radius) {
                x = (int) (getMeasuredWidth() - radius);
            }
            thumbRect.set(x - radius, (float) topPadding(), radius + x,
                    (float) (getMeasuredHeight() - bottomPadding()));
            if (colorListener != null) {
                Bitmap bitmap = buffer.getBitmap();
                // Because the bar starts at x=radius, x-radius is the matching bitmap column. The
                // check keeps that column inside the bitmap. Row 0 is sampled because every row
                // carries the same colour.
                if (x - radius < bitmap.getWidth()) {
                    int pixelX = (int) (x - radius);
                    int color = bitmap.getPixel(pixelX, 0);
                    colorListener.onColorChanged(toOpaqueColor(color));
                }
            }
            invalidate();
        }
        // Returning true for every event keeps the view receiving the rest of the gesture,
        // including later move events.
        return true;
    }

    public final void setOnColorChangedListener(OnColorChangedListener listener) {
        colorListener = listener;
    }

    public static final class Companion {
        public Companion() {
        }

    }

    /**
     * Pairs the hue-strip bitmap with the canvas that draws into it.
     */
    public final class BitmapBuffer {
        public Bitmap bitmap;
        public Canvas canvas;

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        public final Canvas getCanvas() {
            return this.canvas;
        }

        public final void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public final void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }
    }

}
