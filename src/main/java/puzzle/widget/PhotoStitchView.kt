/*
 * Shows a vertical stack of photos with one PhotoImageView child per PhotoItem. The user can
 * select a photo, shorten it by dragging a handle at its bottom edge, or drag from inside the
 * selected photo onto another to swap the two. items and the children are kept in the same index
 * order, so selection, filters and swaps find one from the other by index. setPhotos and
 * replaceImage load bitmaps in a main-thread coroutine and then request layout; onMeasure sums the
 * item heights and onLayout stacks the children from the top. Filter methods blend each item's
 * original bitmap with a decoded filter bitmap through FilterBlender and show the result.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.children
import app.media.ImageLoader
import app.media.ImageSizeReader
import scroll.ScrollContainerView
import util.DensityUtil
import app.util.FilterBlender
import app.util.ViewFader
import java.util.Collections
import app.widget.InteractiveWidget
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Filter
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

class PhotoStitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), CoroutineScope, InteractiveWidget {
    init {
        // FrameLayout sets the skip-draw flag by default; clearing it lets this view's own draw
        // pass run, and that pass calls onDrawForeground for the selection outline.
        setWillNotDraw(false)
    }

    /**
     * Receives onTouchStart, onBlankClick, onImageResize and onImageSwap.
     */
    private var listener: WidgetEventListener? = null
    /**
     * While true, both touch handlers consume every event and do nothing else.
     */
    private var previewing = false
    /**
     * Width divided by height from the chosen ratio title; null means each photo keeps the height
     * it was loaded with.
     */
    private var aspectRatio: Float? = null
    private var outerBorderSize = 0
    private var innerBorderSize = 0
    private var radius = 0f
    /**
     * Set once the finger travels touchSlop from the down point on either axis, and cleared on
     * ACTION_UP; it separates a tap (selection) from a drag (swap or resize).
     */
    private var moved = false
    /**
     * True for a gesture that began inside the selected item's handleRect; only such gestures
     * resize.
     */
    private var handleTouched = false
    /**
     * Raw screen coordinates, which stay comparable while this view grows, shrinks or scrolls
     * under the finger.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var lastRawX = 0f
    private var lastRawY = 0f
    /**
     * Returned by onInterceptTouchEvent. It is false only for a down inside the selected image but
     * off its handle, which leaves the gesture with that child view. It is reset to true on
     * ACTION_UP.
     */
    private var interceptAllowed = true
    private val strokeWidth = DensityUtil.dpToPxF(3f)
    /**
     * The item being resized; onMeasure counts it at full viewHeight so the container does not
     * shrink in the middle of a drag.
     */
    private var draggingItem: PhotoItem? = null
    /**
     * Index i matches child view i; setPhotos appends to both in the same order.
     */
    private val items = ArrayList<PhotoItem>()
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            strokeWidth = this@PhotoStitchView.strokeWidth
            style = Paint.Style.STROKE
            color = Color.parseColor("#FF936AE7")
        }
    }
    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }
    /**
     * Reused by findChildAt on each call.
     */
    private var hitRect = Rect()
    /**
     * Child currently highlighted with ViewFader while a drag from the selected image passes over
     * it; cleared on ACTION_UP.
     */
    private var touchedView: View? = null
    /**
     * A SupervisorJob, so a failing load coroutine does not cancel the job or the loads that
     * follow it.
     */
    private val coroutineJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineJob

    override fun bindEventListener(listener: WidgetEventListener) {
        this.listener = listener
    }

    /**
     * Required by InteractiveWidget: these members do nothing, report always active and return no
     * model data.
     */
    override fun reset() {}

    override fun setEditable(editable: Boolean) {}

    override fun setInteractiveState(isActive: Boolean) {}

    override fun getInteractiveState(): Boolean = true

    override fun getWidgetData(): WidgetBaseModel? = null

    /**
     * Toggles selection: only an item that contains the point and was not selected becomes
     * selected. Tapping the selected photo deselects it, and tapping outside every photo deselects
     * all.
     */
    private fun selectAt(x: Float, y: Float) {
        items.forEach {
            it.selected = it.imageRect.contains(x, y) && !it.selected
        }
    }

    /**
     * Set by setAspectRatio before it calls parseAspectRatio, which compares this field rather
     * than its parameter.
     */
    private var aspectRatioTitle = ""

    /**
     * Turns a title such as "3:4" into 0.75. The localized original-ratio title, or a title whose
     * parts are not numbers, gives null.
     */
    private fun parseAspectRatio(ratioTitle: String): Float? {
        if (aspectRatioTitle == context.getString(R.string.pic_original_ratio)) {
            return null
        }
        // Without a colon both parts are the whole string, so "5" parses as 5/5 = 1.
        val width = ratioTitle.split(":").first().toFloatOrNull()
        val height = ratioTitle.split(":").last().toFloatOrNull()
        return if (width != null && height != null) {
            width / height
        } else {
            null
        }
    }

    /**
     * Decides who owns each gesture. Returning true on ACTION_DOWN sends the rest of the gesture
     * to onTouchEvent, so the MOVE and UP branches here run only while the selected image's child
     * view is handling the gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (previewing) {
            return true
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = ev.rawX
                downRawY = ev.rawY
                lastRawX = ev.rawX
                lastRawY = ev.rawY
                val item = findSelectedItem()
                // A touch inside the selected image stops the ancestors from stealing the gesture.
                // It is intercepted only on the handle, so a touch elsewhere in the image goes to
                // the PhotoImageView.
                if (item != null && item.hitsImage(ev.x, ev.y)) {
                    interceptAllowed = item.hitsHandle(ev.x, ev.y)
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    interceptAllowed = true
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (abs(ev.rawX - downRawX) >= touchSlop || abs(ev.rawY - downRawY) >= touchSlop) {
                    moved = true
                }
                // Re-applied on every move because the parent can clear this request between
                // events.
                if (interceptAllowed) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                // Highlights whichever other child is under the finger. It unhighlights the
                // previous one when the finger leaves it, but never the selected view itself.
                if (ev.pointerCount == 1) {
                    val selectedImageView = getSelectedImageView()
                    if (selectedImageView == null) return interceptAllowed
                    val touchedImageView = findChildAt(ev.x.toInt(), ev.y.toInt())
                    if (selectedImageView != touchedImageView) {
                        if (touchedView == null) {
                            touchedImageView?.let { with(ViewFader) { it.highlight() } }
                        } else if (touchedView != touchedImageView) {
                            if (touchedView != selectedImageView) {
                                touchedView?.let { with(ViewFader) { it.unhighlight() } }
                            }
                            touchedImageView?.let { with(ViewFader) { it.highlight() } }
                        }
                    } else {
                        if (touchedView != selectedImageView) {
                            touchedView?.let { with(ViewFader) { it.unhighlight() } }
                        }
                    }
                    touchedView = touchedImageView
                }
            }

            MotionEvent.ACTION_UP -> {
                // The child under the release point is the swap target; the highlight is cleared
                // unless the finger was released back on the selected view.
                val otherView = findChildAt(ev.x.toInt(), ev.y.toInt())
                val selectedView = getSelectedImageView()
                if (otherView != selectedView) {
                    touchedView?.let { with(ViewFader) { it.unhighlight() } }
                }
                if (!moved) {
                    // A tap: the selected view is read before selectAt runs, so onTouchStart
                    // receives the view that was selected at touch-down.
                    selectAt(ev.x, ev.y)
                    invalidate()
                    selectedView?.let {
                        listener?.onTouchStart(it)
                    }
                } else {
                    // A single-finger drag released over a different child swaps the two photos.
                    if (ev.pointerCount == 1 && otherView != selectedView && otherView != null && selectedView != null) {
                        swapItems(otherView, selectedView)
                    }
                }
                moved = false
                interceptAllowed = true
                touchedView = null
            }
        }
        return interceptAllowed
    }

    /**
     * Returns the first child, in child order, whose bounds contain the point in this view's
     * coordinates. Where neighbouring children overlap by a pixel, the earlier child wins.
     */
    private fun findChildAt(x: Int, y: Int): View? {
        children.forEach {
            hitRect.set(it.left, it.top, it.right, it.bottom)
            if (hitRect.contains(x, y)) {
                return it
            }
        }
        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The grandparent FrameLayout counts as the blank area: it consumes every touch and
        // reports onBlankClick on ACTION_UP.
        parent?.parent.let {
            if (it is FrameLayout) {
                it.setOnTouchListener { _, ev ->
                    when (ev.action) {
                        MotionEvent.ACTION_UP -> {
                            this@PhotoStitchView.listener?.onBlankClick()
                        }
                    }
                    true
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending loads stop; the job itself stays active, and attach sets the listener again.
        (parent?.parent as? FrameLayout)?.setOnTouchListener(null)
        coroutineJob.cancelChildren()
    }

    /**
     * Handles taps and handle drags for gestures this view intercepted; it always returns true so
     * it keeps receiving the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (previewing) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                handleTouched = findSelectedItem()?.hitsHandle(event.x, event.y) == true
            }

            MotionEvent.ACTION_MOVE -> {
                if (abs(event.rawX - downRawX) >= touchSlop || abs(event.rawY - downRawY) >= touchSlop) {
                    moved = true
                }
                findSelectedItem()?.let { item ->
                    if (handleTouched) {
                        draggingItem = item
                        requestDisallowInterceptTouchEvent(true)
                        // Applies the vertical movement since the last event, so each move adds
                        // only its own delta; lastRawY advances only during a handle drag.
                        item.resizeBy(event.rawY - lastRawY)
                        notifyItemResized()
                        requestLayout()
                        lastRawY = event.rawY
                        // When the bottom photo is being resized, scrolls the container to this
                        // view's height to keep the handle in sight.
                        if (items.last() == item) {
                            scrollView?.scrollTo(0, height)
                        }
                    }
                }

                getSelectedImageView()?.invalidateImage()
            }

            MotionEvent.ACTION_UP -> {
                if (!moved) {
                    selectAt(event.x, event.y)
                    invalidate()
                    getSelectedImageView()?.let {
                        listener?.onTouchStart(it)
                    }
                }
                moved = false
                handleTouched = false
                draggingItem = null
                // Relayout after draggingItem is cleared, so the height measured at the full
                // viewHeight falls back to the sum of scaledHeight values.
                requestLayout()
            }
        }
        return true
    }

    /**
     * Outlines the first selected item and draws a filled bar along its bottom edge as the resize
     * handle.
     */
    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        items.firstOrNull { it.selected }?.let { item ->
            val itemLeft = item.imageRect.left + strokeWidth / 2
            val itemTop = item.imageRect.top + strokeWidth / 2
            val itemRight = item.imageRect.right - strokeWidth / 2
            val itemBottom = item.imageRect.bottom - strokeWidth / 2
            paint.style = Paint.Style.STROKE
            canvas.drawRoundRect(
                itemLeft, itemTop, itemRight, itemBottom, radius, radius, paint
            )
            // The bar is 18% of the item width and 8 dp tall, centred on width / 2. This equals
            // the centre of imageRect because the outer border is the same on both sides. Its
            // touch area in handleRect is 30 dp tall.
            val handleWidth = item.width * 0.18f
            val handleMargin = DensityUtil.dpToPx(8)
            paint.style = Paint.Style.FILL
            canvas.drawRect(
                item.width / 2f - handleWidth / 2,
                itemBottom - handleMargin,
                item.width / 2f + handleWidth / 2,
                itemBottom,
                paint
            )
        }
    }

    /**
     * Pixels by which neighbouring photos overlap vertically.
     */
    private var overlap = 1

    /**
     * Height = sum of item heights + (n − 1) × inner + 2 × outer − 2 × (n − 1) × overlap. Example:
     * heights 400, 300 and 200, inner 10, outer 20 gives 900 + 20 + 40 − 4 = 956. With no items
     * the formula gives 2 × outer − inner + 2.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val totalHeight = if (draggingItem == null) {
            items.sumOf { it.scaledHeight.toDouble() }
        } else {
            items.sumOf {
                if (it == draggingItem) {
                    it.viewHeight.toDouble()
                } else {
                    it.scaledHeight.toDouble()
                }
            }
        }
        val parentHeight =
            totalHeight.toInt() + (items.size - 1) * innerBorderSize + outerBorderSize * 2
        val calculatedHeight = parentHeight - (items.size - 1) * overlap * 2
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), calculatedHeight)
    }

    /**
     * Stacks the items from outerBorderSize down. Example with outer 20, inner 10 and heights 400
     * and 300: item 0 spans 20..420; the next top is 20 + 400 + 10 − 1 = 429; item 1 spans
     * 429..728, because each later item starts its bottom one overlap lower.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var top = outerBorderSize
        items.forEachIndexed { index, item ->
            val imageView = getChildAt(index)
            val imageLeft = outerBorderSize.toFloat()
            val imageTop = top.toFloat()
            val imageRight = item.width - outerBorderSize.toFloat()
            val imageBottom =
                if (index == 0) imageTop + item.scaledHeight else imageTop - overlap + item.scaledHeight
            item.setBounds(imageLeft, imageTop, imageRight, imageBottom)
            imageView.layout(
                item.imageRect.left.toInt(),
                item.imageRect.top.toInt(),
                item.imageRect.right.toInt(),
                item.imageRect.bottom.toInt()
            )
            // Truncates to Int after adding the fractional rect height, and subtracts the overlap
            // for the next item.
            top = (top + item.imageRect.height() + innerBorderSize).toInt() - overlap
        }
    }

    /**
     * Filters only the selected photo, or every photo when none is selected. Each call resets the
     * intensity to 1, decodes the filter file and blends it with the untouched original bitmap. If
     * the file does not exist, the view is given the filter but the shown bitmap does not change.
     */
    fun setFilter(filter: Filter) {
        val selectedImageView = getSelectedImageView()
        if (selectedImageView != null) {
            selectedImageView.setFilter(filter)
            val item = findSelectedItem()
            item?.run {
                filterId = filter.id
                filterIntensity = 1f
                if (item.bitmap != null) {
                    val filterFilePath: File = filter.getFilterFile(context)
                    if (filterFilePath.exists()) {
                        item.filterBitmap = BitmapFactory.decodeFile(filterFilePath.path)
                        val targetBitmap = item.bitmap!!
                        val filterBitmap = item.filterBitmap!!
                        item.filteredBitmap = FilterBlender.blend(
                            targetBitmap, context, filterBitmap, item.filterIntensity
                        ).also {
                            // Copies the source density so the blended bitmap is scaled the same
                            // way as the original.
                            it.density = targetBitmap.density
                        }
                        selectedImageView.setImageBitmap(item.filteredBitmap)
                    }
                }
            }
        } else {
            this.forEachImageView { imageView ->
                imageView.setFilter(filter)
                val item = imageView.findItem().apply {
                    filterId = filter.id
                    filterIntensity = 1f
                }
                if (item.bitmap != null) {
                    filter.getFilterFile(context).takeIf { it.exists() }?.let { filterFile ->
                        item.filterBitmap =
                            BitmapFactory.decodeFile(filterFile.path)
                        val targetBitmap = item.bitmap!!
                        val filterBitmap = item.filterBitmap!!
                        item.filteredBitmap = FilterBlender.blend(
                            targetBitmap, context, filterBitmap, item.filterIntensity
                        ).also {
                            it.density = targetBitmap.density
                        }
                        imageView.setImageBitmap(item.filteredBitmap)
                    }
                }
            }
        }
    }

    /**
     * Re-blends from the original bitmap each time, so intensities replace each other instead of
     * stacking. Items without a decoded filter only have the value stored.
     */
    fun setFilterIntensity(filterIntensity: Float) {
        val selectedImageView = getSelectedImageView()
        if (selectedImageView != null) {
            selectedImageView.setFilterIntensity(filterIntensity)
            val item = selectedImageView.findItem().apply {
                this.filterIntensity = filterIntensity
            }
            if (item.filterBitmap == null || item.bitmap == null) {
                return
            }
            val targetBitmap = item.bitmap!!
            val filterBitmap = item.filterBitmap!!
            item.filteredBitmap =
                FilterBlender.blend(targetBitmap, context, filterBitmap, filterIntensity).also {
                    it.density = targetBitmap.density
                }
            selectedImageView.setImageBitmap(item.filteredBitmap)
        } else {
            this.forEachImageView { imageView ->
                imageView.setFilterIntensity(filterIntensity)
                val item = imageView.findItem().apply {
                    this.filterIntensity = filterIntensity
                }
                if (item.filterBitmap != null && item.bitmap != null) {
                    val targetBitmap = item.bitmap!!
                    val filterBitmap = item.filterBitmap!!
                    item.filteredBitmap = FilterBlender.blend(
                        targetBitmap, context, filterBitmap, filterIntensity
                    ).also {
                        it.density = targetBitmap.density
                    }
                    imageView.setImageBitmap(item.filteredBitmap)
                }
            }
        }
    }

    /**
     * Applies the ratio to every item. The views re-initialise their image position at the next
     * layout, so each photo refits its new height.
     */
    fun setAspectRatio(aspectRatioTitle: String) {
        this.aspectRatioTitle = aspectRatioTitle
        aspectRatio = parseAspectRatio(aspectRatioTitle)
        items.forEachIndexed { index, item ->
            item.applyAspectRatio(aspectRatio)
            getChildAt(index)?.let {
                if (it is PhotoImageView) {
                    it.setNeedInitImgPosAndSizeWhenLayoutChanged(true)
                    it.setImageBitmap(item.bitmap)
                }
            }
        }
        requestLayout()
    }

    fun setInnerBorderSize(borderSize: Int) {
        this.innerBorderSize = borderSize
        requestLayout()
    }

    fun setOuterBorderSize(borderSize: Int) {
        this.outerBorderSize = borderSize
        requestLayout()
        // reset all img
        post {
            forEachImageView {
                it.resetTransform()
            }
        }
    }

    /**
     * Appends one item and one child per path, in path order; calling it again adds to the
     * existing stack. The target width is the view's current width, so the view needs to have been
     * laid out first.
     */
    fun setPhotos(paths: ArrayList<String>) {
        launch {
            paths.forEach { path ->
                val size = ImageSizeReader.read(File(path))
                val imageWidth = width
                // Keeps the file's proportions: a 4000×3000 image at width 1080 is requested at
                // 1080 × 3000 / 4000 = 810.
                val imageHeight = (imageWidth.toFloat() * size.height / size.width).toInt()
                val bitmap =
                    ImageLoader.loadBitmapFromLocal(context, path, Size(imageWidth, imageHeight))
                val item = PhotoItem().apply {
                    originalWidth = imageWidth
                    // Uses the height of the bitmap actually loaded, not the computed request.
                    // This height becomes viewHeight, the limit for resizing.
                    originalHeight = bitmap.height
                    this.width = originalWidth
                    viewHeight = originalHeight
                    scaledHeight = viewHeight.toFloat()
                    this.path = path
                    this.bitmap = bitmap
                }
                items.add(item)
                addView(
                    PhotoImageView(context).apply {
                        setImageBitmap(bitmap)
                        setCornerRadius(radius)
                    },
                    LayoutParams(item.width, item.scaledHeight.toInt())
                )
            }
            requestLayout()
        }
    }

    fun setPreviewing(previewing: Boolean) {
        this.previewing = previewing
    }

    /**
     * Stores the radius for the outline and passes it to each child's corners.
     */
    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        forEachImageView { it.setCornerRadius(this.radius) }
        invalidate()
    }

    /**
     * Relayout as well as redraw, so the outline and handle disappear.
     */
    fun clearSelection() {
        items.forEach {
            it.selected = false
        }
        requestLayout()
        invalidate()
    }

    /**
     * Drops the filter bitmaps and shows the original again, on the selected photo or on all
     * photos. The intensity returns to 1, so a later setFilter starts from full strength.
     */
    fun clearFilter() {
        val selectedImageView = getSelectedImageView()
        if (selectedImageView != null) {
            selectedImageView.setFilter(null)
            val item = selectedImageView.findItem().apply {
                filterId = ""
                filterBitmap = null
                filteredBitmap = null
                filterIntensity = 1f
            }
            if (item.bitmap == null) {
                return
            }
            selectedImageView.setImageBitmap(item.bitmap)
        } else {
            this.forEachImageView { imageView ->
                imageView.setFilter(null)
                imageView.findItem().apply {
                    filterId = ""
                    filterBitmap = null
                    filteredBitmap = null
                    filterIntensity = 1f
                    if (bitmap == null) {
                        // An item without a bitmap keeps its current image; the loop continues
                        // with the next view.
                        return@forEachImageView
                    }
                    imageView.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * The selection is read after loading finishes, so the photo replaced is whichever one is
     * selected then. With no selection the loaded bitmap is discarded.
     */
    fun replaceImage(path: String) {
        launch {
            val size = ImageSizeReader.read(File(path))
            val imageWidth = width
            val imageHeight = (imageWidth.toFloat() * size.height / size.width).toInt()
            val bitmap =
                ImageLoader.loadBitmapFromLocal(context, path, Size(imageWidth, imageHeight))
            val item = findSelectedItem()
            if (item != null) {
                item.originalWidth = imageWidth
                item.originalHeight = bitmap.height
                item.width = item.originalWidth
                item.viewHeight = item.originalHeight
                item.scaledHeight = item.viewHeight.toFloat()
                item.path = path
                item.bitmap = bitmap
                // An active filter is re-blended onto the new bitmap at the stored intensity so
                // the replacement keeps its look.
                if (item.filterBitmap != null) {
                    val targetBitmap = item.bitmap!!
                    val filterBitmap = item.filterBitmap!!
                    item.filteredBitmap = FilterBlender.blend(
                        targetBitmap, context, filterBitmap, item.filterIntensity
                    ).also {
                        it.density = targetBitmap.density
                    }
                }
                // update image
                val imageView = getSelectedImageView()
                if (imageView != null) {
                    imageView.setNeedInitImgPosAndSizeWhenLayoutChanged(true)
                    imageView.setImageBitmap(item.filteredBitmap ?: item.bitmap)
                }
                requestLayout()
            }
        }
    }

    /**
     * Called on every move of a handle drag.
     */
    private fun notifyItemResized() {
        getSelectedImageView()?.let {
            listener?.onImageResize(it)
        }
    }

    private val scrollView: ScrollContainerView?
        get() {
            // Walks up to the nearest ScrollContainerView ancestor, or null if there is none.
            var p = parent
            while (p is View) {
                if (p is ScrollContainerView) {
                    return p
                }
                p = p.parent
            }
            return null
        }

    private fun findSelectedItem(): PhotoItem? {
        return items.firstOrNull { it.selected }
    }

    /**
     * Maps the selected item to the child at the same index; null when nothing is selected or that
     * child is not a PhotoImageView.
     */
    fun getSelectedImageView(): PhotoImageView? {
        return findSelectedItem()?.let { item ->
            getChildAt(items.indexOf(item)) as? PhotoImageView
        }
    }

    /**
     * Rebuilds the filtered bitmap from the stored filter bitmap and intensity, undoing
     * clearFilterEffect. Items with no filter are skipped.
     */
    fun reapplyFilter() {
        val selectedImageView = getSelectedImageView()
        if (selectedImageView != null) {
            val item = selectedImageView.findItem()
            if (item.filterBitmap == null || item.bitmap == null) {
                return
            }
            val targetBitmap = item.bitmap!!
            val filterBitmap = item.filterBitmap!!
            item.filteredBitmap = FilterBlender.blend(
                targetBitmap, context, filterBitmap, item.filterIntensity
            ).also {
                it.density = targetBitmap.density
            }
            selectedImageView.setImageBitmap(item.filteredBitmap)
        } else {
            this.forEachImageView { imageView ->
                val item = imageView.findItem()
                if (item.filterBitmap == null || item.bitmap == null) {
                    return@forEachImageView
                }
                val targetBitmap = item.bitmap!!
                val filterBitmap = item.filterBitmap!!
                item.filteredBitmap = FilterBlender.blend(
                    targetBitmap, context, filterBitmap, item.filterIntensity
                ).also {
                    it.density = targetBitmap.density
                }
                imageView.setImageBitmap(item.filteredBitmap)
            }
        }
    }

    /**
     * Blends at intensity 0 but keeps filterBitmap and filterIntensity. The filter is still
     * remembered, so reapplyFilter can restore it.
     */
    fun clearFilterEffect() {
        val selectedImageView = getSelectedImageView()
        if (selectedImageView != null) {
            val item = selectedImageView.findItem()
            if (item.filterBitmap == null || item.bitmap == null) {
                return
            }
            val targetBitmap = item.bitmap!!
            val filterBitmap = item.filterBitmap!!
            item.filteredBitmap = FilterBlender.blend(
                targetBitmap, context, filterBitmap, 0f
            ).also {
                it.density = targetBitmap.density
            }
            selectedImageView.setImageBitmap(item.filteredBitmap)
        } else {
            this.forEachImageView { imageView ->
                val item = imageView.findItem()
                if (item.filterBitmap == null || item.bitmap == null) {
                    return@forEachImageView
                }
                val targetBitmap = item.bitmap!!
                val filterBitmap = item.filterBitmap!!
                item.filteredBitmap = FilterBlender.blend(
                    targetBitmap, context, filterBitmap, 0f
                ).also {
                    it.density = targetBitmap.density
                }
                imageView.setImageBitmap(item.filteredBitmap)
            }
        }
    }

    /**
     * Both views must be PhotoImageView children. The two items trade places in items while the
     * views stay put, and each view is given the bitmap of the item now at its index. Selection,
     * heights and filters move with the items.
     */
    private fun swapItems(otherView: View, selectedView: PhotoImageView) {
        val item1 = (otherView as PhotoImageView).findItem()
        val item2 = selectedView.findItem()
        val index1 = items.indexOf(item1)
        val index2 = items.indexOf(item2)
        // After the swap, the selected item sits at otherView's index, so otherView becomes the
        // selected view.
        Collections.swap(items, index1, index2)
        val i1 = items[index1]
        otherView.run {
            setNeedInitImgPosAndSizeWhenLayoutChanged(true)
            setImageBitmap(i1.filteredBitmap ?: i1.bitmap)
        }
        val i2 = items[index2]
        selectedView.run {
            setNeedInitImgPosAndSizeWhenLayoutChanged(true)
            setImageBitmap(i2.filteredBitmap ?: i2.bitmap)
        }
        listener?.onImageSwap(
            selectedView,
            otherView as InteractiveWidget
        )
        // Item heights moved with the swap, so the children need new bounds.
        requestLayout()
    }

    private fun forEachImageView(action: (PhotoImageView) -> Unit) {
        for (view in children) {
            if (view is PhotoImageView) {
                action(view)
            }
        }
    }

    /**
     * Valid only for direct children, because the child index is used as the item index.
     */
    private fun PhotoImageView.findItem(): PhotoItem {
        return items[indexOfChild(this)]
    }

    /**
     * Per-photo state: bitmaps, filter settings, heights and on-screen rectangles for one child
     * view.
     */
    private class PhotoItem {
        fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
            imageRect.set(left, top, right, bottom)
            // The handle hit area is the bottom 30 dp of the image, across its full width.
            handleRect.set(left, bottom - DensityUtil.dpToPx(30), right, bottom)
        }

        var originalWidth = 0
        var originalHeight = 0
        var width = 0
        /**
         * Height currently shown; resizing changes only this.
         */
        var scaledHeight = 0f
        /**
         * Upper limit for scaledHeight: the loaded height, or width / ratio when an aspect ratio
         * is set.
         */
        var viewHeight = 0
        var path = ""
        var filterId = ""
        var filterIntensity = 1f
        var filterBitmap: Bitmap? = null
        var filteredBitmap: Bitmap? = null
        var bitmap: Bitmap? = null
        val imageRect = RectF()
        val handleRect = RectF()
        var selected = false

        /**
         * With a ratio, the height comes from the width: width 1080 and ratio 0.75 give
         * scaledHeight 1440 and viewHeight 1440. Any earlier resize is discarded either way.
         */
        fun applyAspectRatio(ratio: Float?) {
            if (ratio == null) {
                width = originalWidth
                viewHeight = originalHeight
                scaledHeight = viewHeight.toFloat()
            } else {
                width = originalWidth
                scaledHeight = width / ratio
                viewHeight = scaledHeight.toInt()
            }
        }

        /**
         * Clamps to at most viewHeight and then at least 40 dp. Example: viewHeight 600,
         * scaledHeight 580 and amount +50 give 630, clamped to 600. If viewHeight is below 40 dp,
         * the lower clamp wins.
         */
        fun resizeBy(amount: Float) {
            scaledHeight += amount
            if (scaledHeight > viewHeight) {
                scaledHeight = viewHeight.toFloat()
            }
            if (scaledHeight < DensityUtil.dpToPxF(40f)) {
                scaledHeight = DensityUtil.dpToPxF(40f)
            }
        }

        fun hitsHandle(x: Float, y: Float): Boolean {
            return handleRect.contains(x, y)
        }

        fun hitsImage(x: Float, y: Float): Boolean {
            return imageRect.contains(x, y)
        }
    }

}
