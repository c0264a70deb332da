/*
 * Shows a sticker bitmap inside a frame with four corner buttons: delete, edit, scale-and-rotate
 * and flip. Every position, size, angle, flip and opacity value lives in the StickerWidgetModel.
 * Gestures write to the model, and updateLayout turns the model into bounds, rotation and image
 * size. Setup runs once, on the first attach: the bitmap is loaded in a coroutine, then initSize
 * and setupViews run. A one-finger drag moves the center, a pinch multiplies the scale, and the
 * corner button sets both scale and angle. Each gesture is reported to eventListener, and model
 * copies are made with a Gson round trip.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.gson.GsonBuilder
import app.media.FeatureFlags
import app.media.ImageLoader
import util.ColorHelper
import app.util.ViewFader
import app.widget.BaseEditorView
import app.widget.BaseFrameWidget
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.editor.StickerWidgetModel
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel
import editor.EditorDefaults
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 贴纸 图层
 */
@SuppressLint("ViewConstructor")
class StickerView : BaseFrameWidget {
    /**
     * Holds every value the sticker persists; reattach replaces it with a copy, so code must not
     * keep references to an older model.
     */
    private var model: StickerWidgetModel

    // 移动手势最小距离
    private var touchSlop = 0

    /**
     * Raw screen coordinates of the last handled down or move; each move measures its delta from
     * here and then advances them, so deltas are incremental.
     */
    private var touchX = 0f
    private var touchY = 0f

    // 是否在移动
    private var isMoved = false

    // 是否在拖动
    private var isDrag = false

    // 是否正在缩放手势
    private var isScaling = false
    /**
     * When true, touches are handled even for a non-interactive model, and setEditable passes its
     * value through unchanged.
     */
    var forMakeTemplate = false
    /**
     * Keeps a detach and reattach from loading the bitmap and adding buttons a second time.
     */
    private var isInit = false

    /**
     * Only stores the model; no child views exist until the first onAttachedToWindow.
     */
    constructor(context: Context, stickerModel: StickerWidgetModel, attrs: AttributeSet? = null) : super(context, attrs) {
        this.model = stickerModel
    }

    /**
     * initSize needs the bitmap's dimensions for the aspect ratio, so it must follow the load, and
     * setupViews needs the sizes initSize sets.
     */
    private fun initAsync() {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        launch {
            bitmap = loadLocalBitmap(context)
            initSize()
            setupViews()
        }
    }

    @SuppressLint("ClickableViewAccessibility", "Range")
    private fun setupButtonListeners() {
        deleteButton.setOnClickListener { eventListener?.onActionItemClick(this, EditorDefaults.EditAction.DELETE) }
        editButton.setOnClickListener { eventListener?.onActionItemClick(this, EditorDefaults.EditAction.EDIT) }

        val downScaleAndRotateBt = PointF()
        val lastScaleAndRotateBt = PointF()
        val currentScaleAndRotateBt = PointF()
        // Screen-space center estimate; it is recomputed on every down because the sticker may
        // have moved since the last press.
        var downCent = calculateCenterBetween(deleteButton, scaleOrRotationButton)
        scaleOrRotationButton.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // PointF's set operator: p[x] = y calls p.set(x, y).
                    downScaleAndRotateBt[motionEvent.rawX] = motionEvent.rawY
                    lastScaleAndRotateBt[motionEvent.rawX] = motionEvent.rawY
                    downCent = calculateCenterBetween(deleteButton, scaleOrRotationButton)
                    eventListener?.onTouchStart(this)
                }

                MotionEvent.ACTION_UP -> {
                    // The angle is passed through FeatureFlags.normalizeDegree only on release, so
                    // the model keeps the raw accumulated value during the drag.
                    model.degree = FeatureFlags.normalizeDegree(model.degree)
                    applyRotation(model.degree)

                    // onTouchEnd is sent only if this press actually dragged, though onTouchStart is
                    // sent on every down.
                    if (isDrag) {
                        eventListener?.onTouchEnd(this)
                    }
                    isDrag = false
                }

