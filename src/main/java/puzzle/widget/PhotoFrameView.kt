/*
 * A photo frame widget for an editor that draws a bitmap through an image matrix and toggles
 * between two modes on a tap. In edit mode, one finger pans and two fingers pinch-scale the
 * working `matrix`. On release, the scale is clamped to a range and the translation to the view,
 * and ZoomAnimator animates into that result. Outside edit mode, raw drag deltas go to the
 * WidgetEventListener so the whole widget can be moved. Every matrix refresh writes the image
 * offset, scale and turn back into `widgetModel`. Bitmaps load on a main-thread coroutine and may
 * be blended with a filter image by FilterBlender.
 */
package puzzle.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import app.media.ImageLoader
import app.media.ImageSizeReader
import app.util.FilterBlender
import app.util.ViewFader
import app.widget.BaseEditorView
import app.widget.InteractiveWidget

import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Filter
import com.evrovex.puzzle.model.editor.PhotoFrameWidgetModel
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel

import kotlinx.coroutines.CoroutineScope
import util.ColorHelper
import util.DensityUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import java.io.File

import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.sqrt

class PhotoFrameView(
    context: Context,
    val widgetModel: PhotoFrameWidgetModel,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), InteractiveWidget, CoroutineScope {

    /**
     * Applied on every onDraw so the scaled bitmap and the border are drawn with anti-aliasing and
     * bitmap filtering.
     */
    private val drawFilter =
        PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Reused unit x-axis vector, reset and mapped through the matrix each time currentRotateDegree
     * is read.
     */
    private val currentRotateAxis = floatArrayOf(1f, 0f)

    /**
     * Defaults for these fields are overridden by initAttributes when attributes are supplied.
     */
    private var maxScale = 10f
    private var duration = 300
    private var scrollableH = true
    private var scrollableV = true
    private var smoothEffect = true

    private var zoomMode = 1

    /**
     * Working matrix that gestures and animations edit; it reaches the screen only when
     * refreshImageMatrix assigns it to imageMatrix.
     */
    private var matrix = Matrix()
    /**
     * The drawable's bounds mapped through the matrix, meaning where the image sits in view
     * coordinates; recomputed by resetZoomRegion.
     */
    private var zoomRegion = RectF()
    /**
     * When true, the next drawable set refits the image; filter and preview calls clear it so
     * swapping bitmaps keeps the current pan and zoom.
     */
    private var needReset = true
    /**
     * Finger positions from the previous pinch step, compared with the current ones to get each
     * step's scale ratio.
     */
    private val pointerA = PointF()
    private val pointerB = PointF()
    private val currentPointerA = PointF()
    private val currentPointerB = PointF()
    /**
     * Scale accumulated alongside the matrix, since the matrix's scale entries also mix in
     * rotation; it starts at fitScale.
     */
    private var currentScale = 1f
    /**
     * Average pointer position at the previous step, used as the pan origin and the pinch centre.
     */
    private var touchCenter = PointF()

    /**
     * Shared result of destinationOf, overwritten on every call.
     */
    private val box = PointF()
    private val dist = PointF()
    /**
     * fitScale makes the image cover the view; rotatedFitScale is the same with view width and
     * height swapped, for a sideways image.
     */
    private var rotatedFitScale = 1f
    private var fitScale = 1f

    private val ani = ZoomAnimator()
    /**
     * Matrix snapshots taken before and after clamping; ZoomAnimator keeps references to these
     * arrays and animates between them.
     */
    private val matrixStart = FloatArray(9)
    private val matrixEnd = FloatArray(9)

    private val scaleCenterPoint = PointF()

    private val borderPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = ColorHelper.getColor(context, R.color.viewBorder)
            style = Paint.Style.STROKE
            strokeWidth = DensityUtil.dpToPxF(6f)
        }
    }
    /**
     * Chooses whether touches edit the image matrix or drag the widget, and whether the border is
     * drawn.
     */
    private var editable: Boolean = false

    private var scalable = false
    private var scrollable = false
    private var modified = false

    /**
     * Bitmap decoded from the image path; filterBitmap is the decoded filter image and
     * filteredBitmap is their blend.
     */
    private var originalBitmap: Bitmap? = null
    private var filteredBitmap: Bitmap? = null
    private var filterBitmap: Bitmap? = null

    /**
     * Sum of every turn applied by rotateImage, stored in the model.
     */
    private var imageDegree = 0f

    private val touchSlop =
        ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Raw screen position at touch down, used for the tap-versus-drag slop test; lastDragPos is
     * the previous raw position, used for drag deltas.
     */
    private val downPos = PointF()
    private val lastDragPos = PointF()

    private var eventListener: WidgetEventListener? = null

    // false once the pointer has moved beyond the touch slop
    private var isClick = true

    /**
     * Coroutines launched from setImagePath run on the main dispatcher; with a SupervisorJob, one
     * failed child does not cancel the others.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Invalidates so the border appears or disappears at once; setEditableState changes the flag
     * without a redraw.
     */
    override fun setEditable(value: Boolean) {
        editable = value
        invalidate()
    }

    fun isEditMode(): Boolean = editable

    fun setEditableState(value: Boolean) {
        editable = value
    }

    // A deep copy of the model made through a JSON round trip
    override fun getWidgetData(): WidgetBaseModel =
        com.google.gson.GsonBuilder().disableHtmlEscaping().create().fromJson(
            com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(widgetModel),
            PhotoFrameWidgetModel::class.java
        )

    /**
     * The setter always stores the intensity, but it re-blends only when both the original and the
     * filter bitmaps are loaded.
     */
    var filterIntensity: Float
        get() = widgetModel.filterIntensity
        set(value) {
            needReset = false
            widgetModel.filterIntensity = value
            if (originalBitmap != null && filterBitmap != null) {
                filteredBitmap =
                    FilterBlender.blend(originalBitmap!!, context, filterBitmap!!, value)
                filteredBitmap!!.density = originalBitmap!!.density
                setImageBitmap(filteredBitmap)
            }
        }

    /**
     * Attributes are read before initView so the animator takes the configured duration.
     */
    init {
        initAttributes(attrs)
        initView()
    }

    fun initAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // Reads the TransformativeImageView attributes and falls back to the field defaults
            // when an attribute is not set.
            val type = context.obtainStyledAttributes(
                attrs,
                R.styleable.TransformativeImageView
            )
            maxScale = type.getFloat(R.styleable.TransformativeImageView_maxScale, 10f)
            duration = type.getInteger(R.styleable.TransformativeImageView_duration, 300)
            scrollableH = type.getBoolean(R.styleable.TransformativeImageView_scrollableH, true)
            scrollableV = type.getBoolean(R.styleable.TransformativeImageView_scrollableV, true)
            smoothEffect = type.getBoolean(R.styleable.TransformativeImageView_smoothEffect, true)
            zoomMode = type.getInt(R.styleable.TransformativeImageView_zoomMode, 1)
            type.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Layout params exist once the view is attached; the cast requires the parent to use
        // MarginLayoutParams.
        updateLayoutParams()
        (parent as? BaseEditorView)?.onEditorReady()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ani.cancel()
        (parent as? BaseEditorView)?.onEditorReady()
    }

    fun updateLayoutParams() {
        // Converts the model's centre point into a top-left margin, e.g. centerX 300 with width
        // 200 gives a left margin of 200.
        val marginLeft = widgetModel.centerX - widgetModel.width / 2
        val marginTop = widgetModel.centerY - widgetModel.height / 2
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(marginLeft.toInt(), marginTop.toInt(), 0, 0)
    }

    override fun bindEventListener(listener: WidgetEventListener) {
        this.eventListener = listener
    }

    override fun reset() {
        // Saves the view's z-index from ViewFader into the model.
        widgetModel.zIndex = ViewFader.getZIndex(this)
    }

    override fun getInteractiveState(): Boolean = widgetModel.isInteractive

    override fun setInteractiveState(isActive: Boolean) {
        widgetModel.isInteractive = isActive
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawFilter = drawFilter
        super.onDraw(canvas)
        // The border is drawn last so it sits over the image.
        if (editable)
            canvas.drawRect(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                borderPaint
            )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // pT is the shared `box` instance, so it is copied with set() wherever it must be kept.
        val pT = destinationOf(e) // average position of all pointers
        when (e.actionMasked) {
            // A second finger re-enters this branch, so the gesture restarts for the new pointer
            // count: two fingers start a pinch, one starts a pan, and three or more enable
            // neither.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                downPos.set(e.rawX, e.rawY)
                if (editable) {
                    touchCenter.set(pT)
                    modified = false
                    ani.cancel()
                    scalable = false
                    scrollable = false
                    if (e.pointerCount == 2) {
                        scalable = true
                        pointerA.set(e.getX(0), e.getY(0))
                        pointerB.set(e.getX(1), e.getY(1))
                        dist.set(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0))
                    } else if (e.pointerCount == 1) {
                        scrollable = true
                    }
                } else {
                    lastDragPos.set(e.rawX, e.rawY)
                    eventListener?.onTouchStart(this)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Once either raw axis moves touchSlop or more from the down position, the gesture
                // stops counting as a tap.
                if (abs(e.rawX - downPos.x) >= touchSlop || abs(e.rawY - downPos.y) >= touchSlop) {
                    isClick = false
                }
                if (editable) {
                    if (scrollable) translateBy(pT)
                    if (scalable) scaleBy(e)
                    if (this.imageMatrix != matrix) modified = true
                    // The matrix is pushed to the view only while a gesture is active.
                    if (scrollable || scalable) {
                        refreshImageMatrix()
                    }
                } else {
                    eventListener?.onDrag(this, e.rawX - lastDragPos.x, e.rawY - lastDragPos.y)
                    lastDragPos.set(e.rawX, e.rawY)
                }
            }
            // On release in edit mode, the scale is clamped and the translation fixed on the live
            // matrix, then both snapshots are taken. The matrix is then animated from the snapshot
            // before the changes, or applied directly.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                if (editable) {
                    if (scrollableH || scrollableV) {
                        matrix.getValues(matrixStart)
                        if (scrollableH) zoomToTarget()
                        if (scrollableV) fixTranslation()
                        matrix.getValues(matrixEnd)
                        if (smoothEffect) {
                            // cancel stops any run still in progress so start begins again from
                            // the first frame.
                            ani.startAnimation(matrixStart, matrixEnd)
                            ani.cancel()
                            ani.start()
                        } else {
                            refreshImageMatrix()
                        }
                    }
                    scalable = false
                    scrollable = false
                } else if (!isClick) {
                    eventListener?.onTouchStart(this)
                    eventListener?.onTouchEnd(this)
                }

                // A tap toggles edit mode; this runs after either branch above, so a tap in edit
                // mode leaves it.
                if (isClick) {
                    setEditable(!editable)
                    if (editable) {
                        eventListener?.onTouchStart(this)
                    } else {
                        eventListener?.onTouchEnd(this)
                    }
                }
                isClick = true

            }
            // Lifting one finger of several stops both gestures until the next down, so a pinch
            // does not turn into a jump in panning.
            MotionEvent.ACTION_POINTER_UP -> {
                scalable = false
                scrollable = false
            }
        }
        // Returning true keeps the whole gesture stream coming to this view.
        super.onTouchEvent(e)
        return true
    }


    /**
     * Update view from translation
     */
    fun translateBy(target: PointF) {
        // Pans by the change in average pointer position, e.g. from (100,100) to (110,95) posts a
        // translation of (10,-5).
        val dx = target.x - touchCenter.x
        val dy = target.y - touchCenter.y
        matrix.postTranslate(dx, dy)
        touchCenter.set(target)
    }

    /**
     * Update view from pinching
     */
    fun scaleBy(e: MotionEvent) {
        // Scales by the ratio of finger distances between steps, e.g. 100px apart then 120px gives
        // s = 1.2, multiplied into currentScale and posted about scaleCenter.
        val center = scaleCenter

        currentPointerA.set(e.getX(0), e.getY(0))
        currentPointerB.set(e.getX(1), e.getY(1))
        val preDist = pA2pB(pointerA, pointerB)
        val currDist = pA2pB(currentPointerA, currentPointerB)
        val s = currDist / preDist
        currentScale *= s
        matrix.postScale(s, s, center.x, center.y)
        pointerA.set(currentPointerA)
        pointerB.set(currentPointerB)
    }

    /**
     * Euclidean distance between two points.
     */
    fun pA2pB(pA: PointF, pB: PointF): Float {
        val dx = pB.x - pA.x
        val dy = pB.y - pA.y
        return sqrt(dx * dx + dy * dy)
    }

    fun destinationOf(e: MotionEvent): PointF {
        // Mean of all pointer positions, e.g. fingers at (0,0) and (100,50) give (50,25).
        box.set(0f, 0f)
        for (id in 0 until e.pointerCount) {
            val x = e.getX(id)
            val y = e.getY(id)
            box.x += x
            box.y += y
        }
        val count = e.pointerCount.toFloat()
        box.x /= count
        box.y /= count
        return box
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (drawable == null) {
            return
        }
        // With needReset true, a new drawable is refitted to cover the view; otherwise the
        // existing matrix is kept.
        if (needReset) {
            fitImageToView()
        }
    }

    fun setFilter(filter: Filter) {
        // The model takes the filter's id, URL and local path even when no image is loaded yet;
        // the blend itself uses full intensity 1.
        needReset = false
        widgetModel.filterId = filter.id
        widgetModel.filter = filter.resUrl
        widgetModel.localFilterPath = filter.getFilterFile(context).path
        originalBitmap ?: run {
            return
        }
        filterBitmap = BitmapFactory.decodeFile(widgetModel.localFilterPath)
        filteredBitmap =
            FilterBlender.blend(originalBitmap!!, context, filterBitmap!!, 1f)
        filteredBitmap!!.density = originalBitmap!!.density
        setImageBitmap(filteredBitmap)
    }

    fun hasFilter(): Boolean {
        // The model counts as filtered whenever filterId is not blank; resetFilter clears it to an
        // empty string.
        return widgetModel.filterId.isNotBlank()
    }

    fun showOriginalImage() {
        // Preview calls clear needReset so switching bitmaps keeps the current pan and zoom.
        needReset = false
        originalBitmap?.let {
            setImageBitmap(it)
        }
    }

    fun showFilteredImage() {
        needReset = false
        filteredBitmap?.let {
            setImageBitmap(it)
        }
    }

    fun resetFilter() {
        // Clears the filter fields and restores the unfiltered bitmap without changing the matrix.
        needReset = false
        widgetModel.filterId = ""
        widgetModel.filter = ""
        widgetModel.filterIntensity = 1f
        filterBitmap = null
        filteredBitmap = null
        setImageBitmap(originalBitmap)
    }

    fun setImagePath(path: String) {
        // needReset makes the loaded bitmap refit to the view once it is set.
        needReset = true
        widgetModel.image = path
        launch {
            val imgSize = ImageSizeReader.read(File(path))
            // When the file is smaller than overrideSize on either side, overrideSize is set to
            // Int.MIN_VALUE for both sides before loading.
            if (imgSize.width < widgetModel.overrideSize.width || imgSize.height < widgetModel.overrideSize.height)
                widgetModel.overrideSize = Size(Int.MIN_VALUE, Int.MIN_VALUE)
            originalBitmap =
                ImageLoader.loadBitmapFromLocal(context, path, widgetModel.overrideSize)
            // When the model already names a filter, it is reapplied at full intensity from the
            // saved local filter path.
            val bmp = if (hasFilter()) {
                filterBitmap = BitmapFactory.decodeFile(widgetModel.localFilterPath)
                filteredBitmap = FilterBlender.blend(originalBitmap!!, context, filterBitmap!!, 1f)
                filteredBitmap!!.density = originalBitmap!!.density
                filteredBitmap
            } else {
                originalBitmap
            }
            setImageBitmap(bmp)
        }
    }

    fun initView() {
        // MATRIX scale type makes imageMatrix alone decide how the bitmap is placed.
        scaleType = ImageView.ScaleType.MATRIX
        ani.duration = duration.toLong()
        rotateView(widgetModel.degree)
    }

    fun rotateView(degree: Float) {
        // Rotates the whole view; the remainder keeps the sign, e.g. 450 becomes 90 and -30 stays
        // -30.
        rotation = degree % 360
    }

    fun refreshImageMatrix() {
        // The region is recomputed before saving so the model gets the matrix's current offset.
        resetZoomRegion()
        saveToModel()
        imageMatrix = matrix
    }

    fun saveToModel() {
        widgetModel.offsetX = zoomRegion.left
        widgetModel.offsetY = zoomRegion.top
        widgetModel.imageScale = currentScale
        widgetModel.imageDegree = imageDegree
    }

    private val currentRotateDegree: Float
        get() {
            currentRotateAxis[0] = 1f
            currentRotateAxis[1] = 0f
            matrix.mapVectors(currentRotateAxis)
            return Math.toDegrees(
                Math.atan2(currentRotateAxis[1].toDouble(), currentRotateAxis[0].toDouble())
            ).toFloat()
        }

    val quadrant: Int
        get() {
            val degree = currentRotateDegree.absoluteValue
            if (degree > 45f && degree <= 135f) {
                return 1
            }
            return 0
        }

    // 0: scale around the image centre, 1: scale around the touch centre
    private val scaleCenter: PointF
        get() {
            // Any other zoomMode leaves the point from the previous call.
            when (zoomMode) {
                0 -> {
                    scaleCenterPoint.set(zoomRegion.centerX(), zoomRegion.centerY())
                }
                1 -> {
                    scaleCenterPoint.set(touchCenter.x, touchCenter.y)
                }
            }
            return scaleCenterPoint
        }

    fun rotateImage(degree: Float) {
        // A turn asked for during an animation is skipped, and imageDegree with it.
        if (ani.isRunning) return
        // Turns about the image centre, clamps scale and translation, then animates from the
        // snapshot taken before the turn.
        imageDegree += degree
        matrix.getValues(matrixStart)
        matrix.postRotate(degree, zoomRegion.centerX(), zoomRegion.centerY())
        zoomToTarget()
        fixTranslation()
        matrix.getValues(matrixEnd)
        ani.startAnimation(matrixStart, matrixEnd)
        ani.cancel()
        ani.start()
    }

    fun zoomToTarget() {
        // Lower bounds are checked before the upper one. For example, in quadrant 0 with fitScale
        // 2 and currentScale 1.5, s = 1.333 lifts the scale to 2. Above maxScale it is scaled down
        // to exactly maxScale.
        val c = scaleCenter
        val q = quadrant
        when {
            q == 0 && currentScale < fitScale -> {
                val s = fitScale / currentScale
                matrix.postScale(s, s, c.x, c.y)
                currentScale *= s
            }
            q == 1 && currentScale < rotatedFitScale -> {
                val s = rotatedFitScale / currentScale
                matrix.postScale(s, s, c.x, c.y)
                currentScale *= s
            }
            currentScale > maxScale -> {
                val s = maxScale / currentScale
                matrix.postScale(s, s, c.x, c.y)
                currentScale *= s
            }
            else -> {
                val s = 1f
                matrix.postScale(s, s, c.x, c.y)
                currentScale *= s
            }
        }
    }

    fun fixTranslation() {
        // Along each axis, an image larger than the view is moved to close any gap at an edge, and
        // a smaller one is centred. For example, view width 1000 with the region from 50 to 1200
        // gives pX = -50.
        resetZoomRegion()
        val pX = if (zoomRegion.width() > width) {
            if (zoomRegion.left > 0) {
                -zoomRegion.left
            } else if (zoomRegion.right < width) {
                width - zoomRegion.right
            } else {
                0f
            }
        } else {
            (width / 2f) - zoomRegion.centerX()
        }
        val pY = if (zoomRegion.height() > height) {
            if (zoomRegion.top > 0) {
                -zoomRegion.top
            } else if (zoomRegion.bottom < height) {
                height - zoomRegion.bottom
            } else {
                0f
            }
        } else {
            (height / 2f) - zoomRegion.centerY()
        }
        matrix.postTranslate(pX, pY)
    }

    fun fitImageToView() {
        // Starts from the identity matrix so the region is the drawable's raw bounds. For example,
        // a 400x300 view with an 800x400 image gives scaleWidth 0.5 and scaleHeight 0.75, so
        // fitScale is 0.75 (600x300, cropped). Swapped, it gives 0.375 and 1, so rotatedFitScale
        // is 1.
        ani.cancel()
        matrix.reset()
        resetZoomRegion()

        val scaleWidth = width / zoomRegion.width()
        val scaleHeight = height / zoomRegion.height()
        fitScale = max(scaleWidth, scaleHeight)

        val scaleRotatedWidth = height / zoomRegion.width()
        val scaleRotatedHeight = width / zoomRegion.height()
        rotatedFitScale = max(scaleRotatedWidth, scaleRotatedHeight)

        currentScale = 1f * fitScale
        matrix.postScale(currentScale, currentScale, zoomRegion.centerX(), zoomRegion.centerY())

        // The region is recomputed after scaling so the centring offset uses the scaled size.
        resetZoomRegion()

        // right - left and bottom - top are the view's own width and height, so this moves the
        // image centre to the view centre.
        val dX = (right - left) / 2f - zoomRegion.centerX()
        val dY = (bottom - top) / 2f - zoomRegion.centerY()
        matrix.postTranslate(dX, dY)
        refreshImageMatrix()
    }

    fun resetZoomRegion() {
        // Without a drawable, zoomRegion keeps its previous value.
        drawable?.let { d ->
            zoomRegion.set(d.bounds)
            matrix.mapRect(zoomRegion, zoomRegion)
        }
    }

    fun toggleFlip() {
        // Mirrors the view by switching rotationY between 0 and 180; the Int comparison treats any
        // value that truncates to 0 as unflipped.
        rotationY = if (rotationY.toInt() == 0) 180f else 0f
    }

    /**
     * Runs a value from 0 to 1 and, on each frame, blends all nine matrix entries linearly between
     * the start and end snapshots, then applies the result.
     */
    inner class ZoomAnimator : ValueAnimator(), ValueAnimator.AnimatorUpdateListener {

        private var start: FloatArray? = null
        private var end: FloatArray? = null
        private val v = FloatArray(9)

        init {
            setFloatValues(0f, 1f)
            addUpdateListener(this)
        }

        /**
         * Holds references to the given arrays, not copies, so they must be filled before the call
         * and left alone while it runs.
         */
        fun startAnimation(start: FloatArray, end: FloatArray) {
            this.start = start
            this.end = end
            // One end listener at a time, for this animation's target.
            removeAllListeners()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Sets the exact end values on finish so the last frame does not stop short of
                    // the target.
                    matrix.setValues(end)
                    refreshImageMatrix()
                }
            })
        }


        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            // Frames that arrive before startAnimation has supplied both arrays are ignored.
            start ?: return
            end ?: return
            for (i in 0 until 9) {
                val value = valueAnimator.animatedValue as Float
                v[i] = start!![i] + (end!![i] - start!![i]) * value
            }
            matrix.setValues(v)
            refreshImageMatrix()
        }
    }

    companion object
}
