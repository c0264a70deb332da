/*
 * Draws a saturation-value colour picker: a panel that runs from white at the top-left to the
 * current hue at the top-right and to black along the bottom, with a white ring at the chosen
 * point. onSizeChanged sets bounds and calls computePanelRect and computeHueRect, and onDraw then
 * paints the panel from a bitmap cached per hue. Touches are clamped into panel-relative pointerX
 * and pointerY, updateFromPoint and svFromPoint turn these into saturation and value, and the
 * listener is told the resulting colour. setColor runs the other way, moving the pointer to match
 * a colour before applyColor reads it back, so it needs a prior size change to set panelRect.
 */
package com.evrovex.puzzle.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import util.DensityUtil;

public final class ColorPanelView extends View {
    public static final Companion COMPANION = new Companion(null);

    /**
     * Gap in pixels between the panel and the hue strip; init sets it from 0 dp, so it adds
     * nothing to the measuring or rect maths.
     */
    public int sliderSpacing;
    public int hueWidth;
    /**
     * Radius of the white ring drawPanel draws at the pointer, 7 dp after init.
     */
    public int trackerRadius;

    public int borderWidth;
    public int minPadding;

    /**
     * Holds the default from the constructor until loadSliderTrackerColor replaces it with the
     * theme colour, which happens only while it still equals that default.
     */
    public int sliderTrackerColor;

    public String alphaSliderText;
    public OnColorChangedListener colorListener;
    public Paint panelPaint;
    public Paint trackerPaint;
    public Paint sliderTrackerPaint;

    /**
     * Reused on every draw and reset before each use, so no path data carries over between frames.
     */
    public final Path clipPath;

    /**
     * Hue is in degrees, 0 to 360; saturation and value are 0 to 1, as svFromPoint produces them
     * for an in-panel pointer.
     */
    public float hue;
    public float saturation;
    public float value;

    /**
     * Null until the first onSizeChanged; reset checks for that, while onDraw and the rect
     * builders assume it is set.
     */
    public Rect bounds;
    public Rect panelRect;
    public Shader valueShader;
    public Shader hueShader;
    /**
     * Bitmap of the panel for one hue; onSizeChanged nulls it so drawPanel makes a new one at the
     * new size.
     */
    public PanelCache cache;
    public PanelCache spareCache;

    public Map<Integer, View> viewCache;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /** Panel bitmap and the hue it was last drawn with. */
    public final class PanelCache {
        public Canvas canvas;
        public Bitmap bitmap;
        public float hue;

        public final Bitmap getBitmap()
        {
           return bitmap;
        }

        public final Canvas getCanvas()
        {
            return canvas;
        }

        public final float getHue()
        {
            return hue;
        }

        public final void setBitmap(Bitmap bitmap)
        {
            this.bitmap = bitmap;
        }

        public final void setCanvas(Canvas canvas)
        {
            this.canvas = canvas;
        }

        public final void setHue(float hue)
        {
            this.hue = hue;
        }
    }

    /**
     * Alpha from 0 to 255; getColor and applyColor's callback use it, and it is saved with the
     * instance state.
     */
    public int alpha;
    public int trackerMargin;
    /**
     * After clampPointerToPanel these are relative to panelRect's top-left, within 0..width and
     * 0..height.
     */
    public float pointerX;
    public float pointerY;
    public Rect hueRect;
    public int gap;
    /**
     * Raw position of the ACTION_DOWN; it is kept through moves, so updateFromPoint picks the
     * region where the gesture began, and it is nulled on ACTION_UP.
     */
    public Point touchPoint;

    public final void loadSliderTrackerColor(Context context) {
        TypedArray c = context.obtainStyledAttributes(new TypedValue().data, new int[]{android.R.attr.textColorSecondary});
        Intrinsics.checkNotNullExpressionValue(c, "c.obtainStyledAttributes…attr.textColorSecondary))");
        // Only a colour still at the default is replaced, so a value set earlier survives this
        // call.
        if (sliderTrackerColor == -4342339) {
            sliderTrackerColor = c.getColor(0, -4342339);
        }
        // A TypedArray must be recycled after reading, or it cannot be reused.
        c.recycle();
    }