                MotionEvent.ACTION_MOVE -> {
                    requestDisallowInterceptTouchEvent(true)
                    currentScaleAndRotateBt[motionEvent.rawX] = motionEvent.rawY
                    // The slop is measured from the down point, not the last point; once it is
                    // crossed, even tiny later moves update the sticker.
                    if (abs(currentScaleAndRotateBt.x - downScaleAndRotateBt.x) > touchSlop ||
                        abs(currentScaleAndRotateBt.y - downScaleAndRotateBt.y) > touchSlop
                    ) {
                        isDrag = true
                        // Scale is assigned, not multiplied, from the current point, downCent and
                        // the fixed buttonToViewCenterDistance.
                        val newScale = FeatureFlags.calcScale(currentScaleAndRotateBt, downCent, buttonToViewCenterDistance)
                        model.scale = newScale

                        model.degree += FeatureFlags.calcAngle(downCent, lastScaleAndRotateBt, currentScaleAndRotateBt)
                        model.degree = FeatureFlags.clampDegree(context, model.degree)
                        updateLayout()
                        onRotationChanged(model.degree)
                        // Advancing the last point keeps each calcAngle call a small delta
                        // instead of the total since down.
                        lastScaleAndRotateBt[currentScaleAndRotateBt.x] = currentScaleAndRotateBt.y
                    }
                }
            }
            // Consuming every event keeps this press from reaching the sticker's own onTouchEvent.
            true
        }

        // The flip is bracketed by onTouchStart and onTouchEnd, so listeners see it like a
        // complete gesture.
        flipButton.setOnClickListener {
            eventListener?.onTouchStart(this)
            model.isFlipped = !model.isFlipped
            setFlipRotation(model.isFlipped)
            eventListener?.onTouchEnd(this)
        }
    }

    /**
     * The frame is the model size plus one button in each direction. That leaves half a button of
     * margin around the centered image, which holds the corner buttons. Example: a 300×150 sticker
     * with a 48 px icon gives a 348×198 frame.
     */
    private fun addButtons() {
        id = View.generateViewId()
        layoutParams = FrameLayout.LayoutParams((model.width + deleteDrawable.intrinsicWidth).toInt(), (model.height + deleteDrawable.intrinsicHeight).toInt())
        setWillNotDraw(false)

        deleteButton.apply {
            // 删除按钮
            background = deleteDrawable
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = false
            // addView here resolves to this StickerView, because Button has no addView. The later
            // setOnClickListener makes delete, edit and flip clickable again.
            addView(deleteButton, LayoutParams(btnSize, btnSize).apply { gravity = Gravity.START or Gravity.TOP })
        }

        editButton.apply {
            // 编辑按钮
            background = editDrawable
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = false
            addView(editButton, LayoutParams(btnSize, btnSize).apply { gravity = Gravity.END or Gravity.TOP })
        }

        scaleOrRotationButton.apply {
            // 缩放按钮
            background = scaleOrRotationDrawable
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = false
            addView(scaleOrRotationButton, LayoutParams(btnSize, btnSize).apply { gravity = Gravity.END or Gravity.BOTTOM })
        }

        flipButton.apply{
            background = flipDrawable
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = false
            addView(flipButton, LayoutParams(btnSize, btnSize).apply { gravity = Gravity.START or Gravity.BOTTOM })
        }
    }

    private fun initSize() {
        // The values are truncated to Int before the check, so a saved width below 1 counts as
        // unset.
        if (model.width.toInt() != 0 && model.height.toInt() != 0) {
            baseWidth = model.width
            baseHeight = model.height
        } else {
            // Default width is a third of the container, and height follows the bitmap's aspect
            // ratio. Example: a 900 px container and a 400×200 bitmap give 300×150.
            baseWidth = model.containerSize.width / 3f
            baseHeight = baseWidth / (bitmap.width * 1f / bitmap.height)
            model.width = baseWidth
            model.height = baseHeight
        }
    }

    /**
     * The image is added before the buttons so the buttons draw on top. updateLayout needs the
     * LayoutParams that addButtons installs. onEditableChanged then syncs button visibility with
     * the current state.
     */
    private fun setupViews() {
        addImageView(bitmap)
        addButtons()
        updateLayout()
        setupButtonListeners()
        onEditableChanged(isEditable)
    }

    private val deleteDrawable: Drawable by lazy { ColorHelper.getDrawable(context, R.drawable.ic_frame_delete) }
    private val editDrawable: Drawable by lazy { ColorHelper.getDrawable(context, R.drawable.ic_frame_edit) }
    private val scaleOrRotationDrawable: Drawable by lazy { ColorHelper.getDrawable(context, R.drawable.ic_frame_scale_or_rotation) }
    private val flipDrawable: Drawable by lazy { ColorHelper.getDrawable(context, R.drawable.ic_frame_flip) }
    private val deleteButton: Button by lazy { Button(context) }
    private val editButton: Button by lazy { Button(context) }
    private val scaleOrRotationButton: Button by lazy { Button(context) }
    private val flipButton: Button by lazy { Button(context) }
    /**
     * The scale button icon's width sizes all four buttons and the frame padding in updateLayout.
     */
    private val btnSize: Int by lazy { scaleOrRotationDrawable.intrinsicWidth }

    private lateinit var bitmap: Bitmap
    /**
     * Unscaled size; updateLayout multiplies it by model.scale and writes the result to
     * model.width and model.height.
     */
    private var baseWidth = 0f
    private var baseHeight = 0f
    /**
     * Null until setupViews runs, so the safe calls in updateLayout, onScaleChanged and
     * setFlipRotation do nothing before then.
     */
    private var imageView: ImageView? = null

    private val borderPaint: Paint = Paint().apply {
        isAntiAlias = true
        strokeWidth = context.resources.getDimension(R.dimen.view_border_width)
        color = ColorHelper.getColor(context, R.color.viewBorder)
        style = Paint.Style.STROKE
    }

    // Distance from a corner button to the center of the sticker
    private val buttonToViewCenterDistance: Float by lazy { sqrt((model.width / 2f).pow(2) + (model.height / 2f).pow(2)) }

    /**
     * Time of the last ACTION_DOWN, passed to FeatureFlags.isTap.
     */
    private var lastClick = System.currentTimeMillis()

    private suspend fun loadLocalBitmap(context: Context): Bitmap {
        return ImageLoader.loadBitmapFromLocal(context, model.localImage, Size(Int.MIN_VALUE, Int.MIN_VALUE))
    }


    /** Adds this sticker to the view group if needed, then applies a copy of the model. */
    fun reattach(viewGroup: ViewGroup, model: StickerWidgetModel) {
        // If this view is not yet a child, it is added at model.zIndex and the call repeats once;
        // the second call takes the copy branch.
        if (viewGroup.indexOfChild(this) != -1) {
            this.model = GsonBuilder().disableHtmlEscaping().create().fromJson(
                GsonBuilder().disableHtmlEscaping().create().toJson(model),
                StickerWidgetModel::class.java
            )
            updateLayout()
        } else {
            viewGroup.addView(this, model.zIndex)
            reattach(viewGroup, model)
        }
    }

    /** Applies the degree to this view's rotation. */
    private fun applyRotation(degree: Float) {
        // Kotlin's % keeps the sign: 370 gives 10 and -370 gives -10.
        rotation = degree % 360
    }

    /**
     * 缩放监听
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            if (!isEditable) return false
            requestDisallowInterceptTouchEvent(true)
            isScaling = true
            // Multiplies by the per-event factor, then clamps to 0.2..5. Example: 4.8 × 1.1 =
            // 5.28, which is stored as 5.
            model.scale *= scaleGestureDetector.scaleFactor
            model.scale = max(0.2f, min(model.scale, 5.0f))
            // Controls stay hidden for the whole pinch and come back in onScaleEnd.
            hideControls()
            updateLayout()
            onRotationChanged(model.degree)
            return true
        }

        override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
            eventListener?.onTouchStart(this@StickerView)
            return super.onScaleBegin(scaleGestureDetector)
        }

        override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
            super.onScaleEnd(scaleGestureDetector)
            if (!isEditable) return
            showControls()
            eventListener?.onTouchEnd(this@StickerView)
        }
    }

    private fun showControls() {
        setControlsVisibility(View.VISIBLE)
    }

    private fun hideControls() {
        setControlsVisibility(View.GONE)
    }

    /**
     * Sets all four buttons together.
     */
    private fun setControlsVisibility(visibility: Int) {
        deleteButton.visibility = visibility
        editButton.visibility = visibility
        scaleOrRotationButton.visibility = visibility
        flipButton.visibility = visibility
    }

    /** Called when the degree is changed via drag/pinch gesture. */
    open fun onRotationChanged(degree: Float) {
    }

    /**
     * dx and dy are raw screen deltas added to the center. The controls stay hidden until
     * onRelease.
     */
    override fun onDrag(dx: Float, dy: Float) {
        if (!isEditable) return
        // The deltas keep their fractions, so a slow drag of less than a pixel an event still moves.
        model.centerX += dx
        model.centerY += dy
        hideControls()
        updateLayout()
        onRotationChanged(model.degree)
        eventListener?.onMoved(this)
    }

    /**
     * Sets opacity, not size, on both the image and the model. updateLayout calls it with
     * model.alpha, so the image keeps following the model.
     */
    override fun onScaleChanged(scaleFactor: Float) {
        imageView?.alpha = scaleFactor
        model.alpha = scaleFactor
    }

    override fun reset() {
        // Stores the current stacking index so that getWidgetData and reattach restore the same
        // order.
        model.zIndex = ViewFader.getZIndex(this)
    }

    override fun onRelease() {
        if (!isEditable) return
        showControls()
    }

    /**
     * invalidate makes onDraw run again, so the border appears or disappears with the buttons.
     */
    override fun onEditableChanged(isEditable: Boolean) {
        deleteButton.visibility = if (isEditable) View.VISIBLE else View.GONE
        scaleOrRotationButton.visibility = if (isEditable) View.VISIBLE else View.GONE
        editButton.visibility = if (isEditable) View.VISIBLE else View.GONE
        flipButton.visibility = if (isEditable) View.VISIBLE else View.GONE
        invalidate()
    }

    /**
     * Only the first attach loads the sticker; every attach notifies a BaseEditorView parent and
     * the listener.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInit) {
            isInit = true
            initAsync()
        }

        val containerView = parent
        if (containerView is BaseEditorView) {
            containerView.onEditorReady()
        }
        eventListener?.onWidgetAttached(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val containerView = parent
        if (containerView is BaseEditorView) {
            containerView.onEditorReady()
        }
    }

    /**
     * Callers get a Gson deep copy, so editing the result cannot change this sticker.
     */
    override fun getWidgetData(): WidgetBaseModel {
        return GsonBuilder().disableHtmlEscaping().create().fromJson(GsonBuilder().disableHtmlEscaping().create().toJson(model), StickerWidgetModel::class.java)
    }

    /**
     * Only the border is drawn here; the image and buttons are child views.
     */
    override fun onDraw(canvas: Canvas) {
        if (isEditable) {
            drawBorder(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch reach views underneath.
        if (!model.isInteractive && !forMakeTemplate) return false
        // The detector only sees events with two or more pointers, so a pinch can begin only once
        // a second finger is down.
        if (event.pointerCount > 1) {
            scaleGestureDetector.onTouchEvent(event)
        }
        if (!isScaling) {
            requestDisallowInterceptTouchEvent(true)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchX = event.rawX
                    touchY = event.rawY
                    eventListener?.onTouchStart(this)
                    lastClick = System.currentTimeMillis()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Once a move counts as not a tap, isMoved stays true until release.
                    if (!FeatureFlags.isTap(touchX, touchY, event.rawX, event.rawY, lastClick)) {
                        isMoved = true
                    }
                    val deltaX = event.rawX - touchX
                    val deltaY = event.rawY - touchY
                    // An editable sticker moves itself; otherwise the delta goes to the listener.
                    if (isEditable) {
                        onDrag(deltaX, deltaY)
                    } else {
                        eventListener?.onDrag(this, deltaX, deltaY)
                    }
                    touchX = event.rawX
                    touchY = event.rawY
                }
            }
        }

        if (event.action == MotionEvent.ACTION_UP) {
            // Releasing after a pinch only clears the flag, so it is never treated as a click.
            if (isScaling) {
                isScaling = false
            } else {
                if (!isMoved) {
                    eventListener?.onWidgetClick(this)
                } else {
                    if (isEditable) onRelease() else eventListener?.onDragEnd(this)
                    eventListener?.onTouchEnd(this)
                }
                isMoved = false
            }
        }
        // Every event is consumed, so a gesture that starts here stays here.
        return true
    }

    override fun getInteractiveState(): Boolean = model.isInteractive

    override fun setInteractiveState(interactive: Boolean) {
        model.isInteractive = interactive
    }

    override fun setEditable(editable: Boolean) {
        if (forMakeTemplate) {
            super.setEditable(editable)
        } else {
            // A non-interactive sticker is never editable unless it is being used to make a
            // template.
            super.setEditable(if (!model.isInteractive) false else editable)
        }
    }

    fun getStickerAlpha(): Float {
        return model.alpha
    }

    /**
     * f is the first view's top-left and s is the second view's bottom-right, both on screen. Half
     * their span is added to the sticker's screen origin. Example: origin (100,200), and a 48 px
     * button at (440,380) gives s (488,428) and a center of (294,314).
     */
    private fun calculateCenterBetween(first: View, second: View): PointF {
        val tempLoc = intArrayOf(0, 0)
        val layoutLoc = IntArray(2)
        getLocationOnScreen(layoutLoc)

        first.getLocationOnScreen(tempLoc)
        val f = intArrayOf(tempLoc[0], tempLoc[1])
        second.getLocationOnScreen(tempLoc)

        val s = intArrayOf(tempLoc[0] + second.width, tempLoc[1] + second.height)

        val vectorX = abs(s[0] - f[0]) * 0.5f
        val vectorY = abs(s[1] - f[1]) * 0.5f
        return PointF(if (layoutLoc[0] < s[0]) (layoutLoc[0] + vectorX) else (layoutLoc[0] - vectorX), if (layoutLoc[1] < s[1]) (layoutLoc[1] + vectorY) else (layoutLoc[1] - vectorY))
    }

    private fun addImageView(bitmap: Bitmap) {
        imageView = ImageView(context)
        imageView?.setImageBitmap(bitmap)
        imageView?.alpha = model.alpha
        // The image takes the model size and is centered, which leaves half a button of margin on
        // each side.
        addView(imageView, LayoutParams(model.width.toInt(), model.height.toInt()).apply { gravity = Gravity.CENTER })
    }

    private fun updateLayout() {
        applyRotation(model.degree)
        setFlipRotation(model.isFlipped)
        onScaleChanged(model.alpha)
        // Example: baseWidth 300, scale 1.5 and btnSize 48 give width 498; with centerX 500, cx is
        // 500 − 249 = 251 (width / 2 is integer division).
        val width = (baseWidth * model.scale + btnSize).toInt()
        val height = (baseHeight * model.scale + btnSize).toInt()
        val cx = (model.centerX - width / 2).toInt()
        val cy = (model.centerY - height / 2).toInt()
        // Positions the view at once; the margins below keep that position through the next layout
        // pass.
        layout(cx, cy, cx + width, cy + height)
        (layoutParams as LayoutParams).apply {
            this.width = width
            this.height = height
            setMargins(cx, cy, 0, 0)
            layoutParams = this
        }
        imageView?.let {
            // The scaled size is written back, so model.width always equals baseWidth × scale.
            model.width = baseWidth * model.scale
            model.height = baseHeight * model.scale
            val imageParams = it.layoutParams
            imageParams.width = model.width.toInt()
            imageParams.height = model.height.toInt()
            it.layoutParams = imageParams
        }
    }

    fun duplicate(): StickerView {
        val duplicateModel = GsonBuilder().disableHtmlEscaping().create().fromJson(GsonBuilder().disableHtmlEscaping().create().toJson(model), StickerWidgetModel::class.java).apply {
            // The copy is offset by 30 px. Its scale resets to 1, but it keeps the scaled width
            // and height, which the new view's initSize adopts as base, so it looks the same size.
            centerX += 30f
            centerY += 30f
            scale = 1f
        }
        return StickerView(context, duplicateModel).apply { id = generateViewId() }
    }

    private fun drawBorder(canvas: Canvas) {
        // Inset by half a button, so the rectangle's corners fall on the corner buttons' centers.
        canvas.drawRect(btnSize / 2f, btnSize / 2f, width - btnSize / 2f, height - btnSize / 2f, borderPaint)
    }

    private val scaleGestureDetector: ScaleGestureDetector by lazy {
        // Created on the first multi-pointer event and configured by FeatureFlags.setupDetector.
        ScaleGestureDetector(context, ScaleListener()).also { FeatureFlags.setupDetector(it) }
    }

    private fun setFlipRotation(isFlipped: Boolean) {
        // Only the image is mirrored, so the buttons and border keep their orientation.
        imageView?.apply { rotationY = if (isFlipped) 180f else 0f }
    }

    companion object
}
