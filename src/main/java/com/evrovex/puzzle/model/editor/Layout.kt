package com.evrovex.puzzle.model.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import util.DensityUtil
import kotlin.math.abs

/**
 * One cell of a grid collage. [left], [top], [right] and [bottom] place it as fractions (0..1) of
 * the collage; [layoutRect] is that box in pixels once [initSize] is known, inset by the outer
 * border on the collage's edges and by half the inner border on edges shared with other cells.
 */
class Layout(
    var left: Float = 0f,
    var top: Float = 0f,
    var right: Float = 1f,
    var bottom: Float = 1f
) {
    enum class Direction { NONE, LEFT, RIGHT, TOP, BOTTOM }

    var isSelected = false
    var imagePath = ""
    var filterId = ""
    var filterIntensity = 1f
    @Transient var filterBitmap: Bitmap? = null
    @Transient var withoutFilterBitmap: Bitmap? = null
    @Transient var applyFilterBitmap: Bitmap? = null
    var innerBorderSize = 0f
    var outerBorderSize = 0f
    var layoutRect: RectF? = null
    var width = 0f
    var height = 0f
    private var collageWidth = 0
    private var collageHeight = 0

    fun initSize(width: Int, height: Int) {
        collageWidth = width
        collageHeight = height
        updateRect()
    }

    fun setInnerBorder(size: Float) {
        innerBorderSize = size
        updateRect()
    }

    fun setOuterBorder(size: Float) {
        outerBorderSize = size
        updateRect()
    }

    private fun isOuter(edge: Float) = edge <= 0f || edge >= 1f

    private fun inset(edge: Float) = if (isOuter(edge)) outerBorderSize else innerBorderSize / 2

    private fun updateRect() {
        val rect = RectF(
            left * collageWidth + inset(left),
            top * collageHeight + inset(top),
            right * collageWidth - inset(right),
            bottom * collageHeight - inset(bottom)
        )
        layoutRect = rect
        width = rect.width()
        height = rect.height()
    }

    /** Which of the cell's inner edges (x, y) lies on, within a finger's reach. */
    fun getTouchBorderDirection(x: Float, y: Float): Direction {
        val rect = layoutRect ?: return Direction.NONE
        val reach = DensityUtil.dpToPx(12)
        val inX = x >= rect.left - reach && x <= rect.right + reach
        val inY = y >= rect.top - reach && y <= rect.bottom + reach
        return when {
            !isOuter(left) && inY && abs(x - rect.left) <= reach -> Direction.LEFT
            !isOuter(right) && inY && abs(x - rect.right) <= reach -> Direction.RIGHT
            !isOuter(top) && inX && abs(y - rect.top) <= reach -> Direction.TOP
            !isOuter(bottom) && inX && abs(y - rect.bottom) <= reach -> Direction.BOTTOM
            else -> Direction.NONE
        }
    }

    /** Outlines the selected cell. */
    fun drawBorder(canvas: Canvas, paint: Paint, radius: Float) {
        val rect = layoutRect ?: return
        if (isSelected) canvas.drawRoundRect(rect, radius, radius, paint)
    }

    /** Draws a bar, [scale] of the edge long, across the middle of each draggable edge. */
    fun drawDragBar(canvas: Canvas, paint: Paint, length: Int, strokeWidth: Int, scale: Float) {
        val rect = layoutRect ?: return
        if (!isSelected) return
        val half = length / 2f
        val barW = rect.width() * scale / 2
        val barH = rect.height() * scale / 2
        if (!isOuter(left)) canvas.drawRect(rect.left - half, rect.centerY() - barH, rect.left + half, rect.centerY() + barH, paint)
        if (!isOuter(right)) canvas.drawRect(rect.right - half, rect.centerY() - barH, rect.right + half, rect.centerY() + barH, paint)
        if (!isOuter(top)) canvas.drawRect(rect.centerX() - barW, rect.top - half, rect.centerX() + barW, rect.top + half, paint)
        if (!isOuter(bottom)) canvas.drawRect(rect.centerX() - barW, rect.bottom - half, rect.centerX() + barW, rect.bottom + half, paint)
    }

    // Each drag moves one inner edge by offset pixels, stopping where the shown cell would be
    // narrower or lower than min pixels or the edge would leave the collage.
    fun dragToLeft(offset: Int, min: Int) {
        val least = (min + inset(right) + innerBorderSize / 2) / collageWidth
        left = (left + offset.toFloat() / collageWidth).coerceIn(0f, maxOf(0f, right - least))
        updateRect()
    }

    fun dragToRight(offset: Int, min: Int) {
        val least = (min + inset(left) + innerBorderSize / 2) / collageWidth
        right = (right + offset.toFloat() / collageWidth).coerceIn(minOf(1f, left + least), 1f)
        updateRect()
    }

    fun dragToTop(offset: Int, min: Int) {
        val least = (min + inset(bottom) + innerBorderSize / 2) / collageHeight
        top = (top + offset.toFloat() / collageHeight).coerceIn(0f, maxOf(0f, bottom - least))
        updateRect()
    }

    fun dragToBottom(offset: Int, min: Int) {
        val least = (min + inset(top) + innerBorderSize / 2) / collageHeight
        bottom = (bottom + offset.toFloat() / collageHeight).coerceIn(minOf(1f, top + least), 1f)
        updateRect()
    }

    /** Exchanges photos (with their filters) with [other]; each cell keeps its place and selection. */
    fun swap(other: Layout) {
        imagePath = other.imagePath.also { other.imagePath = imagePath }
        filterId = other.filterId.also { other.filterId = filterId }
        filterIntensity = other.filterIntensity.also { other.filterIntensity = filterIntensity }
        filterBitmap = other.filterBitmap.also { other.filterBitmap = filterBitmap }
        withoutFilterBitmap = other.withoutFilterBitmap.also { other.withoutFilterBitmap = withoutFilterBitmap }
        applyFilterBitmap = other.applyFilterBitmap.also { other.applyFilterBitmap = applyFilterBitmap }
    }
}