    private final int getPreferredHeight() {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        return dpToPx(context, 200.0f);
    }

    private final int getPreferredWidth() {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The square panel's width plus the hue strip and spacing to its right, both 0 after init.
        return dpToPx(context, 200.0f) + hueWidth + sliderSpacing;
    }

    /** Turns the pointer into coordinates relative to the panel, clamped to its size. */
    public final void clampPointerToPanel() {
        Rect rect = panelRect;
        Intrinsics.checkNotNull(rect);
        // A pointer past the right or bottom keeps the full size: with left 10 and width 200, x 5
        // becomes 0, x 60 becomes 50 and x 300 becomes 200.
        float x = rect.width();
        float y = rect.height();
        float pointerX = this.pointerX;
        int left = rect.left;
        if (pointerX < left) {
            x = 0.0f;
        } else if (!(pointerX > rect.right)) {
            x = pointerX - left;
        }
        this.pointerX = x;
        float pointerY = this.pointerY;
        int top = rect.top;
        if (pointerY < top) {
            y = 0.0f;
        } else if (!(pointerY > rect.bottom)) {
            y = pointerY - top;
        }
        this.pointerY = y;
    }

    public final int dpToPx(Context context, float dp) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.75 and 7 dp give
        // 19.25 + 0.5 = 19.75, so 19.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public final void drawPanel(Canvas canvas) {
        Rect rect = panelRect;
        // Built once per size: a vertical white-to-black gradient over the panel height, in the
        // bitmap's own coordinates starting at 0.
        if (this.valueShader == null) {
            Intrinsics.checkNotNull(rect);
            int left = rect.left;
            float top = rect.top;
            float bottom = rect.bottom;
            this.valueShader = new LinearGradient(0, 0, 0, bottom - top, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        // Redraw the cached panel only when the hue has changed
        if (this.cache == null || this.cache.getHue() != hue) {
            if (this.cache == null) {
                this.cache = new PanelCache();
            }
            PanelCache panelCache = this.cache;
            Intrinsics.checkNotNull(panelCache);
            if (panelCache.getBitmap() == null) {
                Intrinsics.checkNotNull(rect);
                panelCache.setBitmap(Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888));
            }
            if (panelCache.getCanvas() == null) {
                Bitmap cacheBitmap = panelCache.getBitmap();
                Intrinsics.checkNotNull(cacheBitmap);
                panelCache.setCanvas(new Canvas(cacheBitmap));
            }
            // The hue at full saturation and value, the colour of the panel's top-right corner.
            int pureHue = Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
            Intrinsics.checkNotNull(rect);
            float left = rect.left;
            int top = rect.top;
            float right = rect.right;
            // A horizontal gradient from white at the left edge to the pure hue at the right edge.
            this.hueShader = new LinearGradient(0, 0, right - left, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP);
            Shader value = this.valueShader;
            Intrinsics.checkNotNull(value);
            Shader hueGradient = this.hueShader;
            Intrinsics.checkNotNull(hueGradient);
            // Multiplying the two gives white at top-left, the pure hue at top-right and black
            // along the bottom row.
            ComposeShader shader = new ComposeShader(value, hueGradient, PorterDuff.Mode.MULTIPLY);
            Paint paint = this.panelPaint;
            Intrinsics.checkNotNull(paint);
            paint.setShader(shader);
            Canvas cacheCanvas = panelCache.getCanvas();
            Intrinsics.checkNotNull(cacheCanvas);
            Bitmap cacheBitmap = panelCache.getBitmap();
            Intrinsics.checkNotNull(cacheBitmap);
            cacheCanvas.drawRect(0.0f, 0.0f, cacheBitmap.getWidth(), cacheBitmap.getHeight(), paint);
            // Recording the hue lets later draws with the same hue skip this repaint and reuse the
            // bitmap.
            panelCache.setHue(hue);
        }
        // save and restore limit the rounded clip to the bitmap, so the tracker ring below may
        // overhang the panel's corners.
        canvas.save();
        clipPath.reset();
        Path path = clipPath;
        RectF roundRect = new RectF(rect);
        DensityUtil density = DensityUtil.INSTANCE;
        // Corners rounded by 5 dp on both axes.
        path.addRoundRect(roundRect, density.dpToPxF(5.0f), density.dpToPxF(5.0f), Path.Direction.CCW);
        canvas.clipPath(clipPath);
        PanelCache panelCache = this.cache;
        Intrinsics.checkNotNull(panelCache);
        Bitmap bitmap = panelCache.getBitmap();
        Intrinsics.checkNotNull(bitmap);
        Intrinsics.checkNotNull(rect);
        canvas.drawBitmap(bitmap, null, rect, null);
        canvas.restore();
        Paint paint = this.trackerPaint;
        Intrinsics.checkNotNull(paint);
        paint.setColor(Color.WHITE);
        // The pointer is panel-relative, so the panel's offset in the view is added back to place
        // the ring.
        canvas.drawCircle(this.pointerX + rect.left, this.pointerY + rect.top, trackerRadius, paint);
    }

