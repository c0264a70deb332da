/*
 * Holds a text widget's content and styling, and keeps its font size in two linked forms: scale, a
 * multiple of TextWidgetView's default text size, and textSizeRatio, that size divided by the
 * container width. setScale and updateEditorSize derive the ratio from scale. setEditorSize goes
 * the other way and rebuilds scale from the stored ratio for the new width. getLayoutAlignment and
 * getTypeface turn the stored alignment code and font path into Android Layout.Alignment and
 * Typeface objects.
 */
package com.evrovex.puzzle.model.editor;

import android.graphics.Typeface;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import puzzle.widget.TextWidgetView;

import java.io.File;

import annotation.FieldFlag;

public final class TextWidgetModel extends WidgetBaseModel {
    /**
     * One of TextWidgetView.Alignment's int codes, LEFT by default; getLayoutAlignment maps it to
     * an Android alignment.
     */
    private int alignment;
    private String fontId;
    private boolean isBold;
    private String shadowColor;
    private String color;
    /**
     * Path that getTypeface opens; empty by default.
     */
    @FieldFlag
    private String localFont;
    private float letterSpacing;
    private float shadowRadius;
    private float shadowDxRatio;
    private boolean isShowTextShadow;
    private boolean isShowTextStroke;
    private float lineSpacingMultiplier;
    /**
     * Text size divided by container width, kept in step with scale by setScale and
     * updateEditorSize; setTextSizeRatio can change it alone.
     */
    private float textSizeRatio;
    private String text;
    /**
     * One of TextWidgetView.Arrangement's int codes, WRAPPED by default.
     */
    private int arrangement;
    private String textStrokeColor;
    private String font;
    private float strokeWidthRatio;
    private float shadowDyRatio;
    /**
     * Written only by the constructor and setScale, so every later change also refreshes
     * textSizeRatio.
     */
    @FieldFlag
    private float scale;

    public final int getAlignment() {
        return this.alignment;
    }

    /**
     * Maps LEFT to ALIGN_NORMAL and CENTER to ALIGN_CENTER. Every other value, including unknown
     * ones, becomes ALIGN_OPPOSITE.
     */
    public final android.text.Layout.Alignment getLayoutAlignment() {
        final int alignment = this.alignment;
        final TextWidgetView.Alignment instance = TextWidgetView.Alignment.INSTANCE;
        opposite: {
            android.text.Layout.Alignment layoutAlignment;
            if (alignment == instance.getLEFT()) {
                layoutAlignment = android.text.Layout.Alignment.ALIGN_NORMAL;
            }
            else {
                if (alignment != instance.getCENTER()) {
                    // Breaking out of the labeled block skips its return and falls through to
                    // ALIGN_OPPOSITE.
                    break opposite;
                }
                layoutAlignment = android.text.Layout.Alignment.ALIGN_CENTER;
            }
            return layoutAlignment;
        }
        return android.text.Layout.Alignment.ALIGN_OPPOSITE;
    }

    public final int getArrangement() {
        return this.arrangement;
    }

    public final String getColor() {
        return this.color;
    }

    public final String getFont() {
        return this.font;
    }

    public final String getFontId() {
        return this.fontId;
    }

    public final float getLetterSpacing() {
        return this.letterSpacing;
    }

    public final float getLineSpacingMultiplier() {
        return this.lineSpacingMultiplier;
    }

    public final String getLocalFont() {
        return this.localFont;
    }

    public final float getScale() {
        return this.scale;
    }

    public final String getShadowColor() {
        return this.shadowColor;
    }

    public final float getShadowDxRatio() {
        return this.shadowDxRatio;
    }

    public final float getShadowDyRatio() {
        return this.shadowDyRatio;
    }

    public final float getShadowRadius() {
        return this.shadowRadius;
    }

    public final float getStrokeWidthRatio() {
        return this.strokeWidthRatio;
    }

    public final String getText() {
        return this.text;
    }

    public final float getTextSize() {
        // Does not read textSizeRatio; with scale 2.0 and a default size of 27 this returns 54.
        return this.scale * TextWidgetView.Companion.getDefaultTextSize();
    }

    public final float getTextSizeRatio() {
        return this.textSizeRatio;
    }

    public final String getTextStrokeColor() {
        return this.textStrokeColor;
    }

    public final Typeface getTypeface() {
        // Opens the file on every call and caches nothing; a missing file gives null, leaving the
        // choice of typeface to the caller.
        final File file = new File(this.localFont);
        Typeface fromFile;
        if (file.exists()) {
            fromFile = Typeface.createFromFile(file);
        }
        else {
            fromFile = null;
        }
        return fromFile;
    }

    public final boolean isBold() {
        return this.isBold;
    }

    public final boolean isShowTextShadow() {
        return this.isShowTextShadow;
    }

    public final boolean isShowTextStroke() {
        return this.isShowTextStroke;
    }

    public final void setAlignment(final int alignment) {
        this.alignment = alignment;
    }

    public final void setArrangement(final int arrangement) {
        this.arrangement = arrangement;
    }

    public final void setBold(final boolean isBold) {
        this.isBold = isBold;
    }

