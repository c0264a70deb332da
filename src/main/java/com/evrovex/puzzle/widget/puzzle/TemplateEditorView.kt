/*
 * Hosts a template canvas that is sized to the parent's available area and holds a background view
 * plus image, sticker and text widgets as children, with child order serving as stacking order.
 * setTemplateSize must run before widgets are placed, because it fixes containerSize and
 * templateScale, which new widget models read. Widgets report touches back through the
 * PuzzleListener callbacks. The view keeps one currentSelectedView, turns editable mode on only
 * for that child, and passes select, release and move events to an optional ViewEventListener. A
 * lazily built floating action bar, wired on attach, offers lock, reorder and copy for the
 * selection, while raw touches on the canvas itself drag the selection or, on a tap, clear it.
 */
package com.evrovex.puzzle.widget.puzzle

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import app.floatingbar.FloatingActionBar
import app.media.BitmapCapture
import app.media.FeatureFlags
import app.media.RandomStringGenerator
import app.media.ResourceFiles
import app.widget.BaseEditorView
import app.widget.EditableWidget
import app.widget.InteractiveWidget
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Background
import com.evrovex.puzzle.model.ColorModel
import com.evrovex.puzzle.model.Font
import com.evrovex.puzzle.model.Sticker
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel
import com.evrovex.puzzle.model.editor.FrameButton
import com.evrovex.puzzle.model.editor.ImageWidgetModel
import com.evrovex.puzzle.model.editor.StickerWidgetModel
import com.evrovex.puzzle.model.editor.TemplateModel
import com.evrovex.puzzle.model.editor.TextWidgetModel
import editor.EditorDefaults.EditAction
import imagepicker.ImageItem
import puzzle.widget.BackgroundView
import puzzle.widget.PuzzleImageView
import puzzle.widget.PuzzleListener
import puzzle.widget.StickerView
import puzzle.widget.TextWidgetView
import puzzle.widget.ViewEventListener
import app.util.ErrorLogger
import util.ResourceUtils.getString
import java.io.File
import java.io.FileOutputStream

