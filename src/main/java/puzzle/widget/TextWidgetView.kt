/*
 * Renders a text widget model as an Android view with a border, four corner buttons and the text
 * split into stacked lines, and turns touches into drag, pinch-scale, corner scale-and-rotate,
 * button taps and single or double clicks. onMeasure splits the text into lines (a StaticLayout in
 * wrapped mode, one character per line otherwise), measures them with textPaint, records each
 * baseline, places the button regions and border, and sets the view size. onSizeChanged then calls
 * applyModel, which positions the view around the model's centre. onDraw draws what onMeasure
 * prepared. Touch state such as touchedLocation, lastLoc4, diagonal, lastScaleValue and hasMoved
 * carries over between events and is cleared on ACTION_UP. setFrameButtons must supply at least
 * one button before the first measure, because btnSize and the four corner lookups are lazy and
 * read the list once.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import app.widget.BaseEditorView
import app.widget.BaseViewWidget
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Font
import com.evrovex.puzzle.model.editor.FrameButton
import com.evrovex.puzzle.model.editor.TextWidgetModel
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel
import app.media.FeatureFlags
import com.google.gson.GsonBuilder
import util.ColorAlphaUtil
import util.ColorHelper
import android.graphics.Color as ColorParser
import util.DensityUtil
import app.util.ViewFader
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * 文本组件视图
 */
