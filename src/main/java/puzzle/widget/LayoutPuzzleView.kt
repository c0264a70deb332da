/*
 * Shows a collage as a FrameLayout of CollageCellView children, one per Layout passed to setData,
 * sized from FeatureFlags.calcSize and placed from each Layout's layoutRect. The first measure
 * pass after setData or a ratio change builds the children and starts bitmap loads in the view's
 * main-thread coroutine scope; later passes only push border sizes into the Layouts. On
 * ACTION_DOWN, onInterceptTouchEvent decides whether a gesture selects a cell, resizes the
 * selected cell by a border, or is left to the child, and in that last case it also tracks
 * drag-to-swap. onTouchEvent then applies border drags and reports blank taps, while the filter
 * methods act on the selected cell, or on every cell when none is selected.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.children
import app.media.FeatureFlags
import app.media.ImageLoader
import app.media.ImageSizeReader
import util.ColorHelper
import util.DensityUtil
import app.util.FilterBlender
import app.util.ViewFader
import app.widget.InteractiveWidget
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Filter
import com.evrovex.puzzle.model.editor.Layout
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

/**
 * Hosts one CollageCellView per Layout, and each child's tag holds its Layout. Selection is kept
 * in Layout.isSelected. Its size comes from FeatureFlags.calculateSize with widthUnit, heightUnit
 * and ratio.
 */