class TemplateEditorView(
    context: Context, attrs: AttributeSet?
) : BaseEditorView(context, attrs), PuzzleListener {
    /**
     * Created once by setTemplateSize and inserted at child index 0. The reorder methods treat the
     * slot just above it as the lowest position a widget may take.
     */
    private var backgroundView: BackgroundView? = null
    /**
     * Raw coordinates of the previous event in the current gesture. They are updated after each
     * move, so each delta covers only one step.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Set once a move leaves the tap threshold, and cleared on ACTION_UP so every gesture starts
     * as a potential tap.
     */
    private var dragged = false
    private var touchDownTime = 0L
    /**
     * Down position and time are kept for the whole gesture, so the tap test measures total travel
     * rather than one step.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Canvas size in pixels after fitting the template's aspect ratio into the parent. It stays
     * 0x0 until setTemplateSize runs.
     */
    private var containerSize = Size(0, 0)
    /**
     * Template size in template units, exactly as passed to setTemplateSize. It is null until
     * then, and getTemplateData relies on it being set.
     */
    private var templateSize: Size? = null
    /**
     * Canvas pixels per template unit. For example, a template 1080 wide shown 540 px wide gives
     * 0.5.
     */
    private var templateScale = 1f
    private var eventListener: ViewEventListener? = null
    /**
     * The single selected widget, or null. Drag, style and reorder calls all act on this reference
     * rather than on the view that raised the event.
     */
    var currentSelectedView: InteractiveWidget? = null
    /**
     * Read fresh on every access from the parent's current size. The cast fails if the view has no
     * parent.
     */
    private val parentSize: Size
        get() {
            val viewGroup = parent as ViewGroup
            return Size(viewGroup.width, viewGroup.height)
        }
    /**
     * Builds a new list on each access: delete at the top-left, edit at the top-right, and
     * scale/rotate at the bottom-right. Text widgets receive these buttons when they are added or
     * duplicated.
     */
    private val zoomTextViewFrameButtons: List<FrameButton>
        get() {
            val zoomTextEditFrameButtons = mutableListOf<FrameButton>()
            val delButton =
                FrameButton(resources, R.drawable.ic_frame_delete, FrameButton.Location.LT, EditAction.DELETE)
            val editButton =
                FrameButton(resources, R.drawable.ic_frame_edit, FrameButton.Location.RT, EditAction.EDIT)
            val scaleButton = FrameButton(
                resources, R.drawable.ic_frame_scale_or_rotation, FrameButton.Location.RB, EditAction.SCALE_AND_ROTATION
            )

            zoomTextEditFrameButtons.add(delButton)
            zoomTextEditFrameButtons.add(editButton)
            zoomTextEditFrameButtons.add(scaleButton)

            return zoomTextEditFrameButtons.toList()
        }

    /**
     * Built on first use and starts invisible. Since deselectAll hides it, the first add or clear
     * also creates it.
     */
    private val floatingActionBarLazy: FloatingActionBar by lazy {
        FloatingActionBar(context).apply {
            visibility = INVISIBLE
            setItems(floatingActionItemsLazy)
        }
    }

    /**
     * Six entries in display order. Their action values are matched one by one in
     * setupFloatingActionBar.
     */
    private val floatingActionItemsLazy: List<FloatingActionBar.Item> by lazy {
        listOf(
            FloatingActionBar.Item(
                R.drawable.ic_lock,
                context.getString(R.string.locked),
                FloatingActionBar.ActionType.ACTION_LOCK_OR_UNLOCK.value
            ),
            FloatingActionBar.Item(
                R.drawable.ic_move_top,
                context.getString(R.string.move_top),
                FloatingActionBar.ActionType.ACTION_MOVE_TOP.value
            ),
            FloatingActionBar.Item(
                R.drawable.ic_move_up, context.getString(R.string.move_up), FloatingActionBar.ActionType.ACTION_MOVE_UP.value
            ),
            FloatingActionBar.Item(
                R.drawable.ic_move_down,
                context.getString(R.string.move_down),
                FloatingActionBar.ActionType.ACTION_MOVE_DOWN.value
            ),
            FloatingActionBar.Item(
                R.drawable.ic_move_bottom,
                context.getString(R.string.move_bottom),
                FloatingActionBar.ActionType.ACTION_MOVE_BOTTOM.value
            ),
            FloatingActionBar.Item(
                R.drawable.ic_copy_floating_action,
                context.getString(R.string.copy),
                FloatingActionBar.ActionType.ACTION_COPY.value
            )
        )
    }

    /**
     * Adds one centred image widget per item, scaled by templateScale. Only the last item becomes
     * editable, selected and reported to the listener. An empty list just clears the current
     * selection.
     */
    fun addImages(images: List<ImageItem>) {
        deselectAll()
        images.forEach {
            val imageWidgetModel = ImageWidgetModel(containerSize)
            imageWidgetModel.imageId = ""
            imageWidgetModel.image = it.path
            imageWidgetModel.templateScaleFactor = templateScale
            imageWidgetModel.centerXRatio = 0.5f
            imageWidgetModel.centerYRatio = 0.5f
            val puzzleImageView = PuzzleImageView(context, imageWidgetModel)
            puzzleImageView.apply {
                setForMakeTemplate(true)
                setIsSupportDragBorderChangeSize(true)
            }
            puzzleImageView.bindEventListener(this)
            puzzleImageView.apply {
                setEditable(it == images.last())
            }
            addView(puzzleImageView)
            if (it == images.last()) {
                currentSelectedView = puzzleImageView
                eventListener?.onWidgetSelected(puzzleImageView)
            }
        }
    }

    /**
     * The model gets this view's own width and height, while its centre comes from containerSize.
     * The new sticker becomes the selection, but the listener is not notified.
     */
    fun addStickerFromFile(filePath: String) {
        val imageWidgetModel = StickerWidgetModel(Size(width, height))
        imageWidgetModel.localImage = filePath
        imageWidgetModel.centerX = containerSize.width / 2f
        imageWidgetModel.centerY = containerSize.height / 2f
        val stickerView = StickerView(context, imageWidgetModel)
        stickerView.forMakeTemplate = true
        stickerView.bindEventListener(this)
        deselectAll()
        addView(stickerView.also { currentSelectedView = it })
    }

    /**
     * Same flow as addStickerFromFile, but the model also carries the sticker's id, resource
     * image, cached file path and disColor.
     */
    fun addSticker(sticker: Sticker) {
        val imageWidgetModel = StickerWidgetModel(Size(width, height))
        imageWidgetModel.stickerId = sticker.id
        imageWidgetModel.image = sticker.resImg
        imageWidgetModel.localImage = sticker.getStickerFile(context).path
        imageWidgetModel.disColor = sticker.disColor
        imageWidgetModel.centerX = containerSize.width / 2f
        imageWidgetModel.centerY = containerSize.height / 2f
        val stickerView = StickerView(context, imageWidgetModel)
        stickerView.forMakeTemplate = true
        stickerView.bindEventListener(this)
        deselectAll()
        addView(stickerView.also { currentSelectedView = it })
    }

    /**
     * The text widget is editable at once, gets the three frame buttons and becomes the selection
     * without a listener callback.
     */
    fun addText(text: String) {
        val textWidgetView = TextWidgetView(context, TextWidgetModel(containerSize).apply {
            this.text = text
            centerX = containerSize.width * 0.5f
            centerY = containerSize.height * 0.5f
        })
        textWidgetView.forMakeTemplate = true
        textWidgetView.setEditable(true)
        textWidgetView.bindEventListener(this)
        textWidgetView.setFrameButtons(zoomTextViewFrameButtons)
        deselectAll()
        addView(textWidgetView.also { currentSelectedView = it })
    }

    /**
     * Reports a release for the given view whether or not it was selected, then removes it.
     * Widgets that are not Views are ignored.
     */
    fun removeViewFromEditor(view: InteractiveWidget) {
        if (view is View) {
            eventListener?.onWidgetReleased(view)
            removeView(view)
        }
    }

    /**
     * Each supported branch copies the target, marks the copy for template making, binds it to
     * this view, adds it on top and makes it the selection. Editable mode is switched on in a task
     * posted 100 ms later rather than at once. Unsupported types return early, before any listener
     * call.
     */
    fun duplicateView(targetView: InteractiveWidget) {
        val currentView = when (targetView) {
            is PuzzleImageView -> {
                deselectAll()
                val puzzleImageView = targetView.copy().also {
                    it.setForMakeTemplate(true)
                    it.bindEventListener(this)
                }
                addView(puzzleImageView)
                postDelayed({
                    puzzleImageView.setEditable(true)
                }, 100)
                puzzleImageView.also {
                    currentSelectedView = it
                }
            }
            is TextWidgetView -> {
                // TextView
                deselectAll()
                targetView.duplicate().also {
                    it.forMakeTemplate = true
                    it.setFrameButtons(zoomTextViewFrameButtons)
                    it.bindEventListener(this)
                }.also {
                    addView(it)
                    postDelayed({
                        it.setEditable(true)
                    }, 100)
                    currentSelectedView = it
                }
            }
            is StickerView -> {
                deselectAll()
                targetView.duplicate().also {
                    it.forMakeTemplate = true
                    it.bindEventListener(this)
                }.also {
                    addView(it)
                    postDelayed({
                        it.setEditable(true)
                    }, 100)
                    currentSelectedView = it
                }
            }
            else -> {
                return
            }
        }
        // currentView is the new copy, so the listener learns about the duplicate rather than the
        // original.
        eventListener?.onWidgetSelected(currentView)
    }

    /**
     * Re-binds the background to its own model, so changes written directly to that model object
     * get redrawn.
     */
    fun refreshBackground() {
        backgroundView?.let { it.bind(it.widgetData as BackgroundWidgetModel) }
    }

    /**
     * Only EditableWidget targets move. A null target or a widget of any other type is ignored.
     */
    fun moveSelectedBy(moveTarget: InteractiveWidget?, deltaX: Float, deltaY: Float) {
        moveTarget?.let { editable -> asMovableView(editable)?.onDrag(deltaX, deltaY) }
    }

    /**
     * Every interactive child, including the background, gets setEditable(false) except the chosen
     * view. The listener is not notified here; callers do that.
     */
    override fun selectView(view: InteractiveWidget): InteractiveWidget {
        currentSelectedView = view
        children.forEach { child ->
            (child as? InteractiveWidget)?.setEditable(child == view)
        }
        return view
    }

    /**
     * Hiding the bar touches the lazy property, so the first call also constructs it.
     */
    private fun deselectAll() {
        currentSelectedView = null
        children.forEach {
            (it as? InteractiveWidget)?.setEditable(false)
        }
        floatingActionBarLazy.hide()
    }

    /**
     * Ends a move or resize by calling onRelease. It only acts when the target is an
     * EditableWidget.
     */
    fun finishEditing(editTarget: InteractiveWidget?) {
        editTarget?.let { editable ->
            asMovableView(editable)?.onRelease()
        }
    }

    /**
     * Hides the selected text widget's shadow while its text is being edited. stopTextEdit shows
     * it again.
     */
    fun startTextEdit() {
        currentSelectedZoomTextView?.hideShadow()
    }

    fun stopTextEdit() {
        currentSelectedZoomTextView?.showShadow()
    }

    /**
     * True only when both sides are non-zero. A null size counts as zero.
     */
    fun isTemplateSizeValid(): Boolean {
        return (templateSize?.width ?: 0) != 0 && (templateSize?.height ?: 0) != 0
    }

    /**
     * The local templateScale here is the aspect ratio and shadows the field, which is written
     * only on the last line. For example, a 1080x1920 template gives a ratio of 0.5625. If
     * calcSize then returns a canvas 540 wide, the field becomes 0.5. A zero height makes the
     * ratio infinite through float division, so callers can check isTemplateSizeValid first.
     */
    fun setTemplateSize(size: Size) {
        templateSize = size
        val containerWidth = parentSize.width
        val containerHeight = parentSize.height
        val templateScale = size.width / (size.height * 1f)
        containerSize = FeatureFlags.calcSize(containerWidth, containerHeight, templateScale)
        applyLayoutSize(containerSize)
        if (backgroundView == null) {
            addBackgroundView()
        }
        // The background is created only on the first call. Later calls just update its model's
        // containerSize.
        backgroundView?.widgetData?.containerSize = containerSize
        this.templateScale = containerSize.width * 1f / size.width
    }

    /**
     * Inserting at index 0 with match-parent params keeps the background beneath every widget and
     * filling the canvas.
     */
    private fun addBackgroundView() {
        val backgroundWidgetModel = BackgroundWidgetModel(containerSize)
        backgroundView = BackgroundView(context, backgroundWidgetModel).also {
            it.bindEventListener(this)
        }
        addView(backgroundView, 0, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
    }

    /**
     * Reassigning layoutParams makes the new width and height take effect. It needs layoutParams
     * to be non-null, so the view must already have layout params.
     */
    private fun applyLayoutSize(size: Size) {
        layoutParams.width = size.width
        layoutParams.height = size.height
        layoutParams = layoutParams
    }

    /**
     * Writes the new angle into the sticker's model and then re-attaches the sticker with that
     * model.
     */
    fun setSelectedStickerRotation(value: Float) {
        currentSelectedStickerView?.let { it.reattach(this, (it.widgetData as StickerWidgetModel).apply { degree = value }) }
    }

    fun setSelectedTextScale(value: Float) {
        currentSelectedZoomTextView?.applyScale(value)
    }

    /**
     * Maps a 0–100 percentage to alpha, so 40 becomes 0.4.
     */
    fun setSelectedTextOpacity(opacity: Int) {
        currentSelectedZoomTextView?.applyAlpha(opacity / 100f)
    }

    fun setSelectedTextSpacing(spacing: Int) {
        currentSelectedZoomTextView?.applyLetterSpacing(spacing.toFloat(), true)
    }

    fun setSelectedTextRotation(value: Float) {
        currentSelectedZoomTextView?.setRotationDegree(value)
    }

    fun setSelectedTextFont(font: Font) {
        currentSelectedZoomTextView?.applyFont(font)
    }

    fun setSelectedTextColor(color: ColorModel) {
        currentSelectedZoomTextView?.applyColor(color.color)
    }

    fun setTextBold(bold: Boolean) {
        currentSelectedZoomTextView?.setBold(bold)
    }

    fun setTextStroke(stroke: Int) {
        currentSelectedZoomTextView?.showStroke(stroke)
    }

    fun setBackgroundImage(bgImgPath: String) {
        backgroundView?.setLocalImage(bgImgPath)
    }

    fun setBackgroundTexture(background: Background) {
        backgroundView?.setTexture(background)
    }

    fun setBackgroundColor(color: String) {
        backgroundView?.setColor(color)
    }

    fun setEventListener(listener: ViewEventListener) {
        eventListener = listener
    }

    /**
     * Deselecting first hides frames and the action bar. Posting the capture lets that state apply
     * before the canvas is drawn into a bitmap. The file name is 16 random characters plus .png,
     * and the callback runs on the UI thread. The quality value 100 is ignored for PNG, which is
     * lossless.
     */
    fun exportAsPng(onCompleted: (File) -> Unit) {
        deselectAll()
        post {
            val tempFile = ResourceFiles.INSTANCE.getImageFileById(context, "${RandomStringGenerator.generate(16)}.png")
            FileOutputStream(tempFile).use { BitmapCapture.capture(this).compress(Bitmap.CompressFormat.PNG, 100, it) }
            onCompleted(tempFile)
        }
    }

    /**
     * Children are read in stacking order, so the background, at index 0, comes first. Widgets
     * without data are skipped. The `!!` on templateSize throws if setTemplateSize was never
     * called.
     */
    fun getTemplateData(): TemplateModel {
        val widgets = children
            .toList()
            .filterIsInstance<InteractiveWidget>()
            .filter { editable -> editable.widgetData != null }
            .map { editable -> editable.widgetData!! }
        val size = com.evrovex.puzzle.model.editor.Size(templateSize!!.width, templateSize!!.height)
        return TemplateModel("", size, widgets)
    }

    /**
     * Touching an editable widget selects it and notifies the listener. Touching the background
     * clears the selection. Either way, the action bar is hidden.
     */
    override fun onTouchStart(view: InteractiveWidget) {
        when (view) {
            is EditableWidget -> {
                selectView(view)
                eventListener?.onWidgetSelected(view)
            }
            is BackgroundView -> clearSelection()
        }
        floatingActionBarLazy.hide()
    }

    /**
     * Ends editing for the current selection, which is not necessarily the view that raised the
     * event.
     */
    override fun onTouchEnd(view: InteractiveWidget) = finishEditing(currentSelectedView)

    override fun onMoved(view: InteractiveWidget) {
        floatingActionBarLazy.hide()
    }

    override fun onWidgetClick(view: InteractiveWidget) {}

    override fun onDragEnd(view: InteractiveWidget) {
        eventListener?.onWidgetMoved(view)
    }

    /**
     * The deltas move the current selection rather than the view that reported the drag.
     */
    override fun onDrag(view: InteractiveWidget, deltaX: Float, deltaY: Float) {
        moveSelectedBy(currentSelectedView, deltaX, deltaY)
    }

    /**
     * EDIT refreshes the lock item from the widget's state before showing the bar next to it.
     * DELETE reports a release only when the removed view is the selection.
     */
    override fun onActionItemClick(view: InteractiveWidget, action: EditAction) {
        when (action) {
            EditAction.COPY -> duplicateView(view)
            EditAction.EDIT -> {
                updateLockIcon(view.interactiveState)
                floatingActionBarLazy.showNear(view as View, this@TemplateEditorView)
            }
            EditAction.DELETE -> {
                if (view == currentSelectedView) {
                    eventListener?.onWidgetReleased(view)
                }
                removeView(view as View)
            }
            else -> {}
        }
    }

    /**
     * Inserting at the old last index after removal appends the view. For example, with 4 children
     * and the view at 1, the top index is 3; after removal 3 children remain, and the view is
     * inserted at 3, the end.
     */
    private fun moveToTopOfStack(view: View) {
        val topOfStackPosition = childCount - 1
        val originPosition = children.indexOf(view)
        if (isAtTopOfStack(topOfStackPosition, originPosition)) {
            ErrorLogger.log(getString(R.string.already_at_top))
            return
        }
        removeView(view)
        addView(view, topOfStackPosition)
    }

    /**
     * The floor is the background's index plus one, which is 1 with the background at 0, or 0 with
     * no background. For example, a view at 3 is removed and re-inserted at 2, below its former
     * lower neighbour.
     */
    private fun moveDownOne(view: View) {
        val backgroundIndex = backgroundView?.let { children.indexOf(it) + 1 } ?: 0
        val originPosition = children.indexOf(view)
        val nowPosition = originPosition - 1
        if (isAtBottomOfStack(originPosition, backgroundIndex)) {
            ErrorLogger.log(getString(R.string.already_at_bottom))
            return
        }
        removeView(view)
        addView(view, nowPosition)
    }

    /**
     * For example, with the background at 0 and the view at 4, the view is removed and re-inserted
     * at 1, below every other widget.
     */
    private fun moveBelowBackground(view: View) {
        // Lowest position still above the background view
        val backgroundIndex = backgroundView?.let { children.indexOf(it) + 1 } ?: 0
        val originPosition = children.indexOf(view)
        if (backgroundIndex == originPosition) {
            ErrorLogger.log(getString(R.string.already_at_bottom))
            return
        }
        removeView(view)
        addView(view, backgroundIndex)
    }

    /**
     * For example, a view at 1 of 4 children is removed and inserted at 2. This places it above
     * the widget that was previously at 2.
     */
    private fun moveUpOne(view: View) {
        val topOfStackPosition = childCount - 1
        val originPosition = children.indexOf(view)
        val nowPosition = originPosition + 1
        if (isAtTopOfStack(topOfStackPosition, originPosition)) {
            ErrorLogger.log(getString(R.string.already_at_top))
            return
        }
        removeView(view)
        addView(view, nowPosition)
    }

    /**
     * These helpers are plain equality tests, so the order of their arguments makes no difference.
     */
    private fun isAtBottomOfStack(targetPosition: Int, bottomOfStackPosition: Int): Boolean {
        return bottomOfStackPosition == targetPosition
    }

    private fun isAtTopOfStack(targetPosition: Int, topOfStackPosition: Int): Boolean {
        return topOfStackPosition == targetPosition
    }

    /**
     * Reports the current selection, which may be null, as released before clearing editable state
     * on every child.
     */
    override fun clearSelection() {
        eventListener?.onWidgetReleased(currentSelectedView)
        floatingActionBarLazy.hide()
        deselectAll()
    }

    /**
     * Calls reset on every interactive child, including the background.
     */
    override fun onEditorReady() {
        children.forEach { child ->
            (child as? InteractiveWidget)?.reset()
        }
    }

    /**
     * This runs on every attach. Before setTemplateSize, containerSize is 0x0, so the view gets
     * zero size until a template size is set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyLayoutSize(containerSize)
        setupFloatingActionBar()
    }

    /**
     * The listener is reassigned on each attach. Clicking the parent, outside the canvas, clears
     * the selection.
     */
    private fun setupFloatingActionBar() {
        floatingActionBarLazy.apply {
            onItemClickListener = onItemClick@{ item ->
                when {
                    // Photo frames are forced to stay locked and the lock icon is reset. Any other
                    // selection has its interactive state flipped and the icon updated to match.
                    item.action == FloatingActionBar.ActionType.ACTION_LOCK_OR_UNLOCK.value -> {
                        // Photo frames cannot be made interactive
                        if (currentSelectedPuzzleImageView?.getIsPhotoFrame() == true) {
                            updateLockIcon(false)
                            currentSelectedPuzzleImageView!!.interactiveState = false
                            ErrorLogger.log(getString(R.string.photo_frame_interaction_prompt))
                            return@onItemClick
                        }
                        currentSelectedView?.apply {
                            interactiveState = interactiveState.not()
                            updateLockIcon(interactiveState)
                        }
                    }
                    // The reorder actions cast the selection to View. Each one logs a message
                    // instead of moving when the view is already at its limit.
                    item.action == FloatingActionBar.ActionType.ACTION_MOVE_TOP.value -> currentSelectedView?.let { moveToTopOfStack(it as View) }
                    item.action == FloatingActionBar.ActionType.ACTION_MOVE_UP.value -> currentSelectedView?.let { moveUpOne(it as View) }
                    item.action == FloatingActionBar.ActionType.ACTION_MOVE_DOWN.value -> currentSelectedView?.let { moveDownOne(it as View) }
                    item.action == FloatingActionBar.ActionType.ACTION_MOVE_BOTTOM.value -> currentSelectedView?.let { moveBelowBackground(it as View) }
                    item.action == FloatingActionBar.ActionType.ACTION_COPY.value -> currentSelectedView?.let { duplicateView(it) }
                }
            }
        }
        (parent as ViewGroup).setOnClickListener {
            clearSelection()
        }
    }

    /**
     * Callers pass the widget's interactiveState, so the item reflects the state after each toggle
     * and whenever the bar opens.
     */
    private fun updateLockIcon(isUnlocked: Boolean) {
        floatingActionBarLazy.updateItem(
            FloatingActionBar.ActionType.ACTION_LOCK_OR_UNLOCK.value,
            if (isUnlocked) R.drawable.ic_lock else R.drawable.ic_un_lock,
            if (isUnlocked) context.getString(R.string.locked) else context.getString(R.string.un_lock)
        )
    }

    /**
     * Returning true keeps this view receiving the whole gesture after ACTION_DOWN, so moves and
     * the final up reach the branches below.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.rawX
                lastTouchY = event.rawY
                touchDownX = event.rawX
                touchDownY = event.rawY
                touchDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                // The delta is measured from the previous event. For example, a last x of 100 and
                // a current x of 104 moves the selection 4 px.
                val deltaX = event.rawX - lastTouchX
                val deltaY = event.rawY - lastTouchY
                moveSelectedBy(currentSelectedView, deltaX, deltaY)
                // isTap compares against the down position and the down time, so small steps
                // still add up to a drag.
                if (!FeatureFlags.isTap(
                        touchDownX, touchDownY, event.rawX, event.rawY, touchDownTime
                    )
                ) {
                    dragged = true
                }
                lastTouchX = event.rawX
                lastTouchY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                // A drag ends the current edit; a plain tap clears the selection
                if (dragged) {
                    finishEditing(currentSelectedView)
                } else {
                    clearSelection()
                }
                dragged = false
            }
        }

        return true
    }

    /**
     * Typed views of the selection. Each is null when nothing is selected or the selection is of
     * another type.
     */
    val currentSelectedPuzzleImageView: PuzzleImageView?
        get() = currentSelectedView as? PuzzleImageView

    val currentSelectedStickerView: StickerView?
        get() = currentSelectedView as? StickerView

    val currentSelectedZoomTextView: TextWidgetView?
        get() = currentSelectedView as? TextWidgetView

    /**
     * Returns null for widgets that are not EditableWidget, which makes moving and releasing them
     * do nothing.
     */
    private fun asMovableView(moveTarget: InteractiveWidget): EditableWidget? {
        return moveTarget as? EditableWidget
    }
}