    public final void init(Context context, AttributeSet attrs) {
        // Set to the default first so loadSliderTrackerColor sees it and loads the theme colour.
        sliderTrackerColor = -4342339;
        loadSliderTrackerColor(context);
        Context viewContext = getContext();
        Intrinsics.checkNotNullExpressionValue(viewContext, "getContext()");
        // Both are 0 dp, so the panel takes the full width of bounds and hueRect has zero width.
        hueWidth = dpToPx(viewContext, 0.0f);
        sliderSpacing = dpToPx(viewContext, 0.0f);
        trackerRadius = dpToPx(viewContext, 7.0f);
        gap = dpToPx(viewContext, 3.0f);
        trackerMargin = dpToPx(viewContext, 4.0f);
        borderWidth = dpToPx(viewContext, 2.0f);
        // With 0 here the padding getters only lift negative padding to 0.
        minPadding = 0;
        initPaints();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public final void initPaints() {
        this.panelPaint = new Paint();
        this.trackerPaint = new Paint();
        this.sliderTrackerPaint = new Paint();
        Paint paint = this.trackerPaint;
        Intrinsics.checkNotNull(paint);
        // A 7 dp stroke, so the tracker is drawn as a ring rather than a filled dot.
        paint.setStyle(Paint.Style.STROKE);
        Paint paint2 = this.trackerPaint;
        Intrinsics.checkNotNull(paint2);
        paint2.setAntiAlias(true);
        Paint paint3 = this.trackerPaint;
        Intrinsics.checkNotNull(paint3);
        paint3.setStrokeWidth(DensityUtil.INSTANCE.dpToPxF(7.0f));
        Paint paint4 = this.sliderTrackerPaint;
        Intrinsics.checkNotNull(paint4);
        paint4.setColor(this.sliderTrackerColor);
        Paint paint5 = this.sliderTrackerPaint;
        Intrinsics.checkNotNull(paint5);
        paint5.setStyle(Paint.Style.STROKE);
        Paint paint6 = this.sliderTrackerPaint;
        Intrinsics.checkNotNull(paint6);
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        paint6.setStrokeWidth(dpToPx(context, 2.0f));
        Paint paint7 = this.sliderTrackerPaint;
        Intrinsics.checkNotNull(paint7);
        paint7.setAntiAlias(true);
    }

    /**
     * Returns true when a colour component changed; returns false with no DOWN point or a DOWN
     * point outside both regions, and then onTouchEvent leaves the event to super.
     */
    public final boolean updateFromPoint() {
        Point point = this.touchPoint;
        if (point == null) {
            return false;
        }
        Intrinsics.checkNotNull(point);
        int x = point.x;
        Point point2 = this.touchPoint;
        Intrinsics.checkNotNull(point2);
        int y = point2.y;
        Rect rect = this.hueRect;
        Intrinsics.checkNotNull(rect);
        // With hueWidth 0, hueRect is empty and Rect.contains is false for it, so touches go to
        // the panel branch.
        if (rect.contains(x, y)) {
            this.hue = hueFromY(this.pointerY);
            return true;
        }
        Rect rect2 = panelRect;
        Intrinsics.checkNotNull(rect2);
        if (!rect2.contains(x, y)) {
            return false;
        }
        // Reads the clamped pointer, not touchPoint, so a drag past the edge still gives a value
        // at the border.
        float[] sv = svFromPoint(this.pointerX, this.pointerY);
        saturation = sv[0];
        value = sv[1];
        return true;
    }

    public final String getAlphaSliderText() {
        return this.alphaSliderText;
    }

    public final int getColor() {
        // Packs the current alpha and HSV into one ARGB int.
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    @Override
    public int getPaddingBottom() {
        // minPadding is a floor under each padding value; the measure and size code goes through
        // these getters.
        return Math.max(super.getPaddingBottom(), minPadding);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(super.getPaddingLeft(), minPadding);
    }

    @Override
    public int getPaddingRight() {
        return Math.max(super.getPaddingRight(), minPadding);
    }

    @Override
    public int getPaddingTop() {
        return Math.max(super.getPaddingTop(), minPadding);
    }

    public final int getSliderTrackerColor() {
        return this.sliderTrackerColor;
    }

    /**
     * Clamps y into hueRect and maps its top to 360 and bottom to 0: with top 0, height 200 and y
     * 50, the result is 360 - 50*360/200 = 270.
     */
    public final float hueFromY(float y) {
        Rect rect = this.hueRect;
        Intrinsics.checkNotNull(rect);
        float height = rect.height();
        int top = rect.top;
        float f = 0.0f;
        if (!(y < top)) {
            if (y > rect.bottom) {
                f = height;
            } else {
                f = y - top;
            }
        }
        return 360.0f - ((f * 360.0f) / height);
    }

    /**
     * Expects panel-relative input without clamping: on a 200 by 200 panel, x 50 and y 50 give
     * saturation 0.25 and value 0.75; a zero width or height makes the divisor infinite.
     */
    public final float[] svFromPoint(float x, float y) {
        float[] result = new float[2];
        Rect rect = panelRect;
        Intrinsics.checkNotNull(rect);
        float width = rect.width();
        Rect rect2 = panelRect;
        Intrinsics.checkNotNull(rect2);
        float height = rect2.height();
        result[0] = (1.0f / width) * x;
        result[1] = 1.0f - ((1.0f / height) * y);
        return result;
    }

    /**
     * Does nothing before the first onSizeChanged, because computePanelRect needs bounds.
     * Otherwise it restores opaque full hue, saturation and value, and puts the pointer back at
     * the panel's top-right corner.
     */
    public final void reset() {
        if (this.bounds != null) {
            this.alpha = 255;
            this.hue = 360.0f;
            this.saturation = 1.0f;
            this.value = 1.0f;
            computePanelRect();
            invalidate();
        }
    }

    /**
     * Takes alpha and hue from the colour but saturation and value from the current pointer, so
     * the pointer must already sit at the colour's place, as setColor arranges.
     */
    public final void applyColor(int color, boolean emit) {
        int alphaValue = Color.alpha(color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        float[] out = new float[3];
        Color.RGBToHSV(red, green, blue, out);
        this.alpha = alphaValue;
        float[] svFromPoint = svFromPoint(this.pointerX, this.pointerY);
        this.hue = out[0];
        this.saturation = svFromPoint[0];
        this.value = svFromPoint[1];
        // setColor passes false, so setting a colour in code does not call the listener.
        if (emit && this.colorListener != null) {
            OnColorChangedListener onColorChangedListener = this.colorListener;
            Intrinsics.checkNotNull(onColorChangedListener);
            onColorChangedListener.onColorChanged(Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value}));
        }
        invalidate();
    }

    public final void computeHueRect() {
        Rect rect = this.bounds;
        Intrinsics.checkNotNull(rect);
        int right = rect.right;
        // A strip hueWidth wide at the right edge of bounds, full height.
        this.hueRect = new Rect(right - this.hueWidth, rect.top, right, rect.bottom);
    }

    /**
     * The panel spans bounds minus the slider and spacing on the right. The pointer starts at its
     * top-right corner, where the full saturation and value lie.
     */
    public final void computePanelRect() {
        Rect rect = this.bounds;
        Intrinsics.checkNotNull(rect);
        int left = rect.left;
        int top = rect.top;
        int bottom = rect.bottom;
        int right = rect.right;
        panelRect = new Rect(left, top, (right - this.sliderSpacing) - this.hueWidth, bottom);
        Rect rect2 = panelRect;
        Intrinsics.checkNotNull(rect2);
        this.pointerX = rect2.width();
        Rect rect3 = panelRect;
        Intrinsics.checkNotNull(rect3);
        this.pointerY = 0.0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect rect = this.bounds;
        Intrinsics.checkNotNull(rect);
        // An empty bounds would give a zero-sized panel, and Bitmap.createBitmap throws for a
        // width or height of 0.
        if (rect.width() > 0) {
            Rect rect2 = this.bounds;
            Intrinsics.checkNotNull(rect2);
            if (rect2.height() > 0) {
                drawPanel(canvas);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes exclude padding until the end; the panel is meant to be square, with the strip and
        // spacing beside it.
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthAllowed = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightAllowed = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        // Example with spacing and strip 0: 400 wide by 600 high gives widthNeeded 600, which does
        // not fit, and heightNeeded 400, which does, so the height becomes 400 for a square.
        if (widthMode != View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
            // Neither side is exact: fit the panel plus the hue slider into the allowed space
            int widthNeeded = heightAllowed + this.sliderSpacing + this.hueWidth;
            int heightNeeded = widthAllowed - this.sliderSpacing - this.hueWidth;
            boolean fitsWidth = widthNeeded <= widthAllowed;
            boolean fitsHeight = heightNeeded <= heightAllowed;
            if (fitsWidth && fitsHeight) {
                heightAllowed = heightNeeded;
            } else if (!fitsHeight && fitsWidth) {
                widthAllowed = widthNeeded;
            } else if (!fitsWidth && fitsHeight) {
                heightAllowed = heightNeeded;
            }
        } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
            int heightNeeded = widthAllowed - this.sliderSpacing - this.hueWidth;
            if (heightNeeded <= heightAllowed) {
                heightAllowed = heightNeeded;
            }
        } else if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {
            int widthNeeded = this.sliderSpacing + heightAllowed + this.hueWidth;
            if (widthNeeded <= widthAllowed) {
                widthAllowed = widthNeeded;
            }
        }
        // Padding is added back, since the allowed sizes had it removed.
        setMeasuredDimension(widthAllowed + getPaddingLeft() + getPaddingRight(), heightAllowed + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Intrinsics.checkNotNullParameter(state, "state");
        // Only a Bundle from onSaveInstanceState is unpacked; any other state goes to super
        // unchanged.
        if (state instanceof Bundle) {
            Bundle basket = (Bundle) state;
            this.alpha = basket.getInt("alpha");
            this.hue = basket.getFloat("hue");
            this.saturation = basket.getFloat("sat");
            this.value = basket.getFloat("val");
            this.alphaSliderText = basket.getString("alpha_text");
            // Hands the parent class its own state, stored under the key used in
            // onSaveInstanceState.
            state = basket.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The parent's state is nested under its own key so that onRestoreInstanceState can pass
        // it back.
        state.putParcelable("instanceState", super.onSaveInstanceState());
        state.putInt("alpha", this.alpha);
        state.putFloat("hue", this.hue);
        state.putFloat("sat", this.saturation);
        state.putFloat("val", this.value);
        state.putString("alpha_text", this.alphaSliderText);
        return state;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are the view's area inside its padding.
        this.bounds = new Rect();
        Rect rect = this.bounds;
        Intrinsics.checkNotNull(rect);
        rect.left = getPaddingLeft();
        Rect rect2 = this.bounds;
        Intrinsics.checkNotNull(rect2);
        rect2.right = w - getPaddingRight();
        Rect rect3 = this.bounds;
        Intrinsics.checkNotNull(rect3);
        rect3.top = getPaddingTop();
        Rect rect4 = this.bounds;
        Intrinsics.checkNotNull(rect4);
        rect4.bottom = h - getPaddingBottom();
        // Dropping shaders and caches makes drawPanel rebuild them at the new size on the next
        // draw.
        this.valueShader = null;
        this.hueShader = null;
        this.cache = null;
        this.spareCache = null;
        // computePanelRect also moves the pointer back to the panel's top-right corner.
        computePanelRect();
        computeHueRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Raw view coordinates are stored first and then turned into clamped panel-relative ones.
        this.pointerX = event.getX();
        this.pointerY = event.getY();
        clampPointerToPanel();
        int action = event.getAction();
        boolean needsUpdate = false;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    needsUpdate = updateFromPoint();
                    if (this.colorListener != null) {
                        OnColorChangedListener onColorChangedListener = this.colorListener;
                        Intrinsics.checkNotNull(onColorChangedListener);
                        // The listener gets full alpha here, whatever the alpha field holds.
                        onColorChangedListener.onColorChanged(Color.HSVToColor(255, new float[]{this.hue, this.saturation, this.value}));
                    }
                }
            } else {
                // Clearing the point first makes updateFromPoint return false, so UP alone does
                // not redraw and falls through to super.
                this.touchPoint = null;
                needsUpdate = updateFromPoint();
                if (this.colorListener != null) {
                    OnColorChangedListener onColorChangedListener2 = this.colorListener;
                    Intrinsics.checkNotNull(onColorChangedListener2);
                    onColorChangedListener2.onColorChanged(Color.HSVToColor(255, new float[]{this.hue, this.saturation, this.value}));
                }
            }
        } else {
            // DOWN records the point and updates the colour but does not call the listener.
            this.touchPoint = new Point((int) event.getX(), (int) event.getY());
            needsUpdate = updateFromPoint();
        }
        // Returns true, consuming the event, only when a colour component changed; otherwise the
        // default View handling runs.
        if (needsUpdate) {
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public final void setAlphaSliderText(int res) {
        String string = getContext().getString(res);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(res)");
        setAlphaSliderText(string);
    }

    public final void setAlphaSliderText(String alphaSliderText) {
        this.alphaSliderText = alphaSliderText;
        invalidate();
    }

    /**
     * Needs panelRect, so it must follow the first onSizeChanged. Example: saturation 0.5 and
     * value 0.25 on a 200 by 100 panel put the pointer at 100, 75, which svFromPoint reads back as
     * 0.5 and 1 - 75/100 = 0.25.
     */
    public final void setColor(int color) {
        // Moves the pointer to the colour's saturation and value, which applyColor reads back.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.pointerX = hsv[1] * panelRect.width();
        this.pointerY = (1.0f - hsv[2]) * panelRect.height();
        applyColor(color, false);
    }

    public final void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorListener = listener;
    }

    public final void setSliderTrackerColor(int sliderTrackerColor) {
        this.sliderTrackerColor = sliderTrackerColor;
        Paint paint = this.sliderTrackerPaint;
        Intrinsics.checkNotNull(paint);
        // sliderTrackerPaint is created by initPaints, which runs in the constructor, so it is set
        // here.
        paint.setColor(this.sliderTrackerColor);
        invalidate();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        // Mask 4 makes the bridge constructor pass defStyle 0 while keeping attrs.
        this(context, attrs, 0, 4, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public ColorPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
        this.alpha = 255;
        this.hue = 360.0f;
        this.saturation = 1.0f;
        this.value = 1.0f;
        this.sliderTrackerColor = -4342339;
        this.clipPath = new Path();
        // Colour defaults are set before init, since loadSliderTrackerColor compares against the
        // slider colour.
        init(context, attrs);
    }

    public ColorPanelView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of the mask replaces attrs with null and bit 4 replaces defStyle with 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
