/*
 * Shows one editable photo in a puzzle editor as a FrameLayout that holds an ImageView and eight
 * control buttons, and keeps an ImageWidgetModel in step with every move, scale, rotation, flip,
 * edge resize and filter change. Setup runs once, on the first attach: a launched coroutine loads
 * the bitmap and any filter image, sizes the view from the model or its container, builds the
 * image view and buttons, lays them out and wires the listeners. All geometry goes through
 * updateLayout, which turns the model's center, scale, degree and flip, plus the unscaled width
 * and height fields, into this view's frame and the image view's size. Body touches drag or
 * pinch-scale the widget, the corner button rotates and scales, and the four edge bars resize
 * along the rotated axes, each reporting through eventListener. Filters are shown by blending the
 * base bitmap with a decoded filter bitmap at the model's intensity.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import androidx.core.view.children
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Filter
import com.evrovex.puzzle.model.editor.ImageWidgetModel
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel
import editor.EditorDefaults
import java.io.File
import kotlinx.coroutines.launch
import app.media.FeatureFlags
import app.media.ImageLoader
import app.media.ImageSizeReader
import util.ColorHelper
import app.util.ErrorLogger
import app.util.FilterBlender
import app.util.ViewFader
import app.widget.BaseEditorView
import app.widget.BaseFrameWidget
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class PuzzleImageView(
    context: Context,
    imageModel: ImageWidgetModel,
    attrs: AttributeSet? = null
) : BaseFrameWidget(context, attrs) {


    /**
     * Mutable so attachTo can swap in a deep copy of another model. Every geometry and filter
     * setter writes here first, and updateLayout reads from it.
     */
    private var imageModel: ImageWidgetModel = imageModel
    /**
     * The drawables and buttons are lazy, so nothing is built until initButtons first reads them
     * through the getters below.
     */
    private val deleteDrawableValue: Lazy<Drawable> = lazy {
        ColorHelper.getDrawable(context, R.drawable.ic_frame_delete)
    }
    private val editDrawableValue: Lazy<Drawable> = lazy {
        ColorHelper.getDrawable(context, R.drawable.ic_frame_edit)
    }
    private val scaleRotationDrawableValue: Lazy<Drawable> = lazy {
        ColorHelper.getDrawable(context, R.drawable.ic_frame_scale_or_rotation)
    }
    private val flipDrawableValue: Lazy<Drawable> = lazy {
        ColorHelper.getDrawable(context, R.drawable.ic_frame_flip)
    }
    private val verticalBarDrawableValue: Lazy<Drawable> = lazy {
        ColorHelper.getDrawable(context, R.drawable.ic_vertical_drag_bar)
    }
    private val horizontalBarDrawableValue: Lazy<Drawable> = lazy {
        ColorHelper.getDrawable(context, R.drawable.ic_horizontal_drag_bar)
    }
    private val deleteButtonValue: Lazy<Button> = lazy { Button(context) }
    private val editButtonValue: Lazy<Button> = lazy { Button(context) }
    private val scaleRotationButtonValue: Lazy<Button> = lazy { Button(context) }
    private val flipButtonValue: Lazy<Button> = lazy { Button(context) }
    private val leftDragButtonValue: Lazy<Button> = lazy { Button(context) }
    private val topDragButtonValue: Lazy<Button> = lazy { Button(context) }
    private val rightDragButtonValue: Lazy<Button> = lazy { Button(context) }
    private val bottomDragButtonValue: Lazy<Button> = lazy { Button(context) }
    private val deleteDrawable: Drawable get() = deleteDrawableValue.value
    private val editDrawable: Drawable get() = editDrawableValue.value
    private val scaleRotationDrawable: Drawable get() = scaleRotationDrawableValue.value
    private val flipDrawable: Drawable get() = flipDrawableValue.value
    private val verticalBarDrawable: Drawable get() = verticalBarDrawableValue.value
    private val horizontalBarDrawable: Drawable get() = horizontalBarDrawableValue.value
    private val deleteButton: Button get() = deleteButtonValue.value
    private val editButton: Button get() = editButtonValue.value
    private val scaleRotationButton: Button get() = scaleRotationButtonValue.value
    private val flipButton: Button get() = flipButtonValue.value
    private val leftDragButton: Button get() = leftDragButtonValue.value
    private val topDragButton: Button get() = topDragButtonValue.value
    private val rightDragButton: Button get() = rightDragButtonValue.value
    private val bottomDragButton: Button get() = bottomDragButtonValue.value
    /**
     * The detector is only fed events when more than one pointer is down (see onTouchEvent).
     */
    private val scaleDetectorValue: Lazy<ScaleGestureDetector> = lazy {
        ScaleGestureDetector(context, ScaleListener()).also { FeatureFlags.setupDetector(it) }
    }
    private val scaleDetector: ScaleGestureDetector get() = scaleDetectorValue.value
    /**
     * One shared PointF that getCenterPoint refills on each call. A caller that keeps the returned
     * object sees it change later.
     */
    private val centerPoint = PointF(imageModel.centerX, imageModel.centerY)
    /**
     * Taken from the scale/rotation icon's width. It is used as both width and height of every
     * control button, and as the padding that updateLayout adds around the image.
     */
    private val buttonSize: Int by lazy { scaleRotationDrawable.intrinsicWidth }
    /**
     * Read from ViewConfiguration in initialize. Until then it is 0, so any edge-bar movement
     * would count as moved.
     */
    private var touchSlop: Int = 0
    private var lastRawX: Float = 0.0f
    private var lastRawY: Float = 0.0f
    private var rawX: Float = 0.0f
    private var rawY: Float = 0.0f
    private var supportsDragResize: Boolean = false
    /**
     * Set on each edge-bar MOVE to 1 through 4. getDragDelta reads it to choose the horizontal or
     * vertical projection.
     */
    private var dragMode: Int = 0
    /**
     * Shared by body drags and edge-bar drags. It decides whether the gesture ends with onTouchEnd
     * or, for body touches, with onWidgetClick.
     */
    private var moved: Boolean = false
    /**
     * Set by ScaleListener.onScale and cleared on the next ACTION_UP. While it is true,
     * onTouchEvent skips single-finger drag handling, so a pinch does not also move the widget.
     */
    private var scaling: Boolean = false
    private var rotating: Boolean = false
    private var photoFrame: Boolean = false
    private var forMakeTemplate: Boolean = false
    private var initialized: Boolean = false
    /**
     * These are the unscaled image width and height. They hide View's own width and height
     * properties, which is why drawBorder calls getWidth() and getHeight() to get the laid-out
     * size.
     */
    private var width: Float = 0.0f
    private var height: Float = 0.0f
    private var bitmap: Bitmap? = null
    /**
     * filterBitmap is the decoded filter image. filteredBitmap is the last blend that setFilter,
     * setFilterIntensity or loadBitmap stored.
     */
    private var filterBitmap: Bitmap? = null
    private var filteredBitmap: Bitmap? = null
    private var imageView: ImageView? = null

    private val borderPaint: Paint = Paint().apply {
        isAntiAlias = true
        strokeWidth = context.resources.getDimension(R.dimen.view_border_width)
        color = ColorHelper.getColor(context, R.color.viewBorder)
        style = Paint.Style.STROKE
    }

    /**
     * downPoint2 is where the current touch began. lastPoint2 is the previous rotation-drag point,
     * so angles are added step by step.
     */
    private var downPoint2 = PointF()
    private var lastPoint2 = PointF()
    private var currentPoint = PointF()
    private var downTime = System.currentTimeMillis()

    // Distance from the view's center to one of its corners at the unscaled size.
    private val buttonToViewCenterDistance: Float
        get() = sqrt((width / 2.0f).pow(2) + (height / 2.0f).pow(2))


    /**
     * Pinch scaling multiplies the model scale by each step's factor and clamps it. For example,
     * 4.8 × 1.1 = 5.28 becomes 5.0. Controls are hidden during the pinch and shown again at the
     * end.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            eventListener?.onTouchStart(this@PuzzleImageView)
            return super.onScaleBegin(detector)
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!isEditable) return false
            scaling = true
            imageModel.scale = imageModel.scale * detector.scaleFactor
            // Keeps the scale within 0.2 to 5.0, so a pinch can neither collapse nor blow up the
            // image.
            imageModel.scale = maxOf(0.2f, minOf(imageModel.scale, 5.0f))
            hideControls()
            updateLayout()
            onRotationChanged(imageModel.degree)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            // onTouchStart was already sent in onScaleBegin even when the view is not editable,
            // but onTouchEnd is sent only for editable views.
            if (!isEditable) return
            showControls()
            eventListener?.onTouchEnd(this@PuzzleImageView)
        }
    }

    fun getCenterPoint(): PointF {
        centerPoint.set(imageModel.centerX, imageModel.centerY)
        return centerPoint
    }

    /**
     * An empty or whitespace filterId means no filter. clearFilter sets it to "".
     */
    fun hasFilter(): Boolean = imageModel.filterId.isNotBlank()

    fun getImageRatio(): Float {
        // Returns the drawable's width-to-height ratio, or 0 before createImageView has set a
        // drawable.
        return imageView?.drawable?.let {
            1.0f * it.intrinsicWidth / it.intrinsicHeight
        } ?: 0.0f
    }

    fun setIsInteractive(interactive: Boolean) {
        imageModel.isInteractive = interactive
        // Turning interaction off also leaves edit mode. Turning it on does not enter edit mode by
        // itself.
        if (!interactive) setEditable(false)
    }

    fun setCenter(x: Float, y: Float) {
        imageModel.centerX = x
        imageModel.centerY = y
        updateLayout()
    }

    override fun getInteractiveState(): Boolean = imageModel.isInteractive
    override fun setInteractiveState(interactive: Boolean) {
        imageModel.isInteractive = interactive
    }

    fun setForMakeTemplate(value: Boolean) {
        forMakeTemplate = value
    }

    fun getForMakeTemplate(): Boolean = forMakeTemplate

    /**
     * Photo-frame mode marks the model's type and disables interaction. clearPhotoFrameMode
     * reverses both fields.
     */
    fun setPhotoFrameMode() {
        photoFrame = true
        imageModel.type = "photoFrame"
        imageModel.isInteractive = false
    }

    fun getIsPhotoFrame(): Boolean = photoFrame

    fun clearPhotoFrameMode() {
        photoFrame = false
        imageModel.type = "image"
        imageModel.isInteractive = true
    }

    /**
     * A Gson round trip gives the caller a separate copy, so edits to the returned model do not
     * reach the live widget.
     */
    override fun getWidgetData(): WidgetBaseModel {
        return com.google.gson.GsonBuilder().disableHtmlEscaping().create().fromJson(com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(imageModel), ImageWidgetModel::class.java)
    }

    /**
     * Blends at intensity 0 to show the image without the filter's effect, but does not store the
     * result. It does nothing unless both the base and the filter bitmaps are loaded.
     */
    fun previewUnfiltered() {
        val baseBitmap = bitmap ?: return
        val filter = filterBitmap ?: return
        filterBitmap?.let {
            val filtered = FilterBlender.blend(baseBitmap, context, filter, 0.0f)
            filtered.density = baseBitmap.density
            imageView?.setImageBitmap(filtered)
        }
    }

    fun showControls() {
        // Controls come back only when the parent has a child tagged "backgroundView".
        if (hasBackgroundView()) setControlsVisibility(View.VISIBLE)
    }

    /**
     * Shows the blend at the model's stored intensity without updating filteredBitmap, for example
     * after previewUnfiltered.
     */
    fun applyFilter() {
        val baseBitmap = bitmap ?: return
        val filter = filterBitmap ?: return
        filterBitmap?.let {
            val filtered = FilterBlender.blend(baseBitmap, context, filter, imageModel.filterIntensity)
            filtered.density = baseBitmap.density
            imageView?.setImageBitmap(filtered)
        }
    }

    /**
     * Resets the model's filter fields and intensity, then shows the unfiltered base bitmap again.
     */
    fun clearFilter() {
        imageModel.filterId = ""
        imageModel.filter = ""
        imageModel.localFilterPath = ""
        imageModel.filterIntensity = 1.0f
        filterBitmap = null
        filteredBitmap = null
        imageView?.setImageBitmap(bitmap)
    }

    fun setFilter(filter: Filter) {
        imageModel.filterId = filter.id
        imageModel.filter = filter.resUrl
        imageModel.localFilterPath = filter.getFilterFile(context).path
        // A new filter always starts at full intensity.
        imageModel.filterIntensity = 1.0f
        // If the base bitmap has not loaded yet, only the model is updated, and loadBitmap blends
        // later from the stored path. If decodeFile returns null, the shown image stays unchanged.
        bitmap?.let {
            filterBitmap = BitmapFactory.decodeFile(imageModel.localFilterPath)
            filterBitmap?.let { filterImage ->
                filteredBitmap = FilterBlender.blend(it, context, filterImage, 1.0f)
                filteredBitmap?.density = it.density
                imageView?.setImageBitmap(filteredBitmap)
            }
        }
    }

    fun setFilterIntensity(intensity: Float) {
        imageModel.filterIntensity = intensity
        // Records the intensity even with no filter loaded, so a later blend uses it.
        bitmap?.let { base ->
            filterBitmap?.let { filterImage ->
                filteredBitmap = FilterBlender.blend(base, context, filterImage, intensity)
                filteredBitmap?.density = base.density
                imageView?.setImageBitmap(filteredBitmap)
            }
        }
    }

    fun getFilterIntensity(): Float = imageModel.filterIntensity

    fun getImageViewAlpha(): Float = imageModel.alpha

    fun setRotationDegree(degrees: Float) {
        // The Kotlin remainder keeps the sign, so -450 becomes -90 and 370 becomes 10.
        // View.rotation accepts either.
        rotation = degrees % 360
    }

    fun setImageSize(size: Size) {
        imageModel.width = size.width.toFloat()
        imageModel.height = size.height.toFloat()
        width = imageModel.width
        height = imageModel.height
        // Resetting the scale to 1 makes the given size the displayed size.
        imageModel.scale = 1.0f
        updateLayout()
    }

    fun setDegree(degree: Float) {
        imageModel.degree = degree
        setRotationDegree(degree)
    }

    private fun onEditClicked(view: View) {
        eventListener?.onActionItemClick(this, EditorDefaults.EditAction.EDIT)
    }

    private fun onDeleteClicked(view: View) {
        eventListener?.onActionItemClick(this, EditorDefaults.EditAction.DELETE)
    }

    /**
     * Each edge bar passes its mode number and the raw coordinate along the axis it moves on,
     * which is later compared with the touch-down point against the slop.
     */
    private fun onLeftDragTouch(view: View, event: MotionEvent): Boolean {
        handleDragTouch(event, 1, event.rawX, true)
        return true
    }

    private fun onRightDragTouch(view: View, event: MotionEvent): Boolean {
        handleDragTouch(event, 3, event.rawX, true)
        return true
    }

    private fun onTopDragTouch(view: View, event: MotionEvent): Boolean {
        handleDragTouch(event, 2, event.rawY, false)
        return true
    }

    private fun onBottomDragTouch(view: View, event: MotionEvent): Boolean {
        handleDragTouch(event, 4, event.rawY, false)
        return true
    }

    override fun reset() {
        // Refreshes the model's stacking index from ViewFader so saved data matches the current
        // order.
        imageModel.zIndex = ViewFader.getZIndex(this)
    }

    fun setFlipped(flipped: Boolean) {
        // A 180° turn around the Y axis mirrors only the image, not the control buttons.
        imageView?.rotationY = if (flipped) 180.0f else 0.0f
    }

    /**
     * The expression (90 - (90 - degree)) equals degree, so the angle is just the widget rotation
     * in radians. delta works out to -dragDelta / 2. Example: degree 90 gives sin = 1 and cos = 0,
     * so a drag of +10 at scale 1 moves centerX by -5 and centerY by nothing.
     */
    fun shiftCenterForHeight(degree: Float, dragDelta: Float, currentWidth: Float) {
        val delta = (currentWidth - dragDelta) / 2.0f - currentWidth / 2.0f
        val angle = (90.0f - (90.0f - degree)) * PI / 180.0
        val adjustmentX = (abs(delta) * sin(angle)).toFloat()
        val adjustmentY = (abs(delta) * cos(angle)).toFloat()
        if (dragDelta < 0.0f) {
            imageModel.centerX += adjustmentX * imageModel.scale
            imageModel.centerY -= adjustmentY * imageModel.scale
        } else {
            imageModel.centerX -= adjustmentX * imageModel.scale
            imageModel.centerY += adjustmentY * imageModel.scale
        }
    }

    /**
     * The border is inset by half a button on each side, so its corners pass through the centers
     * of the corner buttons.
     */
    fun drawBorder(canvas: Canvas) {
        canvas.drawRect(
            buttonSize / 2.0f,
            buttonSize / 2.0f,
            getWidth() - buttonSize / 2.0f,
            getHeight() - buttonSize / 2.0f,
            borderPaint
        )
    }

    fun initButtons() {
        id = View.generateViewId()
        // The initial frame is the model size plus one icon size, which leaves half an icon of
        // margin on every side for the buttons. updateLayout later recomputes it with buttonSize.
        val layoutParams = FrameLayout.LayoutParams(
            imageModel.width.toInt() + deleteDrawable.intrinsicWidth,
            imageModel.height.toInt() + deleteDrawable.intrinsicHeight
        )
        setLayoutParams(layoutParams)
        setWillNotDraw(false)
        setupButton(deleteButton, deleteDrawable, Gravity.TOP or Gravity.START, View.INVISIBLE)
        setupButton(editButton, editDrawable, Gravity.TOP or Gravity.END, View.INVISIBLE)
        setupButton(scaleRotationButton, scaleRotationDrawable, Gravity.BOTTOM or Gravity.END, View.INVISIBLE)
        setupButton(flipButton, flipDrawable, Gravity.BOTTOM or Gravity.START, View.INVISIBLE)
        setupButton(leftDragButton, verticalBarDrawable, Gravity.CENTER_VERTICAL or Gravity.START, View.GONE)
        setupButton(topDragButton, horizontalBarDrawable, Gravity.TOP or Gravity.CENTER_HORIZONTAL, View.GONE)
        setupButton(rightDragButton, verticalBarDrawable, Gravity.CENTER_VERTICAL or Gravity.END, View.GONE)
        setupButton(bottomDragButton, horizontalBarDrawable, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, View.GONE)
        // Must run after the buttons are added, since it sets their visibility and whether edit is
        // shown.
        setIsSupportDragBorderChangeSize(supportsDragResize)
    }

    private fun setupButton(button: Button, drawable: Drawable, gravity: Int, visibility: Int) {
        button.background = drawable
        button.isFocusable = false
        button.isFocusableInTouchMode = false
        // setOnClickListener in bindButtonListeners makes the delete, edit and flip buttons
        // clickable again. The touch-listener buttons handle events without needing that.
        button.isClickable = false
        button.visibility = visibility
        val layoutParams = FrameLayout.LayoutParams(buttonSize, buttonSize)
        layoutParams.gravity = gravity

        addView(button, layoutParams)
    }

    private fun setDragButtonVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        leftDragButton.visibility = visibility
        topDragButton.visibility = visibility
        rightDragButton.visibility = visibility
        bottomDragButton.visibility = visibility
    }

    // Drag modes: 1 left edge, 2 top edge, 3 right edge, 4 bottom edge.
    private fun handleDragTouch(event: MotionEvent, mode: Int, axis: Float, horizontal: Boolean) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                eventListener?.onTouchStart(this)
                downPoint2.set(event.rawX, event.rawY)
                lastRawX = event.rawX
                lastRawY = event.rawY
                hideControls()
            }

            // Every move resizes, even below the slop. The slop only decides whether the gesture
            // is reported as an edit.
            MotionEvent.ACTION_MOVE -> {
                val point = if (horizontal) downPoint2.x else downPoint2.y
                // Movement counts as an edit only past the touch slop. The UP reports onTouchEnd
                // only in that case.
                if (abs(axis - point) >= touchSlop) {
                    moved = true
                }
                dragMode = mode
                rawX = event.rawX
                rawY = event.rawY
                // Left and top call the shrink methods and right and bottom call the grow methods.
                // Dragging the left bar right gives a positive delta, which narrows the width and
                // moves the center right by half the delta.
                when (dragMode) {
                    1 -> shrinkWidth()
                    2 -> shrinkHeight()
                    3 -> growWidth()
                    else -> growHeight()
                }
                // Storing the last position makes the next MOVE's delta step by step instead of
                // measured from the touch-down point.
                lastRawX = rawX
                lastRawY = rawY
            }

            else -> {
                showControls()
                if (moved) {
                    eventListener?.onTouchEnd(this)
                    moved = false
                }
            }
        }
    }

    private fun growHeight() {
        // Dividing by scale turns screen pixels into unscaled units. Multiplying by scale again
        // when moving the center turns them back into screen pixels. Example: a 20 px drag at
        // scale 2 grows the height by 10 and moves centerY by 10 px.
        var drag = getDragDelta() / imageModel.scale
        // A drag that would take the size below zero is ignored, so the size never goes negative.
        if (height + drag < 0.0f) return
        val deg = imageModel.degree % 360
        // With no rotation, the center moves by half the change along the axis. Otherwise the move
        // is split between X and Y by the shiftCenter helpers.
        if (deg == 0.0f) {
            imageModel.centerY += drag / 2.0f * imageModel.scale
        } else {
            shiftCenterForHeight(deg, drag, height)
        }
        height += drag
        updateLayout()
    }

    private fun growWidth() {
        val drag = getDragDelta() / imageModel.scale
        if (width + drag < 0.0f) return
        val deg = imageModel.degree % 360
        if (deg == 0.0f) {
            imageModel.centerX += drag / 2.0f * imageModel.scale
        } else {
            shiftCenterForWidth(deg, drag, width)
        }
        width += drag
        updateLayout()
    }

    private fun shrinkWidth() {
        val drag = getDragDelta() / imageModel.scale
        if (width - drag < 0.0f) return
        val deg = imageModel.degree % 360
        if (deg == 0.0f) {
            imageModel.centerX += drag / 2.0f * imageModel.scale
        } else {
            shiftCenterForWidth(deg, drag, width)
        }
        width -= drag
        updateLayout()
    }

    private fun shrinkHeight() {
        val drag = getDragDelta() / imageModel.scale
        if (height - drag < 0.0f) return
        val deg = imageModel.degree % 360
        if (deg == 0.0f) {
            imageModel.centerY += drag / 2.0f * imageModel.scale
        } else {
            shiftCenterForHeight(deg, drag, height)
        }
        height -= drag
        updateLayout()
    }

    fun hideControls() {
        setControlsVisibility(View.GONE)
    }

    fun setControlsVisibility(visibility: Int) {
        // Edit and delete follow the control state only in drag-resize mode. Hiding uses GONE
        // here, while onEditableChanged uses INVISIBLE.
        if (supportsDragResize) {
            editButton.visibility = visibility
            deleteButton.visibility = visibility
        }
        scaleRotationButton.visibility = visibility
        flipButton.visibility = visibility
    }

    // Projects the finger movement onto the axis of the rotated widget that the dragged edge moves along.
    fun getDragDelta(): Float {
        val dx = rawX - lastRawX
        val dy = rawY - lastRawY
        val angle = imageModel.degree % 360
        val horizontal = dragMode == 1 || dragMode == 3
        return if (angle != 0.0f) {
            val normalizedAngle = if (angle < 0.0f) angle + 360 else angle
            when {
                normalizedAngle <= 45.0f -> if (horizontal) dx else dy
                normalizedAngle <= 135.0f -> if (horizontal) dy else -dx
                normalizedAngle <= 225.0f -> if (horizontal) -dx else -dy
                normalizedAngle <= 315.0f -> if (horizontal) -dy else dx
                else -> if (horizontal) dx else dy
            }
        } else {
            if (horizontal) dx else dy
        }
    }

    /**
     * Negative degrees are first moved into 0 to 360, and delta is -dragDelta / 2. Example: degree
     * 90 gives an angle of 0, so sin = 0 and cos = 1, and a drag of +10 at scale 1 moves only
     * centerY by +5.
     */
    fun shiftCenterForWidth(degree: Float, dragDelta: Float, currentWidth: Float) {
        val baseDegree = if (degree < 0.0f) degree + 360 else degree
        val delta = (currentWidth - dragDelta) / 2.0f - currentWidth / 2.0f
        val angle = (90.0f - baseDegree) * PI / 180.0
        val adjustmentX = (abs(delta) * sin(angle)).toFloat()
        val adjustmentY = (abs(delta) * cos(angle)).toFloat()
        if (dragDelta < 0.0f) {
            imageModel.centerX -= adjustmentX * imageModel.scale
            imageModel.centerY -= adjustmentY * imageModel.scale
        } else {
            imageModel.centerX += adjustmentX * imageModel.scale
            imageModel.centerY += adjustmentY * imageModel.scale
        }
    }

    private suspend fun loadBitmap() {
        // In template mode the source file's size is scaled by templateScaleFactor and written to
        // the model, and the center is placed from its ratios of the container. Otherwise the
        // bitmap is loaded at the container size.
        val imageSize = if (forMakeTemplate) {
            val sourceSize = ImageSizeReader.read(File(imageModel.image))
            Size(
                (sourceSize.width * imageModel.templateScaleFactor).toInt(),
                (sourceSize.height * imageModel.templateScaleFactor).toInt()
            ).also {
                imageModel.width = it.width.toFloat()
                imageModel.height = it.height.toFloat()
                imageModel.centerX = imageModel.containerSize.width * imageModel.centerXRatio
                imageModel.centerY = imageModel.containerSize.height * imageModel.centerYRatio
            }
        } else {
            imageModel.containerSize
        }
        bitmap = ImageLoader.loadBitmapFromLocal(context, imageModel.image, imageSize)
        // The non-null assertions throw if the base or filter bitmap failed to load. initialize
        // catches and logs that exception, so the rest of setup is skipped.
        if (hasFilter()) {
            filterBitmap = BitmapFactory.decodeFile(imageModel.getFilterFile(context).path)
            filteredBitmap = FilterBlender.blend(bitmap!!, context, filterBitmap!!, imageModel.filterIntensity)
        }
    }

    fun updateLayout() {
        // Rotation, flip and alpha are reapplied on every pass, so any change to the model shows
        // up here.
        setRotationDegree(imageModel.degree)
        setFlipped(imageModel.isFlipped)
        onScaleChanged(imageModel.alpha)
        // Example: width 200, scale 1.5 and buttonSize 40 give 340. With centerX 500, left is 500
        // - 170 = 330. The frame is centered on the model's center.
        val newWidth = (width * imageModel.scale + buttonSize).toInt()
        val newHeight = (height * imageModel.scale + buttonSize).toInt()
        val left = (imageModel.centerX - newWidth / 2.0f).toInt()
        val top = (imageModel.centerY - newHeight / 2.0f).toInt()
        // layout() moves the view at once. The margins also go into the layout params, so the next
        // parent layout pass keeps the position.
        layout(left, top, left + newWidth, top + newHeight)
        // This cast needs FrameLayout.LayoutParams already set, which initButtons does before
        // updateLayout first runs during initialize.
        val layoutParams = getLayoutParams() as FrameLayout.LayoutParams
        layoutParams.width = newWidth
        layoutParams.height = newHeight
        layoutParams.setMargins(left, top, 0, 0)
        setLayoutParams(layoutParams)
        imageView?.let {
            // The model stores the displayed, scaled size, while the width and height fields keep
            // the unscaled one.
            imageModel.width = (width * imageModel.scale)
            imageModel.height = (height * imageModel.scale)
            val viewLayoutParams = it.layoutParams
            viewLayoutParams.width = (width * imageModel.scale).toInt()
            viewLayoutParams.height = (height * imageModel.scale).toInt()
            it.setLayoutParams(viewLayoutParams)
        }
    }

    override fun setEditable(editable: Boolean) {
        if (forMakeTemplate) {
            super.setEditable(editable)
        } else {
            // A non-interactive model can never become editable, unless in template mode.
            super.setEditable(if (!imageModel.isInteractive) false else editable)
        }
    }

    fun copy(): PuzzleImageView {
        val clonedModel = com.google.gson.GsonBuilder().disableHtmlEscaping().create().fromJson(com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(imageModel), ImageWidgetModel::class.java)
        // The clone is offset by 30 px on each axis so it does not cover the original. It loads
        // its own bitmap when first attached.
        clonedModel.centerX += 30.0f
        clonedModel.centerY += 30.0f
        val cloned = PuzzleImageView(context, clonedModel).apply {
            id = View.generateViewId()
            // Apart from the model copy, only the drag-resize flag is carried over. Other view
            // fields start at their defaults.
            supportsDragResize = this@PuzzleImageView.supportsDragResize
        }
        return cloned
    }

    /**
     * A hook that runs after each scale, rotation or drag step, with the current degree.
     */
    open fun onRotationChanged(degree: Float) {
    }

    /**
     * Uses this view's screen position as the base and adds half the span from v1's top-left to
     * v2's bottom-right. Example: base (100,100), v1 at (100,100), v2 at (360,260) sized 40 gives
     * end (400,300), half (150,100), result (250,200).
     */
    fun getCenterBetweenViews(v1: View, v2: View): PointF {
        val parentLocation = IntArray(2)
        getLocationOnScreen(parentLocation)
        val startLocation = IntArray(2)
        v1.getLocationOnScreen(startLocation)
        val endLocation = IntArray(2)
        v2.getLocationOnScreen(endLocation)
        endLocation[0] += v2.width
        endLocation[1] += v2.height
        val halfWidth = abs(endLocation[0] - startLocation[0]) * 0.5f
        val halfHeight = abs(endLocation[1] - startLocation[1]) * 0.5f
        val midPoint = PointF()
        midPoint.x = if (parentLocation[0] < endLocation[0]) parentLocation[0] + halfWidth else parentLocation[0] - halfWidth
        midPoint.y = if (parentLocation[1] < endLocation[1]) parentLocation[1] + halfHeight else parentLocation[1] - halfHeight
        return midPoint
    }

    fun createImageView() {
        val imageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            alpha = imageModel.alpha
        }
        this.imageView = imageView
        // Shows the filtered blend if loadBitmap made one, otherwise the base bitmap.
        if (filteredBitmap == null) imageView.setImageBitmap(bitmap) else imageView.setImageBitmap(filteredBitmap)
        // The image view is centered, so the button margin from buttonSize stays equal on all
        // sides.
        addView(this.imageView, FrameLayout.LayoutParams(imageModel.width.toInt(), imageModel.height.toInt()).apply {
            gravity = Gravity.CENTER
        })
    }

    fun setIsSupportDragBorderChangeSize(value: Boolean) {
        supportsDragResize = value
        setDragButtonVisible(value)
        // With drag-resize off, edit is only hidden (INVISIBLE), so it keeps its space in the
        // layout.
        editButton.visibility = if (value) View.VISIBLE else View.INVISIBLE
        requestLayout()
    }

    fun bindButtonListeners() {
        deleteButton.setOnClickListener { onDeleteClicked(it) }
        editButton.setOnClickListener { onEditClicked(it) }
        // These captured values are refreshed on each ACTION_DOWN, so the view's position and size
        // at that moment decide the pivot and starting distance.
        var centerPoint = getCenterBetweenViews(deleteButton, scaleRotationButton)
        var distance = 0.0f
        scaleRotationButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downPoint2.set(event.rawX, event.rawY)
                    lastPoint2.set(event.rawX, event.rawY)
                    centerPoint = getCenterBetweenViews(deleteButton, scaleRotationButton)
                    // Taken at touch-down so calcScale measures against the unscaled half-diagonal
                    // for the whole gesture.
                    distance = buttonToViewCenterDistance
                    eventListener?.onTouchStart(this@PuzzleImageView)
                }

                MotionEvent.ACTION_MOVE -> {
                    currentPoint.set(event.rawX, event.rawY)
                    // Any nonzero movement counts, with no slop, so even a one-pixel move ends
                    // with onTouchEnd.
                    if (abs(currentPoint.x - downPoint2.x) > 0.0f || abs(currentPoint.y - downPoint2.y) > 0.0f) {
                        rotating = true
                        imageModel.scale = FeatureFlags.calcScale(currentPoint, centerPoint, distance)
                        // The degree builds up from the change between the previous and current
                        // points, and lastPoint2 is updated after each step.
                        imageModel.degree += FeatureFlags.calcAngle(centerPoint, lastPoint2, currentPoint)
                        imageModel.degree = FeatureFlags.clampDegree(context, imageModel.degree)
                        updateLayout()
                        onRotationChanged(imageModel.degree)
                        lastPoint2.set(currentPoint)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // Normalizing only on release lets the degree move freely during the drag.
                    imageModel.degree = FeatureFlags.normalizeDegree(imageModel.degree)
                    setRotationDegree(imageModel.degree)
                    if (rotating) eventListener?.onTouchEnd(this@PuzzleImageView)
                    rotating = false
                }
            }
            true
        }
        flipButton.setOnClickListener {
            eventListener?.onTouchStart(this@PuzzleImageView)
            imageModel.isFlipped = !imageModel.isFlipped
            setFlipped(imageModel.isFlipped)
            eventListener?.onTouchEnd(this@PuzzleImageView)
        }
        leftDragButton.setOnTouchListener { v, event -> onLeftDragTouch(v, event) }
        rightDragButton.setOnTouchListener { v, event -> onRightDragTouch(v, event) }
        topDragButton.setOnTouchListener { v, event -> onTopDragTouch(v, event) }
        bottomDragButton.setOnTouchListener { v, event -> onBottomDragTouch(v, event) }
    }

    private fun initSizeFromContainer() {
        // toInt() truncates, so a size under 1 counts as unset and is recomputed from the
        // container.
        if (imageModel.width.toInt() != 0 && imageModel.height.toInt() != 0) {
            width = imageModel.width
            height = imageModel.height
        } else {
            val containerW = imageModel.containerSize.width
            val containerH = imageModel.containerSize.height
            // Needs loadBitmap to have run first. The resulting size is also stored as ratios of
            // the container for later use.
            val imageRatio = bitmap!!.width * 1.0f / bitmap!!.height
            val imageSize: Size = FeatureFlags.calcSize(containerW, containerH, imageRatio)
            width = imageSize.width.toFloat()
            height = imageSize.height.toFloat()
            imageModel.width = imageSize.width.toFloat()
            imageModel.height = imageSize.height.toFloat()
            imageModel.widthRatio = imageSize.width * 1.0f / imageModel.containerSize.width
            imageModel.heightRatio = imageSize.height * 1.0f / imageModel.containerSize.height
            imageModel.centerX = imageModel.containerSize.width * imageModel.centerXRatio
            imageModel.centerY = imageModel.containerSize.height * imageModel.centerYRatio
        }
    }

    fun hasBackgroundView(): Boolean {
        val parentView = parent ?: return false
        // Assumes the parent is a ViewGroup, since the cast fails for any other parent type.
        val parentGroup = parentView as ViewGroup
        for (child in parentGroup.children) {
            val tag = child.tag
            if (tag is String && tag == "backgroundView") return true
        }
        return false
    }

    /**
     * Unlike setControlsVisibility, which uses GONE and depends on a background view, this hides
     * with INVISIBLE and also toggles the border background and the edge bars.
     */
    override fun onEditableChanged(visible: Boolean) {
        if (visible) {
            setBackgroundResource(R.drawable.sticker_border)
            scaleRotationButton.visibility = View.VISIBLE
            flipButton.visibility = View.VISIBLE
            if (supportsDragResize) {
                editButton.visibility = View.VISIBLE
                deleteButton.visibility = View.VISIBLE
                setDragButtonVisible(true)
            }
        } else {
            background = null
            scaleRotationButton.visibility = View.INVISIBLE
            flipButton.visibility = View.INVISIBLE
            if (supportsDragResize) {
                editButton.visibility = View.INVISIBLE
                deleteButton.visibility = View.INVISIBLE
                setDragButtonVisible(false)
            }
        }
    }

    fun attachTo(viewGroup: ViewGroup, model: ImageWidgetModel, preserveSize: Boolean = false) {
        // On the first call the view is added at the model's zIndex and the method recurses once,
        // taking this branch. zIndex must be -1 or no more than the parent's child count.
        if (viewGroup.indexOfChild(this) != -1) {
            // The model is replaced by a deep copy so later edits do not write into the caller's
            // object. The width and height fields change only when preserveSize is set.
            imageModel = com.google.gson.GsonBuilder().disableHtmlEscaping().create().fromJson(com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(model), ImageWidgetModel::class.java)
            if (preserveSize) setImageSize(Size(model.width.toInt(), model.height.toInt()))
            updateLayout()
        } else {
            viewGroup.addView(this, model.zIndex)
            attachTo(viewGroup, model, preserveSize)
        }
    }

    fun initialize() {
        // The slop is read first, so edge-bar drags compare against the real value.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        launch {
            try {
                // The order matters: sizing needs the bitmap, the image view needs the size,
                // updateLayout needs the params that initButtons sets, and the listeners need the
                // buttons.
                loadBitmap()
                initSizeFromContainer()
                createImageView()
                initButtons()
                updateLayout()
                bindButtonListeners()
                onEditableChanged(isEditable)
            } catch (e: Exception) {
                // Any failure stops the remaining steps, leaving the widget partly built. Only the
                // message, or "" if there is none, is logged.
                ErrorLogger.log(e.message ?: "")
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag is set as soon as setup is launched, so re-attaching the view does not reload
        // it.
        if (!initialized) {
            initialize()
            initialized = true
        }
        // The parent editor is notified on both attach and detach.
        val parentEditorView = parent as? BaseEditorView
        parentEditorView?.onEditorReady()
        eventListener?.onWidgetAttached(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val parentEditorView = parent as? BaseEditorView
        parentEditorView?.onEditorReady()
    }

    override fun onDraw(canvas: Canvas) {
        if (isEditable) drawBorder(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Non-interactive widgets let touches pass through, except in template mode.
        if (!imageModel.isInteractive && !forMakeTemplate) return false
        if (event.pointerCount > 1) scaleDetector.onTouchEvent(event)
        if (!scaling) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    downPoint2.set(event.rawX, event.rawY)
                    eventListener?.onTouchStart(this)
                    downTime = System.currentTimeMillis()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Any move that FeatureFlags.isTap rejects makes this a drag, so ACTION_UP
                    // will end the drag instead of reporting a click.
                    if (!FeatureFlags.isTap(downPoint2.x, downPoint2.y, event.rawX, event.rawY, downTime)) moved = true
                    val dx = event.rawX - lastRawX
                    val dy = event.rawY - lastRawY
                    // In edit mode the widget moves itself. Otherwise the drag is passed to the
                    // listener.
                    if (isEditable) onDrag(dx, dy) else eventListener?.onDrag(this, dx, dy)
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                }
            }
        }
        if (event.action == MotionEvent.ACTION_UP) {
            when {
                // The UP that ends a pinch only clears the scaling flag, and reports neither a
                // click nor a drag end.
                scaling -> scaling = false
                !moved -> eventListener?.onWidgetClick(this)
                else -> {
                    if (isEditable) onRelease() else eventListener?.onDragEnd(this)
                    eventListener?.onTouchEnd(this)
                    moved = false
                }
            }
        }
        return true
    }

    override fun onDrag(dx: Float, dy: Float) {
        if (!isEditable) return
        imageModel.centerX += dx
        imageModel.centerY += dy
        hideControls()
        updateLayout()
        onRotationChanged(imageModel.degree)
        eventListener?.onMoved(this)
    }

    override fun onRelease() {
        if (!isEditable) return
        showControls()
    }

    /**
     * updateLayout passes imageModel.alpha here, so the value is stored as the model's alpha and
     * reapplied to the image view on each layout pass.
     */
    override fun onScaleChanged(scale: Float) {
        super.onScaleChanged(scale)
        imageModel.alpha = scale
        imageView?.alpha = scale
    }

}