class LayoutPuzzleView @JvmOverloads constructor(
    context: Context,
    private val widthUnit: Int, // 宽度单位
    private val heightUnit: Int, // 高度单位
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), CoroutineScope, InteractiveWidget {
    /**
     * Pushed into every Layout by setInnerBorder on the measure pass that requestLayout triggers,
     * but only once children exist; the first build uses each Layout's own innerBorderSize
     * instead.
     */
    var innerBorderSize = 0f // 内部边框粗细
        set(value) {
            field = value
            requestLayout()
        }
    /**
     * Same flow as innerBorderSize, through setOuterBorder.
     */
    var outerBorderSize = 0f // 外部边框粗细
        set(value) {
            field = value
            requestLayout()
        }
    /**
     * Corner radius in px. It changes only through setRadius, is reapplied to freshly built cells
     * at the end of the first measure pass, and is passed to drawBorder.
     */
    private var radius = 0f
    private val layouts = mutableListOf<Layout>()
    /**
     * Raw down position, used only for the touch-slop test that sets hasMoved.
     */
    private var touchDownX = 0f // 手指放下的X
    private var touchDownY = 0f // 手指放下的Y
    /**
     * Raw position of the previous event, so each ACTION_MOVE in onTouchEvent yields an
     * incremental offset rather than the total since the finger went down.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent to tell a tap from a drag; both reset it on
     * ACTION_UP.
     */
    private var hasMoved = false
    /**
     * Removing all views makes the next onMeasure rebuild every cell at the new size, while the
     * Layouts in the layouts list are kept.
     */
    var ratio = 0.5625f // 宽高比例
        set(value) {
            field = value
            removeAllViews()
            requestLayout()
        }
    /**
     * Passed through to Layout.drawDragBar unchanged.
     */
    private var dragBarScale = 0.25f
    private var dragBarLength = DensityUtil.dpToPx(8)
    /**
     * Half of dragBarLength, so an 8dp bar gives a 4dp border stroke. It is read once, when
     * borderPaint is first created.
     */
    private var strokeWidth = dragBarLength / 2f
    /**
     * Lower bound handed to the dragTo* calls while a border is resized.
     */
    private var minLayoutWidth = DensityUtil.dpToPx(40)
    private var minLayoutHeight = DensityUtil.dpToPx(40)
    /**
     * Value onInterceptTouchEvent returns. It is false only after a DOWN inside the selected cell
     * away from its border, and it is set back to true on every UP.
     */
    private var intercepting = true
    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent, read on each ACTION_MOVE in onTouchEvent, and
     * cleared to NONE on ACTION_UP there.
     */
    private var dragDirection: Layout.Direction = Layout.Direction.NONE
    /**
     * Reused by findViewAt so hit tests on every move event don't allocate.
     */
    private var tempRect: Rect = Rect()
    private val borderPaintLazy = lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = this@LayoutPuzzleView.strokeWidth
            color = ColorHelper.getColor(context, R.color.puzzleLayoutBorder)
        }
    }
    private val dragBarPaintLazy = lazy {
        Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = ColorHelper.getColor(context, R.color.puzzleDragBar)
        }
    }
    /**
     * Recomputed on every access by scanning children in order and returning the first Layout tag
     * with isSelected set, so it always reflects the tags and never a cached value.
     */
    private val selectedLayout get() = children.firstNotNullOfOrNull { view -> view.tag.takeIf { lay -> (lay as? Layout)?.isSelected == true } as? Layout }
    private val borderPaint by borderPaintLazy
    private val dragBarPaint by dragBarPaintLazy
    /**
     * Cell under the finger on the previous swap-drag move, kept so its highlight can be removed
     * when the finger leaves it or lifts.
     */
    private var touchedView: View? = null
    /**
     * The coroutine context is Main plus this job, so the bitmap loads in onMeasure and
     * replaceImage resume on the UI thread and can touch views.
     */
    private var coroutineJob: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineJob
    /**
     * Single listener; binding again replaces it.
     */
    private var listener: WidgetEventListener? = null

    init {
        // ViewGroups skip their own draw by default; clearing that flag lets onDrawForeground
        // paint the borders and drag bars.
        setWillNotDraw(false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the loads still running; the job stays active, so launches after a re-attach run.
        coroutineJob.cancelChildren()
    }

    override fun bindEventListener(listener: WidgetEventListener) {
        this.listener = listener
    }

    override fun reset() {}

    override fun setEditable(editable: Boolean) {}

    override fun setInteractiveState(isActive: Boolean) {}

    override fun getInteractiveState(): Boolean = true

    override fun getWidgetData(): WidgetBaseModel? = null

    /**
     * 选中某个图片布局
     * @param layout 布局，为null的时候不选中
     */
    fun selectLayout(layout: Layout? = null) {
        // Clears isSelected on every other Layout but never sets it on the one given, so callers
        // set it first, as onInterceptTouchEvent does. Passing null deselects all.
        children.forEach { view ->
            (view.tag as? Layout)?.takeIf { it != layout }?.apply {
                isSelected = false
            }
        }
        // Runs measure and layout again, which also redraws the borders for the new selection.
        requestLayout()
    }

    private fun getSelectedView(): View? {
        // Same scan as selectedLayout, but it returns the child view instead of its Layout.
        return children.firstNotNullOfOrNull { view ->
            view.takeIf {
                val layout = view.tag
                (layout as? Layout)?.isSelected == true
            }
        }
    }

    private fun computeImageSize(layout: Layout): Size {
        // Asks for 1080x1080 only when both sides are at least 1080. For example, 4000x3000 gives
        // 1080x1080, while 800x2000 falls to the other branch.
        val size = ImageSizeReader.read(File(layout.imagePath))
        return if (size.width >= 1080 && size.height >= 1080) {
            Size(1080, 1080)
        } else {
            // Integer.MIN_VALUE on both sides, the same Size that replaceImage passes to
            // ImageLoader.
            Size(Integer.MIN_VALUE, Integer.MIN_VALUE)
        }
    }

    /**
     * 获取手指触摸到的布局
     * @param x 手指触摸的X
     * @param y 手指触摸的Y
     * @return 布局
     */
    private fun findLayoutAt(x: Float, y: Float): Layout? {
        // Returns the first child whose Layout box contains the point or whose border reports a
        // touch direction; children whose tag is not a Layout produce null and are skipped.
        return children.firstNotNullOfOrNull { view ->
            val layout = view.tag as? Layout
            layout.takeIf {
                it?.layoutRect?.contains(x, y) == true
                        || it?.getTouchBorderDirection(x, y) != Layout.Direction.NONE
            }
        }
    }

    /**
     * 获取手指触摸到的图片
     * @param x 手指触摸的X
     * @param y 手指触摸的Y
     * @return [View?]
     */
    private fun findViewAt(x: Int, y: Int): View? {
        for (view in children) {
            // Hit test against the child's laid-out bounds rather than its Layout rect, so it can
            // differ from findLayoutAt near borders.
            tempRect.set(view.left, view.top, view.right, view.bottom)
            if (tempRect.contains(x, y)) {
                return view
            }
        }
        return null
    }

    private fun notifySelectedImage() {
        getSelectedView()?.also {
            // Hard cast: every child built in onMeasure is a CollageCellView.
            listener?.onImageResize(it as CollageCellView)
        }
    }

    /**
     * Targets the selected cell, or every cell when none is selected, like the other filter
     * methods.
     */
    fun clearFilter() {
        val view = getSelectedView() as? CollageCellView
        if (view != null) {
            val layout = view.tag as? Layout
            layout?.apply {
                // Resets all filter state on the Layout, so later applyFilter or
                // setFilterIntensity calls find no filterBitmap and return early.
                filterId = ""
                filterBitmap = null
                applyFilterBitmap = null
                filterIntensity = 1f
                // Shows the stored unfiltered bitmap with the NoNeedResetMatrix variant, unlike
                // the load and swap paths. Nothing is shown if the bitmap was never loaded.
                withoutFilterBitmap?.also { view.setImageBitmapNoNeedResetMatrix(it) }
            }
        } else {
            // 作用于所有的图片布局
            children.filterIsInstance<CollageCellView>().map { it }.forEach { child ->
                val layout = child.tag as? Layout
                layout?.apply {
                    filterId = ""
                    filterBitmap = null
                    applyFilterBitmap = null
                    filterIntensity = 1f
                    withoutFilterBitmap?.also { child.setImageBitmapNoNeedResetMatrix(it) }
                }
            }
        }
    }

    /**
     * 替换选中的图片
     * @param imagePath 新图片的路径
     */
    fun replaceImage(imagePath: String) {
        // Does nothing when no cell is selected.
        val view = getSelectedView() as? CollageCellView
        view?.also {
            val layout = it.tag as Layout
            // The path changes at once, but the bitmap changes only when the coroutine below
            // finishes.
            layout.imagePath = imagePath
            // Runs on Main through this view's scope. The job's children are cancelled on detach,
            // so a pending load is dropped.
            launch {
                layout.withoutFilterBitmap =
                    ImageLoader.loadBitmapFromLocal(
                        context,
                        layout.imagePath,
                        Size(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    )
                // Keeps any existing filter: the new image is blended with the same filter bitmap
                // at the stored intensity; without a filter the plain bitmap is shown.
                layout.filterBitmap?.also { filterthumb ->
                    layout.applyFilterBitmap = FilterBlender.blend(
                        layout.withoutFilterBitmap!!,
                        context,
                        filterthumb,
                        layout.filterIntensity
                    )
                    // Copies the source density so the blended bitmap is scaled like the original
                    // when drawn.
                    layout.applyFilterBitmap!!.density = layout.withoutFilterBitmap!!.density
                    it.setImageBitmapNeedResetMatrix(layout.applyFilterBitmap!!)
                } ?: it.setImageBitmapNeedResetMatrix(layout.withoutFilterBitmap!!)
            }
        }
    }

    /**
     * Drawn in the foreground pass so borders and drag bars sit above all child images.
     */
    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        children.forEach { view ->
            (view.tag as? Layout)?.also {
                // Each Layout draws its own border and bar; the paint's stroke width also sets the
                // bar's inset.
                it.drawBorder(canvas, borderPaint, radius)
                it.drawDragBar(
                    canvas,
                    dragBarPaint,
                    dragBarLength,
                    borderPaint.strokeWidth.toInt(),
                    dragBarScale
                )
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // DOWN picks one of three modes: resize the selected cell by a border, pass touches to
            // the child, or select the tapped cell.
            MotionEvent.ACTION_DOWN -> {
                val layout = findLayoutAt(ev.x, ev.y)
                layout?.apply {
                    // A tapped selected cell is only intercepted when the touch lands on its
                    // border; inside it, intercepting is false so the child keeps the gesture.
                    if (isSelected) {
                        // 当前点击的是选中的布局
                        dragDirection =
                            if (layout.isSelected) layout.getTouchBorderDirection(ev.x, ev.y) else Layout.Direction.NONE
                        intercepting = dragDirection != Layout.Direction.NONE
                    } else {
                        // 判断是否点击到选中的图片的边界
                        dragDirection =
                            if (null == selectedLayout) Layout.Direction.NONE else selectedLayout!!.getTouchBorderDirection(
                                ev.x,
                                ev.y
                            )
                        // A touch on the selected cell's border wins over selecting the cell
                        // underneath, so border drags still work where cells overlap.
                        if (dragDirection == Layout.Direction.NONE) {
                            // 如果点击的不是选中的图片的边界
                            isSelected = true
                            // isSelected is set just above because selectLayout only clears the
                            // others.
                            selectLayout(layout)
                            invalidate()
                            // Fired only when the selection changes to a new cell.
                            findViewAt(ev.x.toInt(), ev.y.toInt())?.also {
                                listener?.onTouchStart(it as CollageCellView)
                            }
                        }
                        // Intercepting hands the rest of the gesture to onTouchEvent, which
                        // resizes when dragDirection is set.
                        intercepting = true
                    }
                } ?: let {
                    // 什么也没有点击到
                    intercepting = true
                }
                // Saved for the slop test in both this method and onTouchEvent.
                touchDownX = ev.rawX
                touchDownY = ev.rawY
            }

            // Once DOWN is intercepted, the rest of the gesture goes straight to onTouchEvent, so
            // this MOVE branch and the UP branch run for gestures that began inside the selected
            // cell.
            MotionEvent.ACTION_MOVE -> {
                // 如果移动距离大于一定的距离就判断为拖动，避免误操作
                if (abs(ev.rawX - touchDownX) > touchSlop || abs(ev.rawY - touchDownY) > touchSlop) {
                    hasMoved = true
                }

                // Highlights track a single finger only; multi-touch moves leave touchedView
                // unchanged.
                if (ev.pointerCount == 1) {
                    val curView = findViewAt(ev.x.toInt(), ev.y.toInt())
                    // The selected cell itself is never highlighted; a cell the finger leaves is
                    // unhighlighted, and the one it enters is highlighted.
                    when {
                        // 手指所在的图片就是选中的图片
                        getSelectedView() == curView -> {
                            if (touchedView != getSelectedView()) {
                                touchedView?.also {
                                    with(ViewFader) { it.unhighlight() }
                                }
                            }
                        }

                        touchedView == null -> {
                            curView?.also {
                                with(ViewFader) { it.highlight() }
                            }
                        }

                        touchedView != curView -> {
                            if (touchedView != getSelectedView()) {
                                touchedView?.also {
                                    with(ViewFader) { it.unhighlight() }
                                }
                            }
                            curView?.also {
                                with(ViewFader) { it.highlight() }
                            }
                        }

                    }
                    // Recorded after the highlight changes so the next move can compare against
                    // it.
                    touchedView = curView
                }
            }

            MotionEvent.ACTION_UP -> {
                // A tap on the selected cell deselects it and fires onTouchStart with that cell.
                if (!hasMoved) {
                    // 点击的事件
                    val layout = findLayoutAt(ev.x, ev.y)
                    layout?.apply {
                        // 判断当前点击的布局是不是选中的布局
                        if (isSelected) {
                            // 取消选中布局
                            isSelected = false
                            findViewAt(ev.x.toInt(), ev.y.toInt())?.also {
                                listener?.onTouchStart(it as CollageCellView)
                            }
                            invalidate()
                        }
                    }
                } else {
                    // Drag end: dropping onto another cell swaps the two Layouts' contents.
                    val endImageView = findViewAt(ev.x.toInt(), ev.y.toInt()) as? CollageCellView
                    val selectImageView = getSelectedView() as? CollageCellView
                    // Dropping back on the selected cell changes nothing and leaves any highlight
                    // in place.
                    if (endImageView != getSelectedView()) {
                        val endLayout = findLayoutAt(ev.x, ev.y)
                        val startLayout = selectedLayout
                        touchedView?.also {
                            with(ViewFader) { it.unhighlight() }
                        }
                        if (endImageView != null && selectImageView != null && endLayout != null && startLayout != null) {
                            // swap exchanges data between the two Layouts; the views keep their
                            // tags, so each view is then handed the bitmap its own Layout now
                            // holds, filtered if present, else plain.
                            endLayout.swap(startLayout!!)
                            // 更新手指触摸到的布局的图片
                            (endLayout.applyFilterBitmap ?: endLayout.withoutFilterBitmap)!!.also {
                                endImageView?.setImageBitmapNeedResetMatrix(it)
                            }
                            // 更新当前选中的布局的图片
                            (startLayout.applyFilterBitmap
                                ?: startLayout.withoutFilterBitmap)!!.also {
                                selectImageView?.setImageBitmapNeedResetMatrix(it)
                            }
                            // Listener gets the originally selected view first, then the drop
                            // target.
                            listener?.onImageSwap(selectImageView, endImageView)
                        }
                    }
                }
                // Resets gesture state so the next DOWN starts fresh.
                hasMoved = false
                intercepting = true
                touchedView = null
            }
        }
        return intercepting
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's result is overwritten below, so this view's size ignores the measure specs
        // and comes from the unit and ratio values alone.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = FeatureFlags.calcSize(widthUnit, heightUnit, ratio)
        // No children means setData or the ratio setter just cleared them, so cells are rebuilt
        // from the layouts list.
        if (childCount == 0) {
            layouts.forEach {
                val imageView = CollageCellView(context)
                // Each Layout computes its own box from the total size before its borders are
                // applied.
                it.initSize(size.width, size.height)
                it.setInnerBorder(it.innerBorderSize)
                it.setOuterBorder(it.outerBorderSize)
                imageView.tag = it
                // Tagging before addView links each cell to its Layout, the tag every hit test and
                // filter method reads.
                addView(imageView, it.width.toInt(), it.height.toInt())
                // A cached bitmap, filtered if present, is reused, so a rebuild after a ratio
                // change shows images at once without reloading.
                if (it.applyFilterBitmap != null || it.withoutFilterBitmap != null) {
                    (it.applyFilterBitmap ?: it.withoutFilterBitmap)!!.also { bitmap ->
                        imageView.setImageBitmapNeedResetMatrix(bitmap)
                    }
                } else {
                    launch {
                        try {
                            // Shadows the outer size and is only the decode request size for this
                            // image.
                            val size = computeImageSize(it)
                            it.withoutFilterBitmap =
                                ImageLoader.loadBitmapFromLocal(
                                    context, it.imagePath, size
                                )
                            // A failed load is caught and printed, and the cell stays empty.
                            imageView.setImageBitmapNeedResetMatrix(it.withoutFilterBitmap!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Reapplies the current radius to the new cells, which start without one.
            setRadius(radius.toInt())
        } else {
            // Later passes, such as each resize drag, only refresh border sizes from this view's
            // fields.
            children.forEach { view ->
                (view.tag as? Layout)?.also {
                    it.setInnerBorder(innerBorderSize)
                    it.setOuterBorder(outerBorderSize)
                }
            }
        }
        // For example, widthUnit 1080 and heightUnit 1920 with ratio 0.5625 give whatever
        // FeatureFlags.calcSize returns; no other sizing input is used.
        setMeasuredDimension(size.width, size.height)
    }

    /**
     * Places each cell at its Layout's box.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        children.forEach { view ->
            (view.tag as? Layout)?.layoutRect?.also {
                // Children are measured here at their Layout box size, since onMeasure only adds
                // them, so a resized Layout takes effect on the next layout pass.
                view.measure(
                    MeasureSpec.makeMeasureSpec(it.width().toInt(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(it.height().toInt(), MeasureSpec.EXACTLY)
                )
                view.layout(it.left.toInt(), it.top.toInt(), it.right.toInt(), it.bottom.toInt())
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Both anchors start at the down point: one for the slop test, one for move deltas.
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
                touchDownX = event.rawX
                touchDownY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                // 如果移动距离大于一定的距离就判断为拖动，避免误操作
                if (abs(event.rawX - touchDownX) > touchSlop || abs(event.rawY - touchDownY) > touchSlop) {
                    hasMoved = true
                }
                // Incremental delta: moving raw X from 100 to 112 gives offsetX 12, and lastRawX
                // then becomes 112, so the next event is measured from there.
                val offsetX = event.rawX - lastRawX
                val offsetY = event.rawY - lastRawY
                // dragDirection came from onInterceptTouchEvent; with NONE no Layout changes,
                // though layout still runs.
                when (dragDirection) {
                    Layout.Direction.LEFT -> {
                        selectedLayout?.apply {
                            dragToLeft(offsetX.toInt(), minLayoutWidth)
                            // Lets the listener resize its handles for the selected image after
                            // every step.
                            notifySelectedImage()
                        }
                    }

                    Layout.Direction.RIGHT -> {
                        selectedLayout?.apply {
                            dragToRight(offsetX.toInt(), minLayoutWidth)
                            notifySelectedImage()
                        }
                    }

                    Layout.Direction.TOP -> {
                        selectedLayout?.apply {
                            dragToTop(offsetY.toInt(), minLayoutHeight)
                            notifySelectedImage()
                        }
                    }

                    Layout.Direction.BOTTOM -> {
                        selectedLayout?.apply {
                            dragToBottom(offsetY.toInt(), minLayoutHeight)
                            notifySelectedImage()
                        }
                    }

                    else -> {}
                }
                // Triggers onMeasure and onLayout, which move each cell to its updated Layout box.
                requestLayout()
                lastRawX = event.rawX
                lastRawY = event.rawY
            }

            MotionEvent.ACTION_UP -> {
                if (!hasMoved) {
                    val layout = findLayoutAt(event.x, event.y)
                    // Blank-area taps are reported only when no Layout box or border is under the
                    // finger and the finger stayed within touch slop.
                    if (layout == null) {
                        listener?.onBlankClick()
                    }
                }
                // Ends any border drag so the next gesture needs a fresh DOWN on a border.
                dragDirection = Layout.Direction.NONE
                hasMoved = false
            }
        }
        return true
    }

    /**
     * Blends at intensity 0 into applyFilterBitmap, leaving filterBitmap and filterIntensity
     * intact, so applyFilter can restore the stored strength.
     */
    fun previewNoFilter() {
        val view = getSelectedView() as? CollageCellView
        if (view != null) {
            val layout = view.tag as Layout
            if (layout.filterBitmap == null || layout.withoutFilterBitmap == null) {
                return
            }
            layout.applyFilterBitmap = FilterBlender.blend(
                layout.withoutFilterBitmap!!,
                context,
                layout.filterBitmap!!,
                0f
            )
            layout.applyFilterBitmap!!.density = layout.withoutFilterBitmap!!.density
            view.setImageBitmapNoNeedResetMatrix(layout.applyFilterBitmap!!)
        } else {
            // 作用于所有的图片布局
            children.filterIsInstance<CollageCellView>().map { it }.forEach { child ->
                val layout = child.tag as Layout
                // Cells without a filter or without a loaded bitmap are skipped.
                if (layout.filterBitmap == null || layout.withoutFilterBitmap == null) {
                } else {
                    layout.applyFilterBitmap = FilterBlender.blend(
                        layout.withoutFilterBitmap!!,
                        context,
                        layout.filterBitmap!!,
                        0f
                    )
                    layout.applyFilterBitmap!!.density = layout.withoutFilterBitmap!!.density
                    child.setImageBitmapNoNeedResetMatrix(layout.applyFilterBitmap!!)
                }
            }
        }
    }

    /**
     * Rebuilds applyFilterBitmap from the stored filterIntensity, undoing previewNoFilter.
     */
    fun applyFilter() {
        val view = getSelectedView() as? CollageCellView
        if (view != null) {
            val layout = view.tag as Layout
            if (layout.filterBitmap == null || layout.withoutFilterBitmap == null) {
                return
            }
            layout.applyFilterBitmap = FilterBlender.blend(
                layout.withoutFilterBitmap!!,
                context,
                layout.filterBitmap!!,
                layout.filterIntensity
            )
            layout.applyFilterBitmap!!.density = layout.withoutFilterBitmap!!.density
            view.setImageBitmapNoNeedResetMatrix(layout.applyFilterBitmap!!)
        } else {
            // 作用于所有的图片布局
            children.filterIsInstance<CollageCellView>().map { it }.forEach { child ->
                val layout = child.tag as Layout
                if (layout.filterBitmap == null || layout.withoutFilterBitmap == null) {
                } else {
                    layout.applyFilterBitmap = FilterBlender.blend(
                        layout.withoutFilterBitmap!!,
                        context,
                        layout.filterBitmap!!,
                        layout.filterIntensity
                    )
                    layout.applyFilterBitmap!!.density = layout.withoutFilterBitmap!!.density
                    child.setImageBitmapNoNeedResetMatrix(layout.applyFilterBitmap!!)
                }
            }
        }
    }

    /**
     * Clears the views but not the layout pass: cells are created on the next onMeasure, so
     * callers need a layout pass, for example through ratio or a border size setter.
     */
    fun setData(data: List<Layout>) {
        removeAllViews()
        layouts.clear()
        layouts.addAll(data)
    }

    /**
     * filterId and intensity 1 are set even when no bitmap is loaded or the filter file is
     * missing; the image changes only when both exist.
     */
    fun setFilter(filter: Filter) {
        val view = getSelectedView() as? CollageCellView
        if (view != null) {
            val layout = view.tag as Layout
            layout.filterId = filter.id
            layout.filterIntensity = 1f
            layout.withoutFilterBitmap?.also { bitmap ->
                val filterFile = filter.getFilterFile(context)
                // The filter bitmap is decoded from disk on the calling thread on each call.
                if (filterFile.exists()) {
                    layout.filterBitmap = BitmapFactory.decodeFile(filterFile.path)
                    layout.applyFilterBitmap = FilterBlender.blend(
                        bitmap,
                        context,
                        layout.filterBitmap!!,
                        layout.filterIntensity
                    )
                    // Matches the source density so the blended image draws at the original scale.
                    layout.applyFilterBitmap!!.density = bitmap.density
                    view.setImageBitmapNoNeedResetMatrix(layout.applyFilterBitmap!!)
                }
            }
        } else {
            // 作用于所有的图片布局
            children.filterIsInstance<CollageCellView>().map { it }.forEach { child ->
                val layout = child.tag as Layout
                layout.filterId = filter.id
                layout.filterIntensity = 1f
                layout.withoutFilterBitmap?.also { bitmap ->
                    val filterFile = filter.getFilterFile(context)
                    if (filterFile.exists()) {
                        layout.filterBitmap = BitmapFactory.decodeFile(filterFile.path)
                        layout.applyFilterBitmap = FilterBlender.blend(
                            bitmap,
                            context,
                            layout.filterBitmap!!,
                            layout.filterIntensity
                        )
                        layout.applyFilterBitmap!!.density = bitmap.density
                        child.setImageBitmapNoNeedResetMatrix(layout.applyFilterBitmap!!)
                    }
                }
            }
        }
    }

    /**
     * Intensity is stored before the early return, so a filter set later through replaceImage's
     * blend uses it.
     */
    fun setFilterIntensity(intensity: Float) {
        val view = getSelectedView() as? CollageCellView
        if (view != null) {
            val layout = view.tag as Layout
            // When no cell is selected, every cell's intensity is overwritten with the same value.
            layout.filterIntensity = intensity
            if (layout.filterBitmap == null || layout.withoutFilterBitmap == null) {
                return
            }
            layout.applyFilterBitmap = FilterBlender.blend(
                layout.withoutFilterBitmap!!,
                context,
                layout.filterBitmap!!,
                intensity
            )
            layout.applyFilterBitmap!!.density = layout.withoutFilterBitmap!!.density
            view.setImageBitmapNoNeedResetMatrix(layout.applyFilterBitmap!!)
        } else {
            // 作用于所有的图片布局
            children.filterIsInstance<CollageCellView>().map { it }.forEach { child ->
                val layout = child.tag as Layout
                layout.filterIntensity = intensity
                if (layout.filterBitmap == null || layout.withoutFilterBitmap == null) {
                } else {
                    layout.applyFilterBitmap = FilterBlender.blend(
                        layout.withoutFilterBitmap!!,
                        context,
                        layout.filterBitmap!!,
                        intensity
                    )
                    layout.applyFilterBitmap!!.density = layout.withoutFilterBitmap!!.density
                    child.setImageBitmapNoNeedResetMatrix(layout.applyFilterBitmap!!)
                }
            }
        }
    }

    /**
     * Only CollageCellView children take the radius. onDrawForeground also uses it for the
     * borders.
     */
    fun setRadius(value: Int) {
        // Stored so cells built later by onMeasure and the borders from onDrawForeground use the
        // same value.
        radius = value.toFloat()
        children.forEach {
            if (it is CollageCellView) {
                it.setCornerRadius(radius)
            }
        }
        invalidate()
    }
}
