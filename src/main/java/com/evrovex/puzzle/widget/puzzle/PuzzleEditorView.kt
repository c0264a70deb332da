/*
 * Runs the photo canvas for several editing modes: layout collages, templates, stitched photo
 * strips, movie-line strips and single-photo editing. Each start or init method builds a
 * background view plus the children that mode needs, and later setters forward borders, radius,
 * filters and ratios to whichever canvas field is non-null. Child widgets report touches back
 * through the PuzzleListener overrides, which keep one widget in currSelectedView and decide which
 * floating action bar items to show. Edits are wrapped in undoRecorder calls (recordBeforeEdit
 * then recordAfterEdit, or saveSnapshot then recordImageEdit) so each change becomes one undo
 * step, while adds, removals and reorders have their own record calls. Child order in this
 * FrameLayout is the z-order, and both the move methods and getEditorData depend on it.
 */
package com.evrovex.puzzle.widget.puzzle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.text.Editable
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Background
import com.evrovex.puzzle.model.ColorModel
import com.evrovex.puzzle.model.Filter
import com.evrovex.puzzle.model.Font
import com.evrovex.puzzle.model.Sticker
import com.evrovex.puzzle.model.editor.AspectRatio
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel
import com.evrovex.puzzle.model.editor.FrameButton
import com.evrovex.puzzle.model.editor.ImageWidgetModel
import com.evrovex.puzzle.model.editor.Layout
import com.evrovex.puzzle.model.editor.PhotoFrameWidgetModel
import com.evrovex.puzzle.model.editor.StickerWidgetModel
import com.evrovex.puzzle.model.editor.TemplateModel
import com.evrovex.puzzle.model.editor.TextWidgetModel
import app.widget.BaseEditorView
import app.widget.BaseFrameWidget
import app.widget.InteractiveWidget
import app.floatingbar.FloatingActionBar
import editor.EditorDefaults
import imagepicker.ImageItem
import com.google.gson.GsonBuilder
import kotlinx.coroutines.launch
import scroll.ScrollContainerView
import util.DensityUtil
import util.ResourceUtils
import app.util.ErrorLogger
import undo.WidgetUndoRecorder
import app.media.ImageSizeReader
import app.media.FeatureFlags
import puzzle.widget.BackgroundView
import puzzle.widget.LayoutPuzzleView
import puzzle.widget.LinesStitchView
import puzzle.widget.PhotoFrameView
import puzzle.widget.PhotoImageView
import puzzle.widget.PhotoStitchView
import puzzle.widget.PuzzleImageView
import puzzle.widget.CollageCellView
import puzzle.widget.PuzzleListener
import puzzle.widget.StickerView
import puzzle.widget.TextWidgetView
import puzzle.widget.ViewEventListener
import java.io.File

/**
 * Child widgets call back into this view through the PuzzleListener overrides. Those overrides
 * update currSelectedView and the floating action bar, and they feed the undo recorder.
 */