class TextWidgetView(
    context: Context,
    var textModel: TextWidgetModel,
    attrs: AttributeSet? = null
) :
    BaseViewWidget(context, attrs, 0) {

    companion object {
        /**
         * 20dp in pixels. applyTextStyle gives this fixed size to measurePaint, so measureContent
         * and the wrapped StaticLayout measure at this size rather than at the model's textSize.
         */
        val defaultTextSize: Float = DensityUtil.dpToPxF(20f)
    }

    private val frameButtons: MutableList<FrameButton> = arrayListOf()
    /**
     * Holds 0 while the touch started on the text body; otherwise it holds the FrameButton
     * location hit on ACTION_DOWN. It is reset to 0 on ACTION_UP.
     */
    private var touchedLocation: Int = 0

    /**
     * Coordinates are view-local. The first button in list order whose region contains the point
     * wins, and 0 means no button was hit.
     */
    fun getButtonLocationAt(x: Int, y: Int): Int {
        val location = frameButtons.find {
            it.region.contains(x, y)
        }
        return location?.location ?: 0
    }

    /**
     * 在对应位置画出图标按钮
     */
    private fun drawButtons(canvas: Canvas) {
        // Each bitmap is drawn with its top-left corner at its region's top-left; onMeasure sets
        // those regions.
        for (button in frameButtons) {
            canvas.drawBitmap(
                button.bitmap,
                button.region.bounds.left.toFloat(),
                button.region.bounds.top.toFloat(),
                bitmapPaint
            )
        }
    }

    private fun drawBorder(canvas: Canvas) {
        canvas.drawRect(borderRect, borderPaint)
    }


    /**
     * The Gson round trip gives the copy its own model, so editing it leaves this widget
     * unchanged. The copy is shifted 30 units on both axes, gets a fresh id and is not attached to
     * any parent.
     */
    fun duplicate(): TextWidgetView {
        val model = GsonBuilder().disableHtmlEscaping().create().fromJson(GsonBuilder().disableHtmlEscaping().create().toJson(textModel), TextWidgetModel::class.java)
        model.centerX = model.centerX + 30
        model.centerY = model.centerY + 30
        return TextWidgetView(context, model).apply {
            this.id = generateViewId()
        }
    }

    /**
     * Stays -1 until onSizeChanged first sets it; after that ACTION_DOWN and updateText recompute
     * it from measureContent.
     */
    private var diagonal = -1f //原对角线长
    /**
     * These points are raw screen coordinates taken from MotionEvent.rawX and rawY.
     */
    private var beginLoc4 = PointF() //初始点
    private var lastLoc4 = PointF() //最后一次点
    private var currentLoc4 = PointF() //当前点
    private var initCenterLoc4 = PointF() //屏幕上中心点


    private val bitmapPaint: Paint = Paint().apply { isAntiAlias = true }


    /**
     * 按钮大小
     */
    private val btnSize: Int by lazy {
        // Uses the first button's size for all four corners, so setFrameButtons must have added at
        // least one button before this is first read.
        frameButtons[0].size()
    }

    /**
     * Like the other three corner lookups, this is resolved once on first access, so a later
     * setFrameButtons call does not change it.
     */
    private val ltButton: FrameButton? by lazy {
        frameButtons.find {
            it.location == FrameButton.Location.LT
        }
    }

    private val rtButton: FrameButton? by lazy {
        frameButtons.find {
            it.location == FrameButton.Location.RT
        }
    }

    private val lbButton: FrameButton? by lazy {
        frameButtons.find {
            it.location == FrameButton.Location.LB
        }
    }

    private val rbButton: FrameButton? by lazy {
        frameButtons.find {
            it.location == FrameButton.Location.RB
        }
    }

    /**
     * 制作模板时不受交互开关限制
     */
    var forMakeTemplate = false


    /**
     * onTouchEvent only passes events to this detector while two or more pointers are down.
     */
    private val scaleDetector: ScaleGestureDetector = ScaleGestureDetector(context, TextScaleListener())


    /**
     * Pinch scale is multiplicative and clamped to 0.2..5. For example, scale 4.8 with factor 1.1
     * gives 5.28, which is stored as 5. Setting scaling makes onTouchEvent skip its single-pointer
     * drag and corner logic until ACTION_UP.
     */
    inner class TextScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (isEditable && textModel.text.isNotEmpty()) {
                parent.requestDisallowInterceptTouchEvent(true)
                scaling = true
                textModel.scale *= detector.scaleFactor
                textModel.scale = max(0.2f, min(textModel.scale, 5.0f))
                hideButtons()
                applyScale(textModel.scale)
                onScaleChanged(textModel.degree)
                return true
            }

            return false
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            eventListener?.onTouchStart(this@TextWidgetView)
            return super.onScaleBegin(detector)
        }

        // Buttons hidden during the pinch come back only when the widget is still editable and has
        // text.
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            if (isEditable && textModel.text.isNotEmpty()) {
                showButtons()
            }
            eventListener?.onTouchEnd(this@TextWidgetView)
        }
    }


    /**
     * 行信息
     */
    data class TextInfo(var text: String, var width: Float, var height: Int, var y: Float)

    /**
     * This is the x anchor for drawText, and textAlign decides which end of the line it marks. For
     * a 300 px wide view with 40 px buttons, the anchor is 260 for RIGHT, 150 for CENTER and 40
     * for LEFT, which keeps the text between the button columns.
     */
    val drawTextLineStartX: Float
        get() = when (textPaint.textAlign) {
            Paint.Align.RIGHT -> measuredWidth.toFloat() - btnSize
            Paint.Align.CENTER -> measuredWidth.toFloat() / 2
            else -> btnSize.toFloat()
        }

    private val borderRect: Rect = Rect()

    private val borderPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth =
            context.resources.getDimension(R.dimen.view_border_width)
        color = ColorHelper.getColor(context, R.color.viewBorder)
    }

    /**
     * measurePaint breaks lines and serves measureContent, while textPaint both measures in
     * onMeasure and draws, so the two can give different sizes.
     */
    private val measurePaint: TextPaint = TextPaint().apply { isAntiAlias = true }
    private val textPaint: TextPaint = TextPaint().apply { isAntiAlias = true }


    /**
     * Remembers the previous calcScale result, so each move adds only the change since the last
     * event to textModel.scale.
     */
    private var lastScaleValue = 0f

    /**
     * Twice the system slop. A move beyond this on either axis from beginLoc4 sets hasMoved, and
     * ACTION_UP then counts as a release instead of a click.
     */
    private val touchSlop: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop * 2
    }

    private var hasMoved = false

    /**
     * Built with measurePaint at width Int.MAX_VALUE, so on API 23 and up lines break only at
     * explicit newlines. countLines rebuilds it, and getLineText reads whatever countLines built
     * last.
     */
    var layout: StaticLayout = buildLayout(
        textModel.text,
        paint = measurePaint,
        width = Int.MAX_VALUE,
        alignment = textModel.layoutAlignment,
    )

    /**
     * onMeasure uses this as a running baseline. It starts one button height down so the first
     * line sits below the top buttons.
     */
    private var textBlockHeight = 0f
    private var lineGap = 0f

    /**
     * 画文字
     */
    private fun drawTextLines(canvas: Canvas) {
        // trim removes the trailing newline that wrapped lines carry, as well as any leading or
        // trailing spaces, but the widths measured in onMeasure still include those characters.
        for (line in textLines) {
            canvas.drawText(line.text.trim(), drawTextLineStartX, line.y, textPaint)
        }
    }

    private val textLines: MutableList<TextInfo> = mutableListOf()

    /**
     * 首次挂载时初始化一次
     */
    private var initialized = false

    override fun onDraw(canvas: Canvas) {
        // Border and buttons are drawn first, so the text is painted over them.
        if (borderVisibility == VISIBLE) {
            drawBorder(canvas)
        }
        if (buttonsVisibility == VISIBLE) {
            drawButtons(canvas)
        }
        // Stroke and shadow are re-read from the model on every frame, which is why hideStroke,
        // setBold and similar setters only need invalidate.
        textPaint.apply {
            isFakeBoldText = textModel.isBold
            color = ColorAlphaUtil.withAlpha(ColorParser.parseColor(textModel.color), textModel.alpha)
            if (textModel.isShowTextStroke) {
                strokeWidth = textSize * textModel.strokeWidthRatio
                style = Paint.Style.STROKE
                color = ColorParser.parseColor(textModel.textStrokeColor)
                strokeJoin = Paint.Join.ROUND
            }
            if (textModel.isShowTextShadow) {
                setShadowLayer(
                    textModel.shadowRadius,
                    textSize * textModel.shadowDxRatio,
                    textSize * textModel.shadowDyRatio,
                    ColorParser.parseColor(textModel.shadowColor)
                )
            }
        }
        // This first pass is the fill, with its shadow when that is on; with a stroke it is the
        // outline and shadow instead, under a second fill pass. The block after it
        // resets the paint to a plain FILL with the model colour and alpha, and clears the shadow,
        // so the second pass lays the fill on top.
        drawTextLines(canvas)
        textPaint.apply {
            strokeWidth = 0f
            color = ColorAlphaUtil.withAlpha(ColorParser.parseColor(textModel.color), textModel.alpha)
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.MITER
            setShadowLayer(0f, 0f, 0f, ColorParser.parseColor(textModel.shadowColor))
        }
        if (textModel.isShowTextStroke) drawTextLines(canvas)
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size that super sets is always replaced by setMeasuredDimension below; the measure
        // specs are ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val lineTextWidths = mutableListOf<Pair<Int, Float>>()
        textLines.clear()
        textPaint.apply {
            // Every style field is re-applied from the model on each pass, so setters only need to
            // change the model and request a layout.
            textSize = textModel.textSize
            letterSpacing = textModel.letterSpacing
            color = ColorParser.parseColor(textModel.color)
            textAlign = toPaintAlign(textModel.layoutAlignment)
            typeface = textModel.typeface
            isFakeBoldText = textModel.isBold
        }
        measurePaint.apply {
            isFakeBoldText = textModel.isBold
        }
        var measurePaintStyle = Paint.Style.FILL
        if (textModel.isShowTextStroke) {
            textPaint.apply {
                // The stroke width scales with the text size; for example, textSize 60 with ratio
                // 0.1 gives a 6 px stroke.
                strokeWidth = textSize * textModel.strokeWidthRatio
                style = Paint.Style.STROKE
                color = ColorParser.parseColor(textModel.textStrokeColor)
                strokeJoin = Paint.Join.ROUND
            }
            measurePaint.apply {
                // Inside measurePaint.apply, textSize is measurePaint's own size, the 20dp
                // default, and not the model's size.
                strokeWidth = textSize * textModel.strokeWidthRatio
                measurePaintStyle = Paint.Style.STROKE
            }
        } else {
            textPaint.apply {
                strokeWidth = 0f
                style = Paint.Style.FILL
                strokeJoin = Paint.Join.MITER
            }
            measurePaint.apply {
                strokeWidth = 0f
                measurePaintStyle = Paint.Style.FILL
            }
        }
        measurePaint.style = measurePaintStyle
        if (textModel.isShowTextShadow) {
            textPaint.apply {
                setShadowLayer(
                    textModel.shadowRadius,
                    textSize * textModel.shadowDxRatio,
                    textSize * textModel.shadowDyRatio,
                    ColorParser.parseColor(textModel.shadowColor)
                )
            }
            measurePaint.apply {
                setShadowLayer(
                    textModel.shadowRadius,
                    textSize * textModel.shadowDxRatio,
                    textSize * textModel.shadowDyRatio,
                    ColorParser.parseColor(textModel.shadowColor)
                )
            }
        } else {
            textPaint.setShadowLayer(0f, 0f, 0f, ColorParser.parseColor(textModel.shadowColor))
            measurePaint.setShadowLayer(0f, 0f, 0f, ColorParser.parseColor(textModel.shadowColor))
        }

        // For example, textSize 50 with multiplier 1.5 gives a 15 px gap.
        lineGap =
            textModel.textSize * 0.2f * textModel.lineSpacingMultiplier
        textBlockHeight = btnSize.toFloat()
        if (textModel.text.isNotEmpty()) {
            for (i in 0 until countLines(textModel.text)) {
                val lineText = getLineText(i)
                val lineTextWidth = textPaint.measureText(lineText)
                lineTextWidths.add(Pair(i, lineTextWidth))
                val bounds = Rect()
                textPaint.getTextBounds(lineText, 0, lineText.length, bounds)
                textBlockHeight += bounds.height() + lineGap
                textLines.add(
                    TextInfo(
                        lineText,
                        width = lineTextWidth,
                        height = bounds.height(),
                        y = textBlockHeight
                    )
                )
            }
            textBlockHeight += lineGap
        }

        // Width of the widest line, or 0 when there is no text.
        val maxLineTextWidth = lineTextWidths.ifEmpty { null }?.maxBy { it.second }?.second?.toInt() ?: 0
        val blockHeight = textBlockHeight.toInt()

        ltButton?.region?.set(0, 0, btnSize, btnSize)
        rtButton?.region?.set(btnSize + maxLineTextWidth, 0, btnSize * 2 + maxLineTextWidth, btnSize)
        lbButton?.region?.set(0, blockHeight, btnSize, btnSize + blockHeight)
        rbButton?.region?.set(
            btnSize + maxLineTextWidth, blockHeight, btnSize * 2 + maxLineTextWidth, btnSize + blockHeight
        )


        // The border is inset by half a button, so its corners fall on the button centres. In the
        // example it is (20,20,260,150).
        val margin = btnSize.toFloat() / 2
        borderRect.set(
            margin.toInt(),
            margin.toInt(),
            (btnSize + maxLineTextWidth + margin).toInt(),
            (blockHeight + margin).toInt()
        )
        // Empty text yields a square two buttons wide. Otherwise the example measures 280 by 170.
        if (maxLineTextWidth == 0 || blockHeight == 0) {
            setMeasuredDimension(btnSize * 2, btnSize * 2)
        } else {
            setMeasuredDimension(maxLineTextWidth + btnSize * 2, blockHeight + btnSize)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the first size sets diagonal; after that touches and text changes update it.
        if (diagonal < 0) {
            diagonal = computeDiagonal(w, h) //原对角线长
        }
        applyModel()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the parent receive the gesture when the widget is locked, unless it
        // is in template mode.
        if (!textModel.isInteractive && !forMakeTemplate) {
            return false
        }
        val pCount = event.pointerCount
        if (pCount >= 2) {
            scaleDetector.onTouchEvent(event)
        }
        if (!scaling) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    eventListener?.onTouchStart(this)
                    lastLoc4.set(event.rawX, event.rawY)
                    currentLoc4.set(event.rawX, event.rawY)
                    beginLoc4 = PointF(event.rawX, event.rawY)
                    // The framework maps event.x and event.y into the view's unrotated local
                    // space, so the hit test works against the button regions even when the view
                    // is rotated.
                    val location = getButtonLocationAt(event.x.toInt(), event.y.toInt())
                    touchedLocation = location
                    // The centre and diagonal are captured once per gesture, and the corner scale
                    // and rotation calculations measure from them.
                    initCenterLoc4 = viewCenterOnScreen
                    diagonal = run {
                        val size = measureContent()
                        computeDiagonal(size.width, size.height)
                    }

                    lastScaleValue =
                        FeatureFlags.calcScale(lastLoc4, initCenterLoc4, diagonal)
                }

                MotionEvent.ACTION_MOVE -> {
                    parent.requestDisallowInterceptTouchEvent(true)
                    currentLoc4.set(event.rawX, event.rawY)

                    if (abs(event.rawX - beginLoc4.x) > touchSlop || abs(event.rawY - beginLoc4.y) > touchSlop) {
                        hasMoved = true
                    }
                    // Drag uses the change since the previous event, because lastLoc4 is advanced
                    // at the end of each move. A widget that is not editable passes the drag to
                    // the listener instead of moving itself.
                    if (touchedLocation == 0) { // 中间区域是拖动
                        val dx = event.rawX - lastLoc4.x
                        val dy = event.rawY - lastLoc4.y
                        if (isEditable) {
                            onDrag(dx, dy)
                        } else {
                            eventListener?.onDrag(this, dx, dy)
                        }
                    }
                    // Corner drag adds the change in calcScale to the scale, then adds
                    // calcAngle(centre, previous point, current point) to the rotation. The result
                    // is passed through clampDegree and applied to the view.
                    if (touchedLocation == FrameButton.Location.RB && isEditable && textModel.text.isNotEmpty()) {
                        scaleValue = FeatureFlags.calcScale(
                            currentLoc4,
                            initCenterLoc4,
                            diagonal
                        )
                        val differentValue = scaleValue - lastScaleValue
                        textModel.scale = textModel.scale.plus(differentValue)
                        applyScale(textModel.scale)
                        lastScaleValue = scaleValue
                        //最大缩放5倍
                        if (textModel.scale < 0.2f) textModel.scale = 0.2f
                        if (textModel.scale > 5f) textModel.scale = 5f

                        textModel.degree =
                            textModel.degree.plus(FeatureFlags.calcAngle(initCenterLoc4, lastLoc4, currentLoc4))
                        textModel.degree = FeatureFlags.clampDegree(context, textModel.degree)
                        setRotationDegree(textModel.degree)
                    }
                    // Advanced after both branches, so drag and rotation both use the previous
                    // event's point.
                    lastLoc4.set(currentLoc4)
                }
            }

        }

        if (event.action == MotionEvent.ACTION_UP) {
            // A pinch ends the gesture here without firing any click or release.
            if (scaling) {
                scaling = false
            } else {
                // 移动距离判断，和移动时间判断
                if (!hasMoved) {
                    // A button action fires only when the touch began on that button and never
                    // moved past the slop.
                    if (touchedLocation == FrameButton.Location.LT) {
                        ltButton?.let { eventListener?.onActionItemClick(this, it.action) }
                    } else if (touchedLocation == FrameButton.Location.RT) {
                        rtButton?.let { eventListener?.onActionItemClick(this, it.action) }

                    } else if (touchedLocation == FrameButton.Location.LB) {
                        lbButton?.let { eventListener?.onActionItemClick(this, it.action) }

                    } else if (touchedLocation == FrameButton.Location.RB) {
                        // 右下角按钮只用于缩放和旋转
                    } else {
                        // onWidgetClick fires on every tap. Taps at 0 and 300 ms also fire a
                        // double-click. Taps at 0 and 450 ms do not, and the counters reset. For
                        // taps at 0 and 600 ms, the 500 ms runnable has already cleared the count,
                        // so the second tap starts a new pair.
                        eventListener?.onWidgetClick(this)
                        tapCount++
                        if (tapCount == 1) {
                            firstTapTime = System.currentTimeMillis()
                            postDelayed(Runnable {
                                tapCount = 0
                                firstTapTime = 0L
                                secondTapTime = 0L
                            }, 500L)
                        } else if (tapCount == 2) {
                            secondTapTime = System.currentTimeMillis()
                            if (secondTapTime - firstTapTime < 400L) {
                                eventListener?.onWidgetDoubleClick(this)
                            }
                            tapCount = 0
                            firstTapTime = 0L
                            secondTapTime = 0L
                        }

                    }
                } else {
                    // Only a moved gesture reports onTouchEnd here; taps do not.
                    if (isEditable) {
                        onRelease()
                    } else {
                        eventListener?.onDragEnd(this)
                    }
                    eventListener?.onTouchEnd(this)
                }
            }
            touchedLocation = 0
            hasMoved = false
        }
        return true
    }

    private var firstTapTime = 0L
    private var secondTapTime = 0L
    private var tapCount = 0
    var scaleValue = 0f

    /**
     * Adds the parent's screen position to the view's left and top, then adds half the measured
     * size. The default rotation pivot is the centre, so rotation does not move this point.
     * Calling it requires the parent to be a ViewGroup.
     */
    val viewCenterOnScreen: PointF
        get() {
            val loc = IntArray(2)
            (parent as ViewGroup).getLocationOnScreen(loc)
            val x = loc[0] + left
            val y = loc[1] + top
            return PointF(x + measuredWidth / 2f, y + measuredHeight / 2f)
        }

    var scaling = false

    /**
     * 按模型应用旋转、样式、位置和尺寸
     */
    private fun applyModel() {
        setRotationDegree(textModel.degree)
        textPaint.color = ColorParser.parseColor(textModel.color)
        applyLineSpacing(textModel.lineSpacingMultiplier, false)
        applyLetterSpacing(textModel.letterSpacing, false)
        applyArrangement(textModel.arrangement, false)
        applyAlignment(textModel.alignment, false)
        applyAlpha(textModel.alpha)

        //由中心点算出左上角
        val left = (textModel.centerX - measuredWidth / 2f).toInt()
        val top = (textModel.centerY - measuredHeight / 2f).toInt()

        layout(left, top, left + measuredWidth, top + measuredHeight)

        val lp = layoutParams as FrameLayout.LayoutParams
        lp.leftMargin = left
        lp.topMargin = top
        lp.width = measuredWidth
        lp.height = measuredHeight
        layoutParams = lp

        // Writes the measured size back so the model describes the current box.
        textModel.width = measuredWidth.toFloat()
        textModel.height = measuredHeight.toFloat()
    }

    override fun onEditableChanged(editable: Boolean) {
        if (editable) {
            showBorder()
            showButtons()
        } else {
            hideBorder()
            hideButtons()
        }
    }

    /**
     * Copies the view's current z-order into the model.
     */
    override fun reset() {
        textModel.zIndex = ViewFader.getZIndex(this)
    }

    /**
     * 拖动结束
     */
    override fun onRelease() {
        // Brings back the buttons that onDrag hid.
        if (!isEditable) return
        showButtons()
    }

    /**
     * 拖拽
     */
    override fun onDrag(dx: Float, dy: Float) {
        // Moves the model centre and re-lays out immediately; buttons stay hidden until onRelease.
        if (!isEditable) {
            return
        }
        textModel.centerX = textModel.centerX + dx
        textModel.centerY = textModel.centerY + dy
        applyModel()
        hideButtons()
        onScaleChanged(textModel.degree)
        eventListener?.onMoved(this)
    }


    /**
     * 不影响TextSizeRatio
     */
    fun applyAlpha(alpha: Float) {
        // Only stores the alpha; onDraw merges it into the fill colour.
        textModel.alpha = alpha
        invalidate()
    }

    fun measureContent(): Size {
        // 计算时用的，这个宽高是不准确的，换行的地方也是不准确的
        val lineGap = measurePaint.textSize * 0.2f * textModel.lineSpacingMultiplier
        var blockHeight = btnSize
        var layoutMaxWidth = 0
        for (i in 0 until countLines(textModel.text)) {
            val lineText = getLineText(i)
            val textWidth = measurePaint.measureText(lineText).toInt()
            if (textWidth > layoutMaxWidth) {
                layoutMaxWidth = textWidth
            }
            val bounds = Rect()
            measurePaint.getTextBounds(lineText, 0, lineText.length, bounds)
            blockHeight += (bounds.height() + lineGap).toInt()
        }
        blockHeight += lineGap.toInt()
        val finalWidth: Int
        val finalHeight: Int
        // blockHeight starts at btnSize, so this fallback is taken when the widest line has zero
        // width, for example empty text.
        if (layoutMaxWidth == 0 || blockHeight == 0) {
            finalWidth = btnSize * 2
            finalHeight = btnSize * 2
        } else {
            // 加上按钮宽
            finalWidth = layoutMaxWidth + btnSize * 2
            // 加上按钮高
            finalHeight = blockHeight + btnSize
        }
        return Size(finalWidth, finalHeight)
    }

    /**
     * @param text 整段文字
     */
    fun countLines(text: String): Int {
        // In wrapped mode the line count comes from a layout rebuilt from textModel.text, and the
        // text argument is not used. Any other arrangement counts one line per character, so "abc"
        // becomes three stacked lines.
        return if (textModel.arrangement == Arrangement.WRAPPED) {
            layout = buildLayout(
                textModel.text,
                paint = measurePaint,
                width = Int.MAX_VALUE,
                alignment = textModel.layoutAlignment,
            )
            layout.lineCount
        } else {
            text.length
        }
    }

    /**
     * @param line 行index
     */
    fun getLineText(line: Int): String {
        // Wrapped lines come from the layout built by the last countLines call, so countLines must
        // run first. Otherwise each line is the single UTF-16 char at that index.
        val lineText = if (textModel.arrangement == Arrangement.WRAPPED) {
            val start = layout.getLineStart(line)
            val end = layout.getLineEnd(line)
            layout.text.subSequence(start, end).toString()
        } else {
            textModel.text[line].toString()
        }
        return lineText
    }

    override fun getInteractiveState(): Boolean = textModel.isInteractive

    override fun setInteractiveState(value: Boolean) {
        textModel.isInteractive = value
    }

    override fun getWidgetData(): WidgetBaseModel {
        // Returns a Gson deep copy, so callers cannot change the live model through it.
        return GsonBuilder().disableHtmlEscaping().create().fromJson(GsonBuilder().disableHtmlEscaping().create().toJson(textModel), TextWidgetModel::class.java)
    }

    /**
     * 图像和边框，按钮
     */
    private var buttonsVisibility = View.VISIBLE
    private var borderVisibility = View.VISIBLE

    object Arrangement {
        /**
         * Any value other than WRAPPED is treated as per-character by countLines and getLineText.
         */
        val WRAPPED = 1 // 按行排列
        val STRAIGHT = 2 // 逐字排列
    }

    object Alignment {
        val LEFT = 1
        val CENTER = 2
        val RIGHT = 3
    }

    fun hideShadow() {
        // Redraws only; the measured size keeps any stroke or shadow effect until the next layout
        // pass.
        textModel.isShowTextShadow = false
        invalidate()
    }

    fun hideStroke() {
        textModel.isShowTextStroke = false
        invalidate()
    }

    fun applyTextStyle() {
        // Fixes measurePaint at the 20dp default with no letter spacing; applyLetterSpacing and
        // applyFont change it later.
        measurePaint.apply {
            textSize = defaultTextSize
            letterSpacing = 0f
            textAlign = toPaintAlign(textModel.layoutAlignment)
            typeface = textModel.typeface
        }
    }

    fun buildLayout(
        text: CharSequence, paint: TextPaint, width: Int, alignment: Layout.Alignment,
        spacingMultiplier: Float = 1f, spacingAdd: Float = 0f, includePad: Boolean = false
    ) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // On API 23 and up, the given paint, width and alignment are used, but the end index is
        // textModel.text's length, so text must be at least that long. Older versions use
        // measurePaint, the container width minus two buttons and the model alignment instead.
        StaticLayout.Builder.obtain(text, 0, textModel.text.length, paint, width)
            .setAlignment(alignment)
            .setLineSpacing(spacingAdd, spacingMultiplier)
            .setIncludePad(includePad)
            .build()
    } else {
        @Suppress("DEPRECATION")
        StaticLayout(
            text,
            measurePaint,
            textModel.containerSize.width - btnSize * 2,
            textModel.layoutAlignment,
            1f,
            0f,
            false
        )
    }

    fun toPaintAlign(alignment: Layout.Alignment): Paint.Align {
        // ALIGN_OPPOSITE, and any other value, maps to RIGHT.
        return when (alignment) {
            Layout.Alignment.ALIGN_NORMAL -> Paint.Align.LEFT
            Layout.Alignment.ALIGN_CENTER -> Paint.Align.CENTER
            else -> Paint.Align.RIGHT
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag keeps a detach and re-attach from repeating initialize, which assigns a new id.
        if (!initialized) {
            initialize()
            initialized = true
        }
        val parent = this.parent
        // The editor parent is notified on both attach and detach.
        if (parent is BaseEditorView) {
            parent.onEditorReady()
        }
        eventListener?.onWidgetAttached(this)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val parent = this.parent
        if (parent is BaseEditorView) {
            parent.onEditorReady()
        }
    }

    fun updateTextSizeRatio() {
        // For example, textSize 60 in a 1080 px container gives about 0.0556.
        textModel.textSizeRatio = textModel.textSize / textModel.containerSize.width
    }

    fun initialize() {
        // Must run before touches, because it prepares the scale detector.
        FeatureFlags.setupDetector(scaleDetector)
        this.setId(generateViewId())

        updateTextSizeRatio()
        applyTextStyle()
        onEditableChanged(isEditable)
    }

    fun hideButtons() {
        buttonsVisibility = View.GONE
        invalidate()
    }

    fun showButtons() {
        buttonsVisibility = View.VISIBLE
        invalidate()
    }

    fun showBorder() {
        borderVisibility = View.VISIBLE
        invalidate()
    }

    fun hideBorder() {
        borderVisibility = View.GONE
        invalidate()
    }

    fun updateText(text: String) {
        textModel.text = text
        // diagonal is recomputed before the layout pass, so the next corner drag measures from the
        // new size.
        val size = measureContent()
        diagonal = computeDiagonal(size.width, size.height)
        requestLayout()
    }

    fun applyScale(scale: Float) {
        // No clamping here; the touch paths clamp the model scale themselves.
        textModel.scale = scale
        requestLayout()
    }

    fun computeDiagonal(width: Int, height: Int): Float {
        // This is the distance from the centre to a border corner, which is also the RB button's
        // centre. For a 280 by 170 view with 40 px buttons, a is 120, b is 65 and the result is
        // about 136.5.
        val a = (width - btnSize) / 2.0
        val b = (height - btnSize) / 2.0
        return sqrt(Math.pow(a, 2.0) + Math.pow(b, 2.0)).toFloat()
    }

    fun applyLineSpacing(value: Float, doRequestLayout: Boolean) {
        textModel.lineSpacingMultiplier = value
        if (doRequestLayout) requestLayout()
    }

    fun applyLetterSpacing(value: Float, doRequestLayout: Boolean) {
        textModel.letterSpacing = value
        // textPaint picks up the new spacing from the model in onMeasure.
        measurePaint.letterSpacing = textModel.letterSpacing
        if (doRequestLayout) requestLayout()
    }

    fun showStroke(color: Int) {
        textModel.isShowTextStroke = true
        // Stored as a hex string because onDraw reads model colours with Color.parseColor.
        textModel.textStrokeColor = ColorAlphaUtil.toHexColor(color)
        invalidate()
    }

    fun showShadow() {
        textModel.isShowTextShadow = true
        invalidate()
    }

    fun setFrameButtons(buttons: List<FrameButton>) {
        // Replaces the list; corner lookups already resolved keep their old buttons.
        frameButtons.clear()
        frameButtons.addAll(buttons)
    }

    fun setRotationDegree(degree: Float) {
        // Kotlin % keeps the sign: 390 becomes 30 and -30 stays -30.
        rotation = degree % 360
    }

    /**
     * 文本对齐方式
     */
    fun applyAlignment(value: Int, doRequestLayout: Boolean) {
        textModel.alignment = value
        // Both paints are updated because drawTextLineStartX depends on textPaint.textAlign.
        val textAlign = toPaintAlign(textModel.layoutAlignment)
        measurePaint.textAlign = textAlign
        textPaint.textAlign = textAlign
        if (doRequestLayout) requestLayout()
    }

    /**
     * 文本的排列方式
     */
    fun applyArrangement(value: Int, doRequestLayout: Boolean) {
        textModel.arrangement = value
        if (doRequestLayout) requestLayout()
    }

    override fun setEditable(editable: Boolean) {
        // Outside template mode a non-interactive widget can never become editable.
        if (forMakeTemplate) {
            super.setEditable(editable)
        } else {
            super.setEditable(textModel.isInteractive && editable)
        }
    }

    fun applyColor(color: String) {
        textModel.color = color
        // onDraw takes the model colour; the layout pass gives it to onMeasure's paint as well.
        requestLayout()
    }

    fun attachTo(viewGroup: ViewGroup, model: TextWidgetModel) {
        // When the view is not yet a child, it is added at the model's zIndex and the call
        // recurses once into the copy branch. The model is copied, so later changes to the
        // caller's object do not reach this view.
        if (viewGroup.indexOfChild(this) != -1) {
            textModel = GsonBuilder().disableHtmlEscaping().create().fromJson(GsonBuilder().disableHtmlEscaping().create().toJson(model), TextWidgetModel::class.java)
            applyModel()
        } else {
            viewGroup.addView(this, model.zIndex)
            attachTo(viewGroup, model)
        }
    }

    fun applyFont(font: Font) {
        textModel.font = font.getFontResUrl()
        val file = font.getFontFile(context)
        val localFont = file.path
        textModel.localFont = localFont
        textModel.fontId = font.id
        // textPaint takes the model typeface on the next onMeasure.
        measurePaint.typeface = textModel.typeface
        requestLayout()
    }

    fun setBold(isBold: Boolean) {
        // onDraw reads isBold on every frame, but widths measured while bold stay until the next
        // layout pass.
        textModel.isBold = isBold
        invalidate()
    }
}