    public final void setColor(final String color) {
        this.color = color;
    }

    @Override
    public void setEditorSize(final android.util.Size editorSize) {
        // The base update runs first, so its changes are in place before setScale reads the
        // container width.
        super.setEditorSize(editorSize);
        // Rebuilds scale from the stored ratio. For example, ratio 0.05, width 1080 and base size
        // 27 give a scale of 2.0. That setScale call keeps textSizeRatio as it was.
        this.setScale(this.textSizeRatio * editorSize.getWidth() / TextWidgetView.Companion.getDefaultTextSize());
    }

    public final void setFont(final String font) {
        this.font = font;
    }

    public final void setFontId(final String fontId) {
        this.fontId = fontId;
    }

    public final void setLetterSpacing(final float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public final void setLineSpacingMultiplier(final float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    public final void setLocalFont(final String localFont) {
        this.localFont = localFont;
    }

    /**
     * textSizeRatio follows the text size at the new scale. A container width of 0 makes the ratio
     * Infinity or NaN.
     */
    public final void setScale(final float scale) {
        this.scale = scale;
        // Example: scale 2.0 and a default size of 27 give 54, which on a 1080-wide container
        // becomes a ratio of 0.05.
        this.textSizeRatio = this.getTextSize() / this.getContainerSize().getWidth();
    }

    public final void setShadowColor(final String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public final void setShadowDxRatio(final float shadowDxRatio) {
        this.shadowDxRatio = shadowDxRatio;
    }

    public final void setShadowDyRatio(final float shadowDyRatio) {
        this.shadowDyRatio = shadowDyRatio;
    }

    public final void setShadowRadius(final float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public final void setShowTextShadow(final boolean isShowTextShadow) {
        this.isShowTextShadow = isShowTextShadow;
    }

    public final void setShowTextStroke(final boolean isShowTextStroke) {
        this.isShowTextStroke = isShowTextStroke;
    }

    public final void setStrokeWidthRatio(final float strokeWidthRatio) {
        this.strokeWidthRatio = strokeWidthRatio;
    }

    public final void setText(final String text) {
        this.text = text;
    }

    public final void setTextSizeRatio(final float textSizeRatio) {
        // Leaves scale, and so getTextSize, unchanged; setEditorSize later rebuilds scale from
        // this ratio, while setScale and updateEditorSize would overwrite it.
        this.textSizeRatio = textSizeRatio;
    }

    public final void setTextStrokeColor(final String textStrokeColor) {
        this.textStrokeColor = textStrokeColor;
    }

    @Override
    public String toString() {
        // Prints text, color, scale, font, spacing, alignment, alpha and arrangement after the
        // base text, using the labels textColor and orientation for color and arrangement; bold,
        // font id, shadow and stroke settings are left out.
        final StringBuilder append = new StringBuilder().append(super.toString()).append(" TextWidgetModel(text='").append(this.text).append("', textColor='").append(this.color).append("', scale=").append(this.scale).append(", font='");
        final String font = this.font;
        final float textSizeRatio = this.textSizeRatio;
        final float lineSpacingMultiplier = this.lineSpacingMultiplier;
        final float letterSpacing = this.letterSpacing;
        final int alignment = this.alignment;
        final float alpha = this.getAlpha();
        final int arrangement = this.arrangement;
        final StringBuilder append2 = append.append(font).append("', textSizeRatio=").append(textSizeRatio).append(", lineSpacingMultiplier=").append(lineSpacingMultiplier).append(", letterSpacing=").append(letterSpacing).append(", textAlign='").append(alignment).append("', alpha=").append(alpha).append(", orientation='").append(arrangement).append("')");
        return append2.toString();
    }

    @Override
    public void updateEditorSize(final android.util.Size size) {
        super.updateEditorSize(size);
        // Unlike setEditorSize, this keeps scale and recomputes the ratio from it; with scale 2.0,
        // a default size of 27 and a container width of 540 afterwards, the ratio becomes 0.1.
        this.textSizeRatio = this.getTextSize() / this.getContainerSize().getWidth();
    }

    public TextWidgetModel() {
        this(new android.util.Size(0, 0));
    }

    /**
     * textSizeRatio is left at 0 here because scale is assigned directly rather than through
     * setScale; it gets a value once setScale, updateEditorSize or setTextSizeRatio runs.
     */
    public TextWidgetModel(final android.util.Size size) {
        super(size);
        this.setType("text");
        this.text = "";
        this.fontId = "";
        this.font = "";
        this.localFont = "";
        this.color = "#000000";
        this.lineSpacingMultiplier = 1.0f;
        this.alignment = TextWidgetView.Alignment.INSTANCE.getLEFT();
        this.arrangement = TextWidgetView.Arrangement.INSTANCE.getWRAPPED();
        this.textStrokeColor = "#000000";
        this.strokeWidthRatio = 0.2f;
        this.shadowRadius = 0.01f;
        this.shadowDxRatio = 0.03f;
        this.shadowDyRatio = 0.03f;
        this.shadowColor = "#4D000000";
        this.scale = 1.0f;
    }
}