class PuzzleEditorView(
    context: Context, attrs: AttributeSet?
) : BaseEditorView(context, attrs), PuzzleListener {

    /**
     * The context must be an AppCompatActivity, or the cast throws on first access. The ViewModel
     * is shared with the owning screen.
     */
    private val viewModel by lazy(EditorViewModelFactory(context))

    // current selected background image
    var backgroundBackground: Background? = null

    /**
     * Holds the last color passed to applyBackgroundColor and starts as white. Changing this field
     * alone does not repaint backgroundView.
     */
    var backgroundColor: ColorModel = ColorModel("#ffffff")

    /**
     * Bottom layer of every canvas. Each start or init method creates it, and a template supplies
     * its own. The background setters dereference it with !!, so they expect one of those methods
     * to have run first.
     */
    var backgroundView: BackgroundView? = null

    // current selected editing view
    var currEditImage: PuzzleImageView? = null

    // current selected view
    var currSelectedView: InteractiveWidget? = null

    /**
     * Width-to-height ratio of the layout collage, set by startLayoutPuzzle and
     * changeLayoutPuzzleRatio. A value of 1 gives a square editor.
     */
    private var puzzleRatio: Float = 1f

    // 拼图
    private var layoutPuzzleView: LayoutPuzzleView? = null

    /**
     * Initialized on first access, which happens during construction because the init block
     * installs its click listener.
     */
    private val floatingActionBar by lazy(InvisibleViewFactory(context))

    /**
     * Receives selection, move and release events. After bindEditorListener has run, it also
     * receives undo/redo availability.
     */
    var editorListener: ViewEventListener? = null

    /**
     * Records adds, removals, reorders and before/after states of widgets so that undo() and
     * redo() can act on them. Changes made without these calls are not in the history.
     */
    private val undoRecorder = WidgetUndoRecorder(this)

    // 记录最后一次按下时，触碰点坐标的原始值
    private var lastTouchRawX = 0f

    /**
     * Updated on every move as well as on down. Each move's drag delta is therefore measured from
     * the previous event, not from the press point.
     */
    private var lastTouchRawY = 0f

    // 标识是否移动过，而不是单击操作
    private var touchMoved = false

    /**
     * Time and raw position of the press stay fixed for the whole gesture. FeatureFlags.isTap
     * compares them with the current position to tell a tap from a drag.
     */
    private var touchDownTime: Long = 0

    private var touchDownRawX = 0f

    private var touchDownRawY = 0f

    /**
     * Photo frame under the finger at ACTION_DOWN in onInterceptTouchEvent. It is the source frame
     * of a drag-to-swap.
     */
    var firstTouchPhotoFrame: View? = null

    /**
     * Frame most recently found under the finger. A move over empty space keeps the previous
     * value, so lifting there still targets the last frame touched.
     */
    var currentTouchPhotoFrame: View? = null

    /**
     * Frame from the previous move event. It is grown back when the finger leaves it, and it is
     * cleared on ACTION_UP.
     */
    var lastTouchPhotoFrame: View? = null

    // 拼接画布
    var photoStitchView: PhotoStitchView? = null

    // 电影画布
    var movieLinesStitchView: LinesStitchView? = null

    /**
     * Created only by initPhotoStitchView and initMovieStitchView, so it stays null on other
     * canvases. Callers that exit preview dereference it with !! whenever previewing is true.
     */
    var ivPreviewToggle: ImageView? = null

    /**
     * True while a fade of the preview toggle runs. The global layout listeners skip their check
     * during that time so a fade is not restarted halfway.
     */
    var previewToggleAnimationRunning = false

    // 是否处于预览模式
    private var previewing = false

    /**
     * The click handler installed here reads currSelectedView when an item is tapped, not at
     * install time. It therefore always acts on the current selection.
     */
    init {
        initFloatingActionBarListener()
    }

    // hit area used when looking up a photo frame under the finger
    private val hitRect = Rect()

    /**
     * Returns the editor-space point at the middle of what the scroll view shows; new stickers and
     * text are placed there. For example, width 1000, scrollY 400 and scroll view height 1200 give
     * (500, 1000). Without a scroll view the result is the editor's own center.
     */
    private fun getCenterPointOfScreen(): PointF {
        val x = width / 2f
        val scrollY = getScrollView()?.scrollY ?: 0
        val visibleHeight = getScrollView()?.height ?: height
        return PointF(x, scrollY.toFloat() + visibleHeight / 2f)
    }

    /**
     * Built anew on each read, so every text widget gets its own FrameButton instances. The
     * buttons are delete, edit, and scale/rotate at the bottom-right corner.
     */
    private val zoomTextViewFrameButtons: List<FrameButton>
        get() = listOf(
            // top-left corner
            FrameButton(
                resources,
                R.drawable.ic_frame_delete,
                FrameButton.Location.LT,
                EditorDefaults.EditAction.DELETE
            ),
            // top-right corner
            FrameButton(
                resources,
                R.drawable.ic_frame_edit,
                FrameButton.Location.RT,
                EditorDefaults.EditAction.EDIT
            ),
            FrameButton(
                resources,
                R.drawable.ic_frame_scale_or_rotation,
                FrameButton.Location.RB,
                EditorDefaults.EditAction.SCALE_AND_ROTATION
            )
        )

    /**
     * The text setters share this shape. Without a selected TextWidgetView they do nothing.
     * Otherwise they capture the view's state, change it, and capture it again, so one undo step
     * covers the change.
     */
    fun clearZoomTextShadow() {
        val selectedZoomTextView = getCurrSelectedZoomTextView()
        selectedZoomTextView?.let {
            undoRecorder.recordBeforeEdit(it)
            it.hideShadow()
            undoRecorder.recordAfterEdit(it)
        }

    }

    fun refreshZoomText() {
        val currSelectedZoomTextView = getCurrSelectedZoomTextView()
        currSelectedZoomTextView?.let {
            undoRecorder.recordBeforeEdit(it)
            it.requestLayout()
            undoRecorder.recordAfterEdit(it)
        }

    }

    // 初始化浮动按钮点击
    fun initFloatingActionBarListener() {
        // Dispatches on item.action compared with each ActionType value, and unmatched actions do
        // nothing. Each branch uses the selection at tap time, so with nothing selected every
        // branch is a no-op.
        floatingActionBar.onItemClickListener = { item ->
            when (item.action) {
                FloatingActionBar.ActionType.ACTION_MOVE_TOP.value -> {
                    currSelectedView?.let { moveViewToTop(it as View) }
                }
                FloatingActionBar.ActionType.ACTION_MOVE_UP.value -> {
                    currSelectedView?.let { moveViewUp(it as View) }
                }
                FloatingActionBar.ActionType.ACTION_MOVE_DOWN.value -> {
                    currSelectedView?.let { moveViewDown(it as View) }
                }
                FloatingActionBar.ActionType.ACTION_MOVE_BOTTOM.value -> {
                    currSelectedView?.let { moveViewToBottom(it as View) }
                }
                FloatingActionBar.ActionType.ACTION_COPY.value -> {
                    currSelectedView?.let { copyView(it) }
                }
                // Replacing reuses the long-press callback and leaves the choice of a new image to
                // the listener.
                FloatingActionBar.ActionType.ACTION_REPLACE.value -> {
                    currSelectedView?.let { editorListener?.onWidgetLongPressed(it) }

                }
                // Rotation and flip try each photo widget type in turn. A selection of any other
                // type is left untouched, and each rotation step is 90 degrees.
                FloatingActionBar.ActionType.ACTION_ROTATION.value -> {
                    (currSelectedView as? CollageCellView)?.let {
                        it.rotate(90f)
                    }
                    (currSelectedView as? PhotoFrameView)?.let {
                        it.rotateImage(90f)
                    }
                    (currSelectedView as? PhotoImageView)?.let {
                        it.rotate(90f)
                    }
                }
                FloatingActionBar.ActionType.ACTION_FLIP.value -> {
                    (currSelectedView as? CollageCellView)?.let {
                        it.flip()
                    }
                    (currSelectedView as? PhotoFrameView)?.let {
                        it.toggleFlip()
                    }
                    (currSelectedView as? PhotoImageView)?.let {
                        it.flip()
                    }
                }
                // Reports the selection to the listener as a selection event and then hides the
                // bar.
                FloatingActionBar.ActionType.ACTION_FILTER.value -> {
                    // 照片滤镜
                    currSelectedView?.let {
                        editorListener?.onWidgetSelected(it)
                        floatingActionBar.hide()
                    }
                }
            }
        }

    }

    /**
     * Index 0 is drawn first, so a lower index means further back. The lowest slot allowed is just
     * above backgroundView, or just above currEditImage when that exists. For example, a
     * background at 0 and an edited image at 1 give bottomIndex 2. A widget already in that slot
     * stays put and only a message is logged.
     */
    fun moveViewToBottom(view: View) {
        // move the specified view to the bottom of its z-order,
        // above the background and the image being edited
        var bottomIndex = backgroundView?.let { children.indexOf(it) + 1 } ?: 0
        currEditImage?.let {
            bottomIndex = children.indexOf(it) + 1
        }
        // Compares against the index before removal. Removing a widget that sits above this slot
        // does not shift the slot, so adding at bottomIndex lands exactly there.
        if (bottomIndex == children.indexOf(view)) {
            ErrorLogger.log(ResourceUtils.getString(R.string.already_at_bottom))
            return
        }

        // rememberIndex runs before removeView because the old index can only be read while the
        // view is still a child.
        undoRecorder.rememberIndex(view)
        removeView(view)
        addView(view, bottomIndex)
        undoRecorder.recordReorder(view)
    }

    /**
     * Moves the widget one step back but never below the floor computed as in moveViewToBottom.
     * After removeView the widgets above it shift down by one, so adding at index - 1 puts it
     * under its former lower neighbour. For example, with children bg, img, a, b, v and floor 2, v
     * moves from 4 to 3, below b.
     */
    fun moveViewDown(view: View) {
        // 1. find out the previous index
        var bottomIndex = backgroundView?.let { children.indexOf(it) + 1 } ?: 0
        currEditImage?.let {
            bottomIndex = children.indexOf(it) + 1
        }
        var index = children.indexOf(view)
        if (index == bottomIndex) {
            ErrorLogger.log(ResourceUtils.getString(R.string.already_at_bottom))
            return
        }
        undoRecorder.rememberIndex(view)
        removeView(view)
        index--
        addView(view, index)
        undoRecorder.recordReorder(view)
    }

    /**
     * Only a BaseFrameWidget selection moves; other widget types ignore drags here.
     */
    fun dragSelectedView(dragX: Float, dragY: Float) {
        currSelectedView?.let {
            (castToPuzzleView(it))?.onDrag(dragX, dragY)
        }
    }

    /**
     * After removeView, childCount is one less than before. Adding at childCount therefore appends
     * the view as the last, topmost child.
     */
    fun moveViewToTop(view: View) {
        if (childCount - 1 == children.indexOf(view)) {
            // already at top
            ErrorLogger.log(ResourceUtils.getString(R.string.already_at_top))
            return
        }
        undoRecorder.rememberIndex(view)
        removeView(view)
        addView(view, childCount)
        undoRecorder.recordReorder(view)
    }

    /**
     * Removal shifts later children down by one, so re-adding at index + 1 places the widget just
     * above its former upper neighbour. For example, in a, b, v, c, d the widget v goes from 2 to
     * 3, above c.
     */
    fun moveViewUp(view: View) {
        // 1. find out the next index
        var index = children.indexOf(view)
        if (index == childCount - 1) {
            // already at top
            ErrorLogger.log(ResourceUtils.getString(R.string.already_at_top))
            return
        }
        undoRecorder.rememberIndex(view)
        removeView(view)
        index++
        addView(view, index)
        undoRecorder.recordReorder(view)
    }

    // 贴片透明度
    fun setStickerAlpha(alpha: Float) {
        // Only a selected StickerView is affected. The value goes to its onScaleChanged, and no
        // undo bracket is opened here.
        val widget = currSelectedView
        if (widget != null && widget is StickerView) {
            widget.onScaleChanged(alpha)
        }
    }

    // correct the relative position of child widgets after the editor's size has been modified
    fun updateWidgetEditorSizes() {
        // Called from onLayout when bounds change. It passes the current width and height to every
        // widget model and skips children that are not InteractiveWidget or have no model.
        for (view in children) {
            if (view is InteractiveWidget) {
                view.widgetData?.updateEditorSize(Size(width, height))
            }
        }
    }

    /**
     * Paired with enableEditing. This call captures the selection, and the selected text view if
     * there is one, before an outside change, and enableEditing captures them afterwards.
     */
    fun disableEditing() {
        currSelectedView?.let { undoRecorder.recordBeforeEdit(it) }
        getCurrSelectedZoomTextView()?.let { undoRecorder.recordBeforeEdit(it) }
    }

    fun enableEditing() {
        currSelectedView?.let {
            undoRecorder.recordAfterEdit(it)
        }
        getCurrSelectedZoomTextView()?.let { undoRecorder.recordAfterEdit(it) }
    }

    /**
     * Applies the text as typed. For typing, the undo bracket comes from beforeTextChanged and
     * afterTextChanged, which share the TextWatcher callback signatures.
     */
    fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        getCurrSelectedZoomTextView()?.updateText(s.toString())
    }

    /**
     * Must be called before history changes can reach the listener. The recorder lambda reads
     * editorListener at call time, so rebinding redirects later callbacks.
     */
    fun bindEditorListener(listener: ViewEventListener) {
        editorListener = listener
        undoRecorder.setListener { canUndo: Boolean, canRedo: Boolean ->
            editorListener?.onHistoryChanged(canUndo, canRedo)
        }
    }

    /**
     * Scales the view to 90% around its center. fillAfter keeps it shrunk until growView starts
     * the reverse animation, and onInterceptTouchEvent uses it on a frame a drag is passing over.
     */
    fun shrinkView(view: View, duration: Long = 150) {
        val shrinkAnimation = ScaleAnimation(
            1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // 动画执行完后是否停留在执行完的状态
        shrinkAnimation.fillAfter = true
        shrinkAnimation.duration = duration
        view.startAnimation(shrinkAnimation)
    }

    /**
     * Builds a sticker model for the current editor size and centers it in the visible area, then
     * adds the sticker on top. The selection is cleared and preview is left before the sticker
     * becomes currSelectedView. No selectView call is made here, and recordAdd runs after
     * attachment.
     */
    fun addStickerFromPath(filePath: String) {
        val parentViewSize = Size(width, height)
        val centerPoint = getCenterPointOfScreen()
        val model = StickerWidgetModel(parentViewSize)
        model.localImage = filePath
        model.centerX = centerPoint.x
        model.centerY = centerPoint.y
        val widget = StickerView(context, model)

        // add to canvas
        clearSelection()
        // 如果正在预览模式下，取消
        if (previewing) {
            exitPreview(ivPreviewToggle!!)
        }
        currSelectedView = widget
        widget.bindEventListener(this)
        addView(widget)
        undoRecorder.recordAdd(widget)
    }

    /**
     * Same flow as addStickerFromPath, except that the model also carries the sticker id, resource
     * image, disColor and the path from Sticker.getStickerFile.
     */
    fun addSticker(sticker: Sticker) {
        val parentViewSize = Size(width, height)
        val centerPoint = getCenterPointOfScreen()
        val model = StickerWidgetModel(parentViewSize)
        model.stickerId = sticker.id
        model.image = sticker.resImg
        model.localImage = sticker.getStickerFile(context).path
        model.disColor = sticker.disColor
        model.centerX = centerPoint.x
        model.centerY = centerPoint.y
        val widget = StickerView(context, model)

        // add to canvas
        clearSelection()
        // 如果正在预览模式下，取消
        if (previewing) {
            exitPreview(ivPreviewToggle!!)
        }
        currSelectedView = widget
        widget.bindEventListener(this)
        addView(widget)
        undoRecorder.recordAdd(widget)
    }

    /**
     * Toggles preview mode for stitched canvases. It does nothing before the scroll view has a
     * height, or when the editor already fits inside the scroll view, because there is then
     * nothing to shrink.
     */
    fun updatePreviewToggle(previewToggle: ImageView) {
        // 1. check parent scroll view size
        val scrollViewHeight = getScrollView()?.height ?: 0
        if (scrollViewHeight == 0) {
            // not loaded yet
            return
        }

        // 2. compare with the editor height
        if (height <= scrollViewHeight) {
            return
        }

        // 3. update icon based on status
        if (previewing) {
            exitPreview(previewToggle)
        } else {
            enterPreview(previewToggle)
        }
    }

    /**
     * The text widget gets its frame buttons and listener before it is attached, and it is
     * recorded as an add only after attachment.
     */
    fun addText(text: String) {
        val model = TextWidgetModel(Size(width, height))
        val centerPoint = getCenterPointOfScreen()
        model.centerX = centerPoint.x
        model.centerY = centerPoint.y
        model.text = text
        val widget = TextWidgetView(context, model)
        widget.setFrameButtons(zoomTextViewFrameButtons)
        widget.bindEventListener(this)

        clearSelection()
        // 如果正在预览模式下，取消
        if (previewing) {
            exitPreview(ivPreviewToggle!!)
        }
        currSelectedView = widget
        addView(widget)
        undoRecorder.recordAdd(currSelectedView!!)
    }

    /**
     * Reverses what enterPreview changed: it stops any fling, scrolls to the top, restores scale
     * 1, re-enables scrolling, switches the icon back and clears the flag. It is harmless when not
     * previewing.
     */
    fun exitPreview(previewToggle: ImageView) {
        getScrollView()?.stopScroll()

        // 重置位置以及缩放大小
        getScrollView()?.scrollTo(0, 0)
        scaleX = 1f
        scaleY = 1f
        getScrollView()?.setScrollable(true)
        previewToggle.setImageResource(R.drawable.ic_enter_preview)
        previewing = false
    }

    fun clearUndoHistory() {
        undoRecorder.clearHistory()
    }

    /**
     * Closes the undo bracket that beforeTextChanged opened for the selected text view.
     */
    fun afterTextChanged(s: Editable) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordAfterEdit(it)
        }
    }

    /**
     * Runs in a coroutine and does nothing when there is no background. The snapshot must come
     * before the changes so undo can restore the old state. With only a background, one background
     * edit is recorded. With an edited photo, the snapshot also covers the photo and this editor.
     * The editor is then refitted to the photo's ratio, and the photo is centered, unrotated,
     * sized to fill the editor and made non-interactive.
     */
    fun removeBackground() {
        launch {
            // remove background image
            if (backgroundView == null) return@launch
            if (currEditImage != null) {
                undoRecorder.saveSnapshot(currEditImage!!, backgroundView!!, this@PuzzleEditorView)
            } else {
                undoRecorder.saveSnapshot(background = backgroundView!!)
            }

            backgroundView!!.clearBackground()
            backgroundView!!.setAspectRatio(null)
            if (currEditImage == null) {
                undoRecorder.recordImageEdit(background = backgroundView!!)
                return@launch
            }
            // For example, a 4:3 photo gives ratio 1.333. calcSize returns the editor size for
            // that ratio within the parent, and the photo takes exactly that size, centered at
            // half of it.
            val currImageRatio = currEditImage!!.getImageRatio()
            val parentSize = getEditorParentViewSize()
            val computeBtSize = FeatureFlags.calcSize(parentSize.width, parentSize.height, currImageRatio)
            setEditorSize(computeBtSize.width, computeBtSize.height)
            currEditImage?.setIsInteractive(false)
            currEditImage?.setCenter(
                computeBtSize.width / 2f,
                computeBtSize.height / 2f
            )
            currEditImage?.setDegree(0f)
            currEditImage?.setImageSize(computeBtSize)

            undoRecorder.recordImageEdit(currEditImage!!, backgroundView!!, this@PuzzleEditorView)
        }
    }

    /**
     * Narrows an InteractiveWidget to BaseFrameWidget, or returns null for any other type. Drag
     * and release are forwarded only through this cast.
     */
    fun castToPuzzleView(widget: InteractiveWidget): BaseFrameWidget? {
        return when (widget) {
            is BaseFrameWidget -> widget
            else -> null
        }

    }

    /**
     * Opens the undo bracket for typing; afterTextChanged closes it.
     */
    fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
        }
    }

    /**
     * Sends the picked path to the selected frame, but only if that frame is a PhotoFrameView, and
     * to the layout and stitch canvases when they exist.
     */
    fun applyPhotoPath(photo: ImageItem) {
        (currSelectedView as? PhotoFrameView)?.setImagePath(photo.path)
        layoutPuzzleView?.replaceImage(photo.path)
        photoStitchView?.replaceImage(photo.path)
    }

    /**
     * Hides the bar, drops the selection and makes every widget child non-editable. It then calls
     * clearSelection on the stitch view and selectLayout on the layout view.
     */
    override fun clearSelection() {
        floatingActionBar.hide()
        currSelectedView = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is InteractiveWidget) {
                child.setEditable(false)
            }
        }
        photoStitchView?.clearSelection()
        layoutPuzzleView?.selectLayout()
    }

    /**
     * Makes the given widget the only editable child, matched by equality, and stores it as the
     * selection. It returns the widget so callers can pass it straight to the listener.
     */
    override fun selectView(widget: InteractiveWidget): InteractiveWidget {
        currSelectedView = widget
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is InteractiveWidget) {
                child.setEditable(child == widget)
            }
        }
        return currSelectedView!!
    }

    /**
     * 设置背景颜色
     */
    fun applyBackgroundColor(color: ColorModel) {
        // saveSnapshot before the change and recordImageEdit after it make a single undoable step.
        // backgroundView must exist here.
        undoRecorder.saveSnapshot(background = backgroundView!!)
        backgroundColor = color
        backgroundView!!.setColor(color.color)
        undoRecorder.recordImageEdit(background = backgroundView!!)
    }

    /**
     * 重新更换比例
     */
    fun changeBackgroundRatio(aspectRatio: AspectRatio) {
        // Resizes the editor to a new aspect ratio and keeps the edited photo in proportion. A
        // negative ratio from getRatio means the original ratio, and it is replaced by the photo's
        // own ratio when there is a photo.
        launch {
            if (currEditImage != null) {
                undoRecorder.saveSnapshot(currEditImage!!, backgroundView!!, this@PuzzleEditorView)
            }
            val oldWidth = width
            val oldHeight = height
            var imgRatio = aspectRatio.getRatio(context)
            if (imgRatio < 0f && currEditImage != null) {
                // original
                imgRatio = currEditImage?.getImageRatio() ?: 0f
            }
            val parentSize = getEditorParentViewSize()
            // take the other dimension
            val computeBtSize = FeatureFlags.calcSize(parentSize.width, parentSize.height, imgRatio)

            // resize size
            val params = layoutParams
            params.width = computeBtSize.width
            params.height = computeBtSize.height
            layoutParams = params
            // Scale factors from the old editor size to the new one. Going from 1000×1000 to
            // 1000×750 gives wf 1 and hf 0.75, so a photo centered at (500, 500) moves to (500,
            // 375). oldWidth and oldHeight were read before the layout params changed.
            val wf = computeBtSize.width * 1f / oldWidth
            val hf = computeBtSize.height * 1f / oldHeight
            currEditImage?.let {
                it.setIsInteractive(true)
                val center = PointF(it.getCenterPoint().x * wf, it.getCenterPoint().y * hf)
                it.setCenter(center.x, center.y)
                val background = backgroundView
                // The photo shrinks only when the background is non-empty. It takes 75% of the
                // size it would have if fitted to the parent alone, so 800×600 becomes 600×450 and
                // background shows around it.
                if (background != null && !background.isEmpty()) {
                    val imageRatio = it.getImageRatio()
                    val fittedImageSize = FeatureFlags.calcSize(parentSize.width, parentSize.height, imageRatio)
                    val w = (fittedImageSize.width - fittedImageSize.width * 1 / 4f).toInt()
                    val h = (fittedImageSize.height - fittedImageSize.height * 1 / 4f).toInt()
                    it.setImageSize(Size(w, h))
                }
            }
            if (currEditImage != null) {
                undoRecorder.recordImageEdit(currEditImage!!, backgroundView!!, this@PuzzleEditorView)
            }
        }

    }

    /**
     * Shows the items from FloatingActionBar.createMoveItems, placed next to the selected view
     * within this editor.
     */
    fun showActionBar(selectedView: View) {
        floatingActionBar.setItems(FloatingActionBar.createMoveItems(context))
        floatingActionBar.showNear(selectedView, this)
    }

    /**
     * Changes only the background's layout params. The new size takes effect on the next layout
     * pass.
     */
    fun resizeBackground(width: Int, height: Int) {
        backgroundView?.let {
            val params = it.layoutParams
            params.width = width
            params.height = height
            it.layoutParams = params
        }
    }

    // 照片编辑
    fun showPhotoActionBar(selectedView: View) {
        // isFilters is true only while the view model's selected tab has the photo_filter title,
        // and it changes which collage items are offered.
        val isFilters = viewModel.selectedTab?.title == context.getString(R.string.photo_filter)
        floatingActionBar.setItems(FloatingActionBar.createCollageItems(context, isFilters))
        floatingActionBar.showNear(selectedView, this)
    }

    /**
     * 设置背景
     */
    fun setBackgroundTexture(background: Background) {
        // Uses the same snapshot-then-record pattern as applyBackgroundColor, and the chosen
        // texture is kept in backgroundBackground.
        undoRecorder.saveSnapshot(background = backgroundView!!)
        backgroundBackground = background
        backgroundView!!.setTexture(background)
        undoRecorder.recordImageEdit(background = backgroundView!!)
    }

    fun showStickerActionBar(selectedView: View) {
        val isFilters = viewModel.selectedTab?.title == context.getString(R.string.photo_filter)
        floatingActionBar.setItems(FloatingActionBar.createSingleItems(context, isFilters))
        floatingActionBar.showNear(selectedView, this)
    }

    /**
     * Serializes the models of all InteractiveWidget children as a JSON array in child order, from
     * bottom to top. Other views and widgets without a model are left out. HTML escaping is off,
     * so characters such as <, >, & and = stay literal in text.
     */
    fun getEditorData(): String {
        val widgetModelList = children.toList().filter {
            it is InteractiveWidget && it.widgetData != null
        }.map { (it as InteractiveWidget).widgetData }

        return GsonBuilder().disableHtmlEscaping().create().toJson(widgetModelList)
    }

    /**
     * EDIT opens the move bar next to the widget. Actions other than EDIT and DELETE are ignored
     * here.
     */
    override fun onActionItemClick(view: InteractiveWidget, button: EditorDefaults.EditAction) {
        when (button) {
            EditorDefaults.EditAction.EDIT -> {
                showActionBar(view as View)
            }
            EditorDefaults.EditAction.DELETE -> {
                // The listener hears about the deletion only when the deleted widget was the
                // selection. recordRemove runs after removal.
                if (view == currSelectedView) {
                    editorListener?.onWidgetReleased(view)
                }
                floatingActionBar.hide()
                removeView(view as View)
                undoRecorder.recordRemove(view)
            }
            else -> {
            }
        }
    }

    /**
     * Calls reset on every InteractiveWidget child and skips other children.
     */
    override fun onEditorReady() {
        // Widgets call this when they are attached or detached: each records its child index, so
        // undo puts a widget back at the index it had.
        children.forEach { (it as? InteractiveWidget)?.reset() }
    }

    /** A tap on empty space: nothing stays selected. */
    fun releaseSelection() {
        // The listener is told about the old selection, which may be null, before clearSelection
        // drops it.
        editorListener?.onWidgetReleased(currSelectedView)
        layoutPuzzleView?.selectLayout()
        photoStitchView?.clearSelection()
        clearSelection()
    }

    /**
     * Decides the selection and the bar when a widget is touched. BaseFrameWidget types are
     * checked first and are selected without a bar. A collage cell shows the photo bar only if its
     * Layout is selected, a stitched photo only if it is the stitch view's selected image, and a
     * frame only in edit mode. In the other cases the bar is hidden. Any other widget type
     * releases the selection.
     */
    override fun onTouchStart(view: InteractiveWidget) {
        if (view is BaseFrameWidget) {
            val selectedWidget = selectView(view)
            floatingActionBar.hide()
            layoutPuzzleView?.selectLayout()
            photoStitchView?.clearSelection()
            editorListener?.onWidgetSelected(selectedWidget)
            return
        }
        when (view) {
            is CollageCellView -> {
                val selectedWidget = selectView(view)
                editorListener?.onWidgetSelected(selectedWidget)
                // 当前选中的部件
                val layout = getLayoutOf(view) ?: return
                // Reached only when the cell carries a Layout tag. A cell without one has already
                // returned, leaving the bar as it was.
                if (layout.isSelected) {
                    showPhotoActionBar(view)
                    return
                }
            }
            is PhotoImageView -> {
                val selectedWidget = selectView(view)
                editorListener?.onWidgetSelected(selectedWidget)
                val stitch = photoStitchView ?: return
                if (view == stitch.getSelectedImageView()) {
                    showImageActionBar(view)
                    return
                }
            }
            is PhotoFrameView -> {
                if (view.isEditMode()) {
                    val selectedWidget = selectView(view)
                    editorListener?.onWidgetSelected(selectedWidget)
                    showStickerActionBar(view)
                    return
                }
                // A frame that is not in edit mode clears currSelectedView but leaves the
                // children's editable flags as they are.
                currSelectedView = null
            }
            else -> {
                releaseSelection()
                return
            }
        }
        floatingActionBar.hide()
    }

    /**
     * Forwarded to all three canvases, and only the ones that exist react. Preview is left
     * afterwards, which restores normal scale and scrolling.
     */
    fun applyInnerBorderSize(size: Int) {
        layoutPuzzleView?.innerBorderSize = size.toFloat()
        photoStitchView?.setInnerBorderSize(size)
        movieLinesStitchView?.setInnerBorderSize(size)

        if (previewing) {
            exitPreview(ivPreviewToggle!!)
        }
    }

    override fun onTouchEnd(view: InteractiveWidget) {
        // Ends a widget's own gesture by calling onRelease on the selection when it is a
        // BaseFrameWidget. The selection itself stays set.
        finishEditing()
    }

    fun setLayoutData(layoutList: List<Layout>) {
        floatingActionBar.hide()
        layoutPuzzleView?.setData(layoutList)
    }

    override fun onDragEnd(view: InteractiveWidget) {
        super<PuzzleListener>.onDragEnd(view)
        currSelectedView?.let {
            undoRecorder.recordBeforeEdit(it)
        }
    }

    // 改变比例
    fun changeLayoutPuzzleRatio(ratio: Float) {
        // In a coroutine, stores the ratio, hands it to the layout view and calls selectLayout,
        // then hides the bar. It resizes the editor and the background to the same fitted size, so
        // the background covers the whole collage area.
        launch {
            puzzleRatio = ratio

            layoutPuzzleView?.let {
                it.ratio = ratio
                it.selectLayout()
            }

            floatingActionBar.hide()

            val parentSize = getEditorParentViewSize()
            val computeBtSize = FeatureFlags.calcSize(parentSize.width, parentSize.height, puzzleRatio)
            setEditorSize(computeBtSize.width, computeBtSize.height)
            resizeBackground(computeBtSize.width, computeBtSize.height)
        }
    }

    fun showImageActionBar(selectedView: View) {
        val isFilters = viewModel.selectedTab?.title == context.getString(R.string.photo_filter)
        floatingActionBar.setItems(FloatingActionBar.createPhotoItems(context, isFilters))
        floatingActionBar.showNear(selectedView, this)
    }

    override fun onImageResize(view: InteractiveWidget) {
        floatingActionBar.hide()
    }

    // 照片圆角
    fun applyRadius(radius: Int) {
        layoutPuzzleView?.setRadius(radius)
        photoStitchView?.setRadius(radius)
        movieLinesStitchView?.setRadius(radius)
    }

    fun resetZoomTextLayout() {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.requestLayout()
            undoRecorder.recordAfterEdit(it)
        }
    }

    /**
     * After the parent's default handling, closes an undo bracket for the selection.
     */
    override fun onFocusChange(view: InteractiveWidget) {
        super<PuzzleListener>.onFocusChange(view)
        currSelectedView?.let {
            undoRecorder.recordAfterEdit(it)
        }
    }

    fun setZoomTextSize(percentage: Float) {
        getCurrSelectedZoomTextView()?.applyScale(percentage)
    }

    fun setAspectRatioTitle(aspectRatioTitle: String) {
        // 1. close the preview
        if (previewing) {
            exitPreview(ivPreviewToggle!!)
        }

        photoStitchView?.setAspectRatio(aspectRatioTitle)
    }

    // 拼图画布开始拼图
    fun startLayoutPuzzle(ratio: Float, layoutList: List<Layout>) {
        // Builds a collage canvas in a coroutine. A LayoutPuzzleView is sized to the parent and
        // given the layouts. The background is added first so it stays beneath, and then the
        // collage is added centered with wrap-content size. Finally changeLayoutPuzzleRatio sizes
        // the editor and background.
        launch {
            puzzleRatio = ratio
            val computeViewSize = getEditorParentViewSize()
            val layoutView = LayoutPuzzleView(
                context,
                computeViewSize.width,
                computeViewSize.height
            )
            layoutView.setData(layoutList)
            layoutView.bindEventListener(this@PuzzleEditorView)
            layoutPuzzleView = layoutView

            // 初始化背景
            val bgModel = BackgroundWidgetModel(Size(width, height))
            val background = BackgroundView(context, bgModel)
            background.bindEventListener(this@PuzzleEditorView)
            backgroundView = background

            addView(backgroundView)

            // 拼图
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            addView(layoutPuzzleView, params)

            // 拼图模式，设置比例
            changeLayoutPuzzleRatio(ratio)
        }
    }

    /**
     * Returns null when nothing is selected or the selection is not text, which is what makes the
     * text setters no-ops in that case.
     */
    fun getCurrSelectedZoomTextView(): TextWidgetView? {
        return currSelectedView as? TextWidgetView
    }

    fun getCurrentSelectedStickerView(): StickerView? {
        return currSelectedView as? StickerView
    }

    /**
     * Moves are reported only while a widget is selected.
     */
    override fun onMoved(view: InteractiveWidget) {
        if (currSelectedView != null) {
            editorListener?.onWidgetMoved(view)
        }
    }

    // 电影画布线条宽度
    fun setMovieLinesSpacing(spacing: Float) {
        // 1. close the preview
        if (previewing) {
            exitPreview(ivPreviewToggle!!)
        }

        // The spacing value goes to updateLinesHeightRatio unchanged, after preview has been left.
        floatingActionBar.hide()
        movieLinesStitchView?.updateLinesHeightRatio(spacing)
    }

    // 照片拼接开始拼图
    @SuppressLint("ClickableViewAccessibility")
    fun initPhotoStitchView(photos: ArrayList<String>) {
        // Rebuilds the hierarchy around this editor. The editor leaves its parent (a parent that
        // is not a FrameLayout throws on the cast), a ScrollContainerView filling that parent is
        // added, and the editor goes into a container with 40dp side margins inside the scroll
        // view. The 40dp toggle is added after the scroll view, so it draws on top at the bottom
        // end, 36dp up. A full-size background and a wrap-height stitch view follow, in that
        // order.
        val frameLayout = parent as FrameLayout
        frameLayout.removeView(this)

        // scroll view
        val scrollView = ScrollContainerView(context)
        scrollView.isFillViewport = true
        frameLayout.addView(
            scrollView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // preview toggle
        val previewToggle = ImageView(context)
        previewToggle.setImageResource(R.drawable.ic_enter_preview)
        previewToggle.background = null
        previewToggle.scaleType = ImageView.ScaleType.FIT_XY
        val padding = DensityUtil.dpToPx(8)
        previewToggle.setPadding(padding, padding, padding, padding)
        // hiding at the beginning
        previewToggle.visibility = View.GONE
        ivPreviewToggle = previewToggle

        val toggleLayoutParams = FrameLayout.LayoutParams(
            DensityUtil.dpToPx(40), DensityUtil.dpToPx(40)
        )
        toggleLayoutParams.gravity = Gravity.BOTTOM or Gravity.END
        toggleLayoutParams.setMargins(0, 0, 0, DensityUtil.dpToPx(36))
        frameLayout.addView(previewToggle, toggleLayoutParams)

        val containerLayout = FrameLayout(context)
        val containerLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        containerLayoutParams.marginStart = DensityUtil.dpToPx(40)
        containerLayoutParams.marginEnd = DensityUtil.dpToPx(40)
        containerLayout.addView(this, containerLayoutParams)
        scrollView.addView(
            containerLayout, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // background image
        val bgModel = BackgroundWidgetModel(Size(width, height))
        val background = BackgroundView(context, bgModel)
        background.bindEventListener(this)
        backgroundView = background

        addView(
            background, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        val stitchView = PhotoStitchView(context)
        stitchView.bindEventListener(this)
        this.photoStitchView = stitchView
        addView(
            stitchView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // Photos are handed over in a posted runnable, which runs on the main thread after this
        // setup has finished.
        post {
            photoStitchView!!.setPhotos(photos)
        }

        // Toggles preview first, then tells the stitch view the resulting state. The state is
        // unchanged when the strip already fits.
        ivPreviewToggle!!.setOnClickListener {
            updatePreviewToggle(ivPreviewToggle!!)
            photoStitchView?.setPreviewing(previewing)
        }
        // Runs after every global layout pass, so adding photos or changing borders re-evaluates
        // the toggle. The check is skipped while a fade runs, so a fade is not restarted midway.
        photoStitchView!!.viewTreeObserver.addOnGlobalLayoutListener {
            if (previewToggleAnimationRunning) return@addOnGlobalLayoutListener
            // show the toggle only if the stitching is longer than the visible area
            if (photoStitchView!!.height <= scrollView.height) {
                fadeOutPreviewToggle()
            } else {
                fadeInPreviewToggle()
            }
        }
    }

    /**
     * Drag deltas from a widget go to the selection, not necessarily to the widget that reported
     * them.
     */
    override fun onDrag(view: InteractiveWidget, dx: Float, dy: Float) {
        dragSelectedView(dx, dy)
    }

    // 照片边框
    fun setOuterBorderSize(size: Int) {
        layoutPuzzleView?.outerBorderSize = size.toFloat()
        photoStitchView?.setOuterBorderSize(size)
        movieLinesStitchView?.setOuterBorderSize(size)

        if (previewing) {
            // 如果正在预览模式, 取消
            exitPreview(ivPreviewToggle!!)
        }
    }

    override fun onZoomTextChanged(view: InteractiveWidget) {
        floatingActionBar.hide()
    }

    fun setZoomTextSpacing(percentage: Float) {
        //行间距
        getCurrSelectedZoomTextView()?.applyLineSpacing(percentage, true)
    }

    override fun onImageSwap(startView: InteractiveWidget, endView: InteractiveWidget) {
        floatingActionBar.hide()
        layoutPuzzleView?.selectLayout()
    }

    override fun onTouchMove(view: InteractiveWidget) {
    }

    // 文本透明度改变
    fun setZoomTextOpacity(opacity: Float) {
        getCurrSelectedZoomTextView()?.applyAlpha(opacity)
    }

    // 电影画布开始拼图
    fun initMovieStitchView(photos: ArrayList<String>) {
        // Builds the same hierarchy as initPhotoStitchView, with a LinesStitchView in place of the
        // photo stitch view. The lines view gets no event listener here, and the toggle click only
        // flips preview.
        val frameLayout = parent as FrameLayout
        frameLayout.removeView(this)

        // scroll view
        val scrollView = ScrollContainerView(context)
        scrollView.isFillViewport = true
        frameLayout.addView(
            scrollView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // preview toggle
        val previewToggle = ImageView(context)
        previewToggle.setImageResource(R.drawable.ic_enter_preview)
        previewToggle.background = null
        previewToggle.scaleType = ImageView.ScaleType.FIT_XY
        val padding = DensityUtil.dpToPx(8)
        previewToggle.setPadding(padding, padding, padding, padding)
        // hiding at the beginning
        previewToggle.visibility = View.GONE
        ivPreviewToggle = previewToggle

        val toggleLayoutParams = FrameLayout.LayoutParams(
            DensityUtil.dpToPx(40), DensityUtil.dpToPx(40)
        )
        toggleLayoutParams.gravity = Gravity.BOTTOM or Gravity.END
        toggleLayoutParams.setMargins(0, 0, 0, DensityUtil.dpToPx(36))
        frameLayout.addView(previewToggle, toggleLayoutParams)
        val containerLayout = FrameLayout(context)
        val containerLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        containerLayoutParams.marginStart = DensityUtil.dpToPx(40)
        containerLayoutParams.marginEnd = DensityUtil.dpToPx(40)
        containerLayout.addView(this, containerLayoutParams)
        scrollView.addView(
            containerLayout, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        // background image
        val bgModel = BackgroundWidgetModel(Size(width, height))
        val background = BackgroundView(context, bgModel)
        background.bindEventListener(this)
        backgroundView = background
        addView(
            background, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        val movieStitchView = LinesStitchView(context)
        this.movieLinesStitchView = movieStitchView
        addView(
            movieStitchView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )

        post {
            movieLinesStitchView!!.setPhotos(photos)
        }
        // Unlike the photo strip, this click forwards no preview state to the lines view.
        ivPreviewToggle!!.setOnClickListener { updatePreviewToggle(ivPreviewToggle!!) }

        movieLinesStitchView!!.viewTreeObserver.addOnGlobalLayoutListener {
            if (previewToggleAnimationRunning) return@addOnGlobalLayoutListener
            // show the toggle only if the stitching is longer than the visible area
            if (movieLinesStitchView!!.height <= scrollView.height) {
                fadeOutPreviewToggle()
            } else {
                fadeInPreviewToggle()
            }
        }
    }

    /**
     * The percentage becomes a factor, so 150 gives a line spacing of 1.5.
     */
    fun setZoomTextHeight(percentage: Int) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.applyLineSpacing(percentage / 100f, true)
            undoRecorder.recordAfterEdit(it)
        }
    }

    fun setZoomTextColor(colorModel: ColorModel) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.applyColor(colorModel.color)
            undoRecorder.recordAfterEdit(it)
        }
    }

    /**
     * A tap on blank space calls reset on every widget child. It does not touch currSelectedView.
     */
    override fun onBlankClick() {
        for (child in children) {
            if (child is InteractiveWidget) {
                child.reset()
            }
        }
    }

    // 设置字体
    fun setZoomTextFont(font: Font) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.applyFont(font)
            undoRecorder.recordAfterEdit(it)
        }
    }

    override fun onAttachedToWindow() {
        // Each attach sets the listener on whatever the parent is at that moment. After the init
        // methods move this view into a new container, that container receives the listener.
        super.onAttachedToWindow()
        // tapping outside the editor clears the selection
        (parent as ViewGroup).setOnClickListener { releaseSelection() }
    }

    // 是否拦截事件
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // 当前部件选中，不拦截事件
        if (currSelectedView != null && currSelectedView !is PhotoFrameView) return false

        // 多点触摸时不拦截事件
        if (event.pointerCount > 1) return false

        // Watches a one-finger drag over photo frames without taking it, because every path
        // returns false. Down records the frame under the finger. Each move shrinks the frame just
        // entered and grows back the one just left, except the start frame. Up grows back the last
        // frame and swaps images if the finger ended on another frame. For example, in down on A,
        // over B, over C, up: B shrinks then grows, C shrinks then grows, and A and C swap.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                firstTouchPhotoFrame = findViewAt(event.x.toInt(), event.y.toInt())
                currentTouchPhotoFrame = firstTouchPhotoFrame
            }
            MotionEvent.ACTION_MOVE -> {
                val foundView = findViewAt(event.x.toInt(), event.y.toInt())
                if (foundView != null) {
                    currentTouchPhotoFrame = foundView
                }
                if (currentTouchPhotoFrame == null) return false
                lastTouchPhotoFrame?.let {
                    if (currentTouchPhotoFrame != it) {
                        if (lastTouchPhotoFrame != firstTouchPhotoFrame) {
                            lastTouchPhotoFrame?.let { last ->
                                growView(last)
                            }
                        }

                        if (currentTouchPhotoFrame != firstTouchPhotoFrame) {
                            currentTouchPhotoFrame?.let { current ->
                                shrinkView(current)
                            }
                        }
                    }
                }
                lastTouchPhotoFrame = currentTouchPhotoFrame
            }
            MotionEvent.ACTION_UP -> {
                if (lastTouchPhotoFrame != firstTouchPhotoFrame) {
                    lastTouchPhotoFrame?.let { growView(it) }
                }

                if (firstTouchPhotoFrame != null && currentTouchPhotoFrame != null) {
                    if (firstTouchPhotoFrame != currentTouchPhotoFrame) {
                        swapPhotos(
                            firstTouchPhotoFrame!! as PhotoFrameView,
                            currentTouchPhotoFrame!! as PhotoFrameView
                        )
                    }
                }
                lastTouchPhotoFrame = null
            }
            else -> {
                return false
            }
        }

        return false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // The widget models are updated only when the bounds changed, so ordinary relayouts skip
        // this.
        if (changed) {
            updateWidgetEditorSizes()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For stitched canvases only the height is replaced, and the background is re-measured
        // with exactly that height so it covers the whole strip. When both stitch fields are set,
        // the movie branch runs last and its height is kept. Other canvases keep the FrameLayout
        // measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // the stitch views decide the editor height
        val stitch = photoStitchView
        val movieStitch = movieLinesStitchView
        if (stitch != null) {
            setMeasuredDimension(widthMeasureSpec, stitch.measuredHeight)
            // make sure all backgrounds match
            backgroundView?.measure(
                widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                    stitch.measuredHeight, View.MeasureSpec.EXACTLY
                )
            )
        }
        // 电影画布
        if (movieStitch != null) {
            setMeasuredDimension(widthMeasureSpec, movieStitch.measuredHeight)
            // make sure all backgrounds match
            backgroundView?.measure(
                widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                    movieStitch.measuredHeight, View.MeasureSpec.EXACTLY
                )
            )
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Handles touches that no child took. Down stores the press and opens an undo bracket for
        // the selection. Each move drags the selection by the raw delta since the previous event,
        // so moving from raw X 300 to 312 drags by 12. Returning true keeps the rest of the
        // gesture coming here.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchRawX = event.rawX
                lastTouchRawY = event.rawY
                touchDownRawX = event.rawX
                touchDownRawY = event.rawY
                touchDownTime = System.currentTimeMillis()
                currSelectedView?.let { undoRecorder.recordBeforeEdit(it) }
            }
            MotionEvent.ACTION_UP -> {
                // A gesture that left tap range finishes the drag and closes the undo bracket. A
                // tap on empty space releases the selection.
                if (touchMoved) {
                    finishEditing()
                    currSelectedView?.let { undoRecorder.recordAfterEdit(it) }
                } else {
                    releaseSelection()
                }
                touchMoved = false
            }
            MotionEvent.ACTION_MOVE -> {
                dragSelectedView(event.rawX - lastTouchRawX, event.rawY - lastTouchRawY)
                // touchMoved stays false while FeatureFlags.isTap still treats the gesture as a
                // click. Once set, it stays true until the up.
                if (!FeatureFlags.isTap(touchDownRawX, touchDownRawY, event.rawX, event.rawY, touchDownTime)) {
                    touchMoved = true
                }
                lastTouchRawX = event.rawX
                lastTouchRawY = event.rawY
            }
        }
        return true
    }

    // 伸缩部件
    fun growView(view: View, duration: Long = 150) {
        // Reverses shrinkView, growing from 90% back to full size around the center. fillAfter
        // keeps the final full-size state.
        val growAnimation = ScaleAnimation(
            0.9f, 1f, 0.9f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // 动画执行完后是否停留在执行完的状态
        growAnimation.fillAfter = true
        growAnimation.duration = duration
        view.startAnimation(growAnimation)
    }

    // 图片编辑
    fun startPhotoBeauty(photoPath: String, filterId: String = "") {
        // Sets up single-photo editing in a coroutine. The editor is sized to the photo's
        // width/height ratio within getEditorViewSize, so a 3000×2000 photo passes 1.5 to
        // calcSize. A background of that size goes in at index 0, beneath everything. A
        // non-interactive PuzzleImageView filling the editor becomes currEditImage. An exception
        // is printed and stops the setup at that point.
        launch {
            try {
                //计算出编辑器高度
                val parentSize = getEditorViewSize()
                val imageSize = ImageSizeReader.read(File(photoPath))
                val computeBtSize = FeatureFlags.calcSize(
                    parentSize.width, parentSize.height,
                    imageSize.width * 1f / imageSize.height
                )

                setEditorSize(computeBtSize.width, computeBtSize.height)

                //创建背景
                backgroundView = BackgroundView(context, BackgroundWidgetModel(computeBtSize))
                //添加背景
                backgroundView!!.bindEventListener(this@PuzzleEditorView)
                addView(
                    backgroundView, 0, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                //初始化图片模型
                val model = ImageWidgetModel(computeBtSize)
                model.image = photoPath
                model.filterId = filterId
                model.width = computeBtSize.width.toFloat()
                model.height = computeBtSize.height.toFloat()
                model.centerX = computeBtSize.width / 2f
                model.centerY = computeBtSize.height / 2f
                //创建照片部件
                val imageView = PuzzleImageView(context, model)
                imageView.setIsSupportDragBorderChangeSize(false)
                imageView.setIsInteractive(false)
                imageView.bindEventListener(this@PuzzleEditorView)
                currEditImage = imageView

                //编辑器添加部件
                addView(currEditImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun copyView(widget: InteractiveWidget) {
        // 很重要一点 ： 必须重新创建模型，否则两个部件会公用一个模型，出现拖动同时移动
        val view: View
        val selectedWidget: InteractiveWidget
        // Only stickers and text can be copied, and any other widget returns before anything
        // changes. The copy becomes the selection and is reported to the listener before it is
        // added, and it is recorded as an add after attachment.
        when (widget) {
            is StickerView -> {
                val copy = widget.duplicate()
                view = copy
                selectedWidget = copy
                clearSelection()
                currSelectedView = selectedWidget
                selectedWidget.bindEventListener(this)
                editorListener?.onWidgetSelected(selectedWidget)
            }
            is TextWidgetView -> {
                val copy = widget.duplicate()
                view = copy
                selectedWidget = copy
                copy.setFrameButtons(zoomTextViewFrameButtons)
                clearSelection()
                currSelectedView = selectedWidget
                selectedWidget.bindEventListener(this)
                editorListener?.onWidgetSelected(selectedWidget)
            }
            else -> return
        }

        addView(view)
        undoRecorder.recordAdd(selectedWidget)
    }

    // 设置魔力画布模板
    fun startTemplatePuzzle(template: TemplateModel, photos: List<String>) {
        // Clears every child, the selection and the bar, then rebuilds the editor from the
        // template. The editor is sized to the template's width/height ratio within the parent, so
        // 1080×1920 gives 0.5625. Widgets other than photo frames are created non-editable.
        launch {
            floatingActionBar.hide()
            currSelectedView = null
            removeAllViews()
            val parentSize = getEditorParentViewSize()
            val computeBtSize = FeatureFlags.calcSize(
                parentSize.width, parentSize.height,
                template.size.width.toFloat() / template.size.height
            )
            setEditorSize(computeBtSize.width, computeBtSize.height)

            //保持编辑器大小与尺寸关联性
            val data = template.data
            // Models are sorted by zIndex before creation, because addView order is the z-order.
            // Each model gets the fitted editor size before any view reads it.
            data.sortWith(ZIndexComparator())
            for (model in data) {
                model.setEditorSize(computeBtSize)
            }

            //照片数量
            var photoFrameCount = 0
            //逐一初始化控件
            for (model in data) {
                when (model) {
                    is BackgroundWidgetModel -> {
                        val background = BackgroundView(context, model)
                        addView(background)
                        background.bindEventListener(this@PuzzleEditorView)
                        backgroundView = background
                    }
                    is ImageWidgetModel -> {
                        val imageView = PuzzleImageView(context, model)
                        addView(imageView)
                        imageView.bindEventListener(this@PuzzleEditorView)
                        imageView.setEditable(false)
                    }
                    is PhotoFrameWidgetModel -> {
                        photoFrameCount++
                        val frameView = PhotoFrameView(context, model)
                        // Photos are assigned round-robin in frame order. For example, 3 photos
                        // across 5 frames give 0, 1, 2, 0, 1. With no photos the frames stay empty.
                        if (photos.isNotEmpty()) frameView.setImagePath(photos[(photoFrameCount - 1) % photos.size])
                        frameView.bindEventListener(this@PuzzleEditorView)
                        // Photo frames get explicit layout params from their model size; the other
                        // widgets are added with default params.
                        addView(frameView, ViewGroup.LayoutParams(model.width.toInt(), model.height.toInt()))
                    }
                    is StickerWidgetModel -> {
                        val stickerView = StickerView(context, model)
                        addView(stickerView)
                        stickerView.bindEventListener(this@PuzzleEditorView)
                        stickerView.setEditable(false)
                    }
                    is TextWidgetModel -> {
                        val textView = TextWidgetView(context, model)
                        addView(textView)
                        textView.setFrameButtons(zoomTextViewFrameButtons)
                        textView.bindEventListener(this@PuzzleEditorView)
                        textView.setEditable(false)
                    }
                }
            }
        }
    }

    // 退出编辑
    fun finishEditing() {
        // Releases the selection's gesture when it is a BaseFrameWidget. Other selections are left
        // as they are.
        currSelectedView?.let {
            (castToPuzzleView(it))?.onRelease()
        }
    }

    fun swapPhotos(frame1: PhotoFrameView, frame2: PhotoFrameView) {
        // Frame 2's path is saved before it is overwritten, so frame 1 receives frame 2's original
        // image.
        val frame2Image = frame2.widgetModel.image
        frame2.setImagePath(frame1.widgetModel.image)
        frame1.setImagePath(frame2Image)
    }

    /**
     * Sets only the flag. Unlike enterPreview and exitPreview, it does not change the icon, scale
     * or scrolling.
     */
    fun setPreviewing(previewing: Boolean) {
        this.previewing = previewing
    }

    fun setTextBold(bold: Boolean) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.setBold(bold)
            undoRecorder.recordAfterEdit(it)
        }
    }

    fun setTextStroke(width: Int) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.showStroke(width)
            undoRecorder.recordAfterEdit(it)
        }
    }

    fun clearTextStroke() {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.hideStroke()
            undoRecorder.recordAfterEdit(it)
        }
    }

    fun setZoomTextLetterSpacing(spacing: Float) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.applyLetterSpacing(spacing, true)
            undoRecorder.recordAfterEdit(it)
        }
    }

    fun setZoomTextShadow() {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.showShadow()
            undoRecorder.recordAfterEdit(it)
        }
    }

    fun setZoomTextAlignment(alignment: Int) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.applyAlignment(alignment, true)
            undoRecorder.recordAfterEdit(it)
        }
    }

    fun setZoomTextArrangement(arrangement: Int) {
        getCurrSelectedZoomTextView()?.let {
            undoRecorder.recordBeforeEdit(it)
            it.applyArrangement(arrangement, true)
            undoRecorder.recordAfterEdit(it)
        }
    }

    // 设置图层尺寸
    fun setEditorSize(width: Int, height: Int) {
        // Writes width and height into the existing layout params, so the view must already be in
        // a parent. The size applies on the next layout pass.
        val params = layoutParams
        params.width = width
        params.height = height
        layoutParams = params
    }

    // 展示预览按钮
    fun fadeInPreviewToggle() {
        // Acts only while the toggle is GONE, so repeated calls from layout passes do nothing once
        // it is shown. Visibility turns VISIBLE when the fade starts.
        val previewToggle = ivPreviewToggle
        if (previewToggle != null && previewToggle.visibility == View.GONE) {
            com.github.florent37.viewanimator.ViewAnimator.animate(previewToggle)
                .onStart {
                    previewToggleAnimationRunning = true
                    previewToggle.visibility = View.VISIBLE
                }
                .onStop { previewToggleAnimationRunning = false }
                .alpha(0f, 1f)
                .duration(200L)
                .start()
        }
    }

    fun fadeOutPreviewToggle() {
        // Acts only while the toggle is VISIBLE. The toggle becomes GONE only when the fade ends,
        // so it stays tappable during the 200 ms.
        val previewToggle = ivPreviewToggle
        if (previewToggle != null && previewToggle.visibility == View.VISIBLE) {
            com.github.florent37.viewanimator.ViewAnimator.animate(previewToggle)
                .alpha(1f, 0f)
                .onStart { previewToggleAnimationRunning = true }
                .onStop {
                    previewToggleAnimationRunning = false
                    previewToggle.visibility = View.GONE
                }
                .duration(200L)
                .start()
        }
    }

    // 照片滤镜
    fun setFilter(filter: Filter) {
        // If a photo frame is in edit mode, only that frame gets the filter; otherwise every photo
        // frame does. The layout collage, edited photo and stitch view receive it whenever they
        // exist.
        children.find { it is PhotoFrameView && it.isEditMode() }?.also {
            val photoFrameView = (it as? PhotoFrameView)
            photoFrameView?.setFilter(filter)
        } ?: run {
            children
                .filterIsInstance<PhotoFrameView>()
                .forEach {
                    it.setFilter(filter)
                }
        }
        layoutPuzzleView?.setFilter(filter)
        currEditImage?.setFilter(filter)
        photoStitchView?.setFilter(filter)
    }

    fun setFilterIntensity(intensity: Float) {
        // Follows the same targeting rule as setFilter: the frame in edit mode alone, or else all
        // frames, plus the other canvases.
        children.find { it is PhotoFrameView && it.isEditMode() }?.also {
            val photoFrameView = (it as? PhotoFrameView)
            photoFrameView?.filterIntensity = intensity
        } ?: run {
            children
                .filterIsInstance<PhotoFrameView>()
                .forEach {
                    it.filterIntensity = intensity
                }
        }

        layoutPuzzleView?.setFilterIntensity(intensity)
        currEditImage?.setFilterIntensity(intensity)
        photoStitchView?.setFilterIntensity(intensity)
    }

    // 对比：按住时显示原图，松开后恢复滤镜；与 setFilter 一样只作用于编辑中的相框（若有）
    fun showOriginalImage() {
        photoFramesInEdit().forEach { it.showOriginalImage() }
        layoutPuzzleView?.previewNoFilter()
        currEditImage?.previewUnfiltered()
        photoStitchView?.clearFilterEffect()
    }

    /**
     * Reverses showOriginalImage on the same targets.
     */
    fun showFilteredImage() {
        photoFramesInEdit().forEach { it.showFilteredImage() }
        layoutPuzzleView?.applyFilter()
        currEditImage?.applyFilter()
        photoStitchView?.reapplyFilter()
    }

    fun clearFilter() {
        // Resets the filter on the same targets that setFilter would pick.
        photoFramesInEdit().forEach { it.resetFilter() }
        layoutPuzzleView?.clearFilter()
        currEditImage?.clearFilter()
        photoStitchView?.clearFilter()
    }

    /**
     * Returns the first frame in edit mode, in child order, as a one-item list, or all frames when
     * none is in edit mode. With no frames the list is empty.
     */
    private fun photoFramesInEdit(): List<PhotoFrameView> {
        val frames = children.filterIsInstance<PhotoFrameView>().toList()
        return frames.find { it.isEditMode() }?.let { listOf(it) } ?: frames
    }

    /**
     * Both delegate to the recorder. Its history listener reports the new undo/redo availability
     * to editorListener.
     */
    fun undo() = undoRecorder.undo()

    fun redo() = undoRecorder.redo()

    /**
     * Shrinks the editor to the scroll view's height. With scroll height 1200 and editor height
     * 3600, the scale is 1/3. Scaling keeps the view's center, so the content spans 1200 to 2400
     * in unscaled coordinates, and the scroll goes to (3600 − 1200) / 2 = 1200.
     * updatePreviewToggle calls this only when the scroll height is nonzero and smaller than the
     * editor height.
     */
    fun enterPreview(previewToggle: ImageView) {
        val scrollViewHeight = getScrollView()?.height ?: 0

        getScrollView()?.stopScroll()

        // Reset scroll view position and set editor scale
        getScrollView()?.scrollTo(0, 0)

        // hide the function bar
        clearSelection()

        // set scale
        val scale = scrollViewHeight.toFloat() / height
        scaleX = scale
        scaleY = scale

        // show content in the middle
        getScrollView()?.scrollTo(0, (height - scrollViewHeight) / 2)

        // block scrolling
        getScrollView()?.setScrollable(false)
        previewToggle.setImageResource(R.drawable.ic_exit_preview)

        // update mode
        previewing = true
    }

    fun clearHistory() {
        undoRecorder.clearHistory()
    }

    /**
     * Reads the Layout stored in the view's tag. A missing tag or a tag of another type gives
     * null.
     */
    fun getLayoutOf(view: View): Layout? {
        return view.tag as? Layout
    }

    /**
     * Returns the first child that passes WidgetViewFilter and whose layout bounds contain the
     * point. Children are checked in order, so a lower child wins where children overlap. The
     * bounds ignore scale animations, so a shrunk frame still matches its full area.
     */
    fun findViewAt(x: Int, y: Int): View? {
        for (view in children.filter(WidgetViewFilter)) {
            hitRect.set(view.left, view.top, view.right, view.bottom)
            if (hitRect.contains(x, y)) {
                return view
            }
        }
        return null
    }
}
