/*
 * Turns sticker, text, image, background and container edits on an editor surface into EditCommand
 * objects and pushes them onto one HistoryManager. The recorder is also that manager's listener,
 * so changes in undo/redo availability reach a single callback. Adds and removals are recorded in
 * one call. Other edits take two steps: a "before" call stores a deep copy in a pending field, and
 * the matching "after" call builds a command from that copy and a fresh copy of the current state.
 * The pairs are saveSnapshot/recordImageEdit, rememberIndex/recordReorder and
 * recordBeforeEdit/recordAfterEdit, and each pair has its own fields, so edits of different kinds
 * can be pending at the same time.
 */
package undo

import android.util.Size
import android.view.View
import backgroundcommand.ImageEditCommand
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel
import com.evrovex.puzzle.model.editor.ImageWidgetModel
import com.evrovex.puzzle.model.editor.StickerWidgetModel
import com.evrovex.puzzle.model.editor.TextWidgetModel
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel
import app.widget.BaseEditorView
import command.EditCommand
import command.ReorderCommand
import app.widget.InteractiveWidget
import app.history.HistoryManager
import app.editor.history.PuzzleEditorHistory
import com.google.gson.GsonBuilder
import app.sticker.controller.StickerPairController
import app.sticker.controller.StickerPlacementController
import app.sticker.controller.StickerRemovalController
import textcommand.TextPairController
import textcommand.TextPlacementController
import textcommand.TextRemovalController
import puzzle.widget.BackgroundView
import puzzle.widget.PuzzleImageView
import puzzle.widget.StickerView
import puzzle.widget.TextWidgetView

// Records widget edits as undoable commands; model snapshots are deep copies made by a JSON round trip.
class WidgetUndoRecorder(private val editorView: BaseEditorView) :
    HistoryManager.HistoryListener<EditCommand> {

    /**
     * Passing this registers the recorder as the manager's listener, so state changes come back
     * through onStateChanged.
     */
    private val undoManager = HistoryManager<EditCommand>(this)
    /**
     * Holds a snapshot from recordBeforeEdit until recordAfterEdit consumes it; only one widget edit
     * can be pending at a time.
     */
    private var previousModel: WidgetBaseModel? = null
    /**
     * Child position of a view inside editorView, set by rememberIndex and consumed by
     * recordReorder; null means no reorder is pending.
     */
    private var childIndex: Int? = null
    /**
     * Deep copies saved by saveSnapshot for recordImageEdit; each stays null until saved and is
     * reset to null after the image command is pushed.
     */
    private var previousImageModel: ImageWidgetModel? = null
    private var previousBackgroundModel: BackgroundWidgetModel? = null
    private var previousSize: Size? = null
    /**
     * Receives (undoable, redoable) in that order, as forwarded from onStateChanged.
     */
    private var listener: ((Boolean, Boolean) -> Unit)? = null

    /**
     * Nothing is done when a command is applied; only the availability flags are forwarded,
     * through onStateChanged.
     */
    override fun onValueApplied(value: EditCommand, undo: Boolean) {}

    override fun onStateChanged(undoable: Boolean, redoable: Boolean) {
        listener?.invoke(undoable, redoable)
    }

    fun setListener(cb: ((Boolean, Boolean) -> Unit)?) {
        listener = cb
        // notifyListener runs after cb is stored, so any onStateChanged it triggers already
        // reaches the new callback; passing null stops the forwarding.
        undoManager.notifyListener()
    }

    fun redo() {
        // The can-checks turn redo and undo on an empty side of the history into no-ops instead of
        // calls into the manager.
        if (undoManager.canRedo()) undoManager.redo()
    }

    fun undo() {
        if (undoManager.canUndo()) undoManager.undo()
    }

    fun clearHistory() {
        undoManager.clear()
    }

    // An added widget: undo removes it, redo puts it back with its model as added.
    fun recordAdd(view: InteractiveWidget) {
        // Views other than StickerView and TextWidgetView return without pushing anything, so
        // adding an image view leaves the history unchanged.
        val command: EditCommand = when (view) {
            is StickerView -> {
                StickerPlacementController(editorView).apply {
                    setAttachedSticker(view, null)
                    // The pending model is a JSON round-trip copy, so later changes to the live
                    // widgetData leave the stored model as it was at the time of the add.
                    setPendingSticker(
                        view, GsonBuilder().disableHtmlEscaping().create().fromJson(
                            GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as StickerWidgetModel),
                            StickerWidgetModel::class.java
                        )
                    )
                }
            }

            is TextWidgetView -> {
                TextPlacementController(editorView).apply {
                    setAttachedText(view)
                    setPendingText(
                        view, GsonBuilder().disableHtmlEscaping().create().fromJson(
                            GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as TextWidgetModel),
                            TextWidgetModel::class.java
                        )
                    )
                }
            }

            else -> return
        }
        undoManager.push(command)
    }

    // A deleted widget: undo puts it back with its model as deleted, redo removes it again.
    fun recordRemove(view: InteractiveWidget) {
        val command: EditCommand = when (view) {
            is StickerView -> {
                StickerRemovalController(editorView).apply {
                    // The copy is taken at call time, so the stored model is whatever widgetData
                    // held when recordRemove ran.
                    setAttachedSticker(
                        view, GsonBuilder().disableHtmlEscaping().create().fromJson(
                            GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as StickerWidgetModel),
                            StickerWidgetModel::class.java
                        )
                    )
                    setPendingSticker(view, null)
                }
            }

            is TextWidgetView -> {
                TextRemovalController(editorView).apply {
                    setAttachedText(
                        view, GsonBuilder().disableHtmlEscaping().create().fromJson(
                            GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as TextWidgetModel),
                            TextWidgetModel::class.java
                        )
                    )
                    setPendingText(view)
                }
            }

            else -> return
        }
        undoManager.push(command)
    }

    /**
     * Call before an image, background or container edit. The background is always copied, while
     * image and container are copied only when non-null; a null argument leaves that field
     * unchanged.
     */
    fun saveSnapshot(image: PuzzleImageView? = null, background: BackgroundView, container: BaseEditorView? = null) {
        image?.let { previousImageModel = GsonBuilder().disableHtmlEscaping().create().fromJson(GsonBuilder().disableHtmlEscaping().create().toJson(it.widgetData as ImageWidgetModel), ImageWidgetModel::class.java) }
        previousBackgroundModel = GsonBuilder().disableHtmlEscaping().create().fromJson(
            GsonBuilder().disableHtmlEscaping().create().toJson(background.widgetData as BackgroundWidgetModel),
            BackgroundWidgetModel::class.java
        )
        // Only the layout-param width and height are kept, e.g. a 1080×1350 container stores
        // Size(1080, 1350); these can be the MATCH_PARENT or WRAP_CONTENT constants rather than
        // measured pixels.
        container?.let { previousSize = Size(it.layoutParams.width, it.layoutParams.height) }
    }

    /**
     * Must follow saveSnapshot with the same non-null image and container. A snapshot field that
     * is still null at one of the !! below throws NullPointerException, e.g. when an image is
     * passed here after a saveSnapshot made without one.
     */
    fun recordImageEdit(image: PuzzleImageView? = null, background: BackgroundView, container: BaseEditorView? = null) {
        val command = ImageEditCommand(editorView)
        image?.let {
            command.setPreviousImage(it, previousImageModel!!)
            command.setImage(
                it,
                GsonBuilder().disableHtmlEscaping().create().fromJson(
                    GsonBuilder().disableHtmlEscaping().create().toJson(it.widgetData as ImageWidgetModel),
                    ImageWidgetModel::class.java
                )
            )
        }
        command.setPreviousBackground(background, previousBackgroundModel!!)
        command.setBackground(
            background,
            GsonBuilder().disableHtmlEscaping().create().fromJson(
                GsonBuilder().disableHtmlEscaping().create().toJson(background.widgetData as BackgroundWidgetModel),
                BackgroundWidgetModel::class.java
            )
        )
        container?.let {
            command.setPreviousSize(it, previousSize!!)
            // The new size is read the same way as in saveSnapshot, so resizing 1080×1350 to
            // 1080×1080 gives a command with previous Size(1080, 1350) and new Size(1080, 1080).
            command.setSize(it, Size(it.layoutParams.width, it.layoutParams.height))
        }
        undoManager.push(command)
        // Clearing all three after the push means the next recordImageEdit needs a fresh
        // saveSnapshot.
        previousImageModel = null
        previousBackgroundModel = null
        previousSize = null
    }

    fun rememberIndex(view: View) {
        // Read before the view is moved, because recordReorder compares it with the index
        // afterwards.
        childIndex = editorView.indexOfChild(view)
    }

    fun recordReorder(view: View) {
        // Without a remembered index nothing is pushed, so calling recordReorder without
        // rememberIndex does nothing.
        val oldIndex = childIndex ?: run {
            childIndex = null
            return
        }
        // Example: a view remembered at index 2 and brought to the front of six children is now at
        // 5, giving previous 2 and new 5. An unchanged index, such as 3 to 3, still pushes a
        // command.
        val newIndex = editorView.indexOfChild(view)
        val command = ReorderCommand(editorView).apply {
            setPreviousIndex(view, oldIndex)
            setNewIndex(view, newIndex)
        }
        undoManager.push(command)
        childIndex = null
    }

    // The widget's state before an edit, which recordAfterEdit pairs with the state after it.
    fun recordBeforeEdit(view: InteractiveWidget) {
        // Widgets of any other type return early and leave previousModel as it was, which can be a
        // snapshot from an earlier call.
        previousModel = when (view) {
            is StickerView -> GsonBuilder().disableHtmlEscaping().create().fromJson(
                GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as StickerWidgetModel),
                StickerWidgetModel::class.java
            )

            is TextWidgetView -> GsonBuilder().disableHtmlEscaping().create().fromJson(
                GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as TextWidgetModel),
                TextWidgetModel::class.java
            )

            is PuzzleImageView -> GsonBuilder().disableHtmlEscaping().create().fromJson(
                GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as ImageWidgetModel),
                ImageWidgetModel::class.java
            )

            else -> return
        }
    }

    fun recordAfterEdit(view: InteractiveWidget) {
        val oldModel = previousModel
        // A command is pushed only when the stored snapshot's type matches the view. A null
        // snapshot, or a TextWidgetModel paired with a StickerView, pushes nothing.
        when (view) {
            is StickerView -> {
                if (oldModel is StickerWidgetModel) {
                    // The fresh copy is taken now, after the edit, so the old and new models are
                    // independent objects.
                    val newModel = GsonBuilder().disableHtmlEscaping().create().fromJson(
                        GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as StickerWidgetModel),
                        StickerWidgetModel::class.java
                    )
                    val command = StickerPairController(editorView).apply {
                        setAttachedSticker(view, oldModel)
                        setPendingSticker(view, newModel)
                    }
                    undoManager.push(command)
                }
            }

            is TextWidgetView -> {
                if (oldModel is TextWidgetModel) {
                    val newModel = GsonBuilder().disableHtmlEscaping().create().fromJson(
                        GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as TextWidgetModel),
                        TextWidgetModel::class.java
                    )
                    val command = TextPairController(editorView).apply {
                        setAttachedText(view, oldModel)
                        setPendingText(view, newModel)
                    }
                    undoManager.push(command)
                }
            }

            is PuzzleImageView -> {
                if (oldModel is ImageWidgetModel) {
                    val newModel = GsonBuilder().disableHtmlEscaping().create().fromJson(
                        GsonBuilder().disableHtmlEscaping().create().toJson(view.widgetData as ImageWidgetModel),
                        ImageWidgetModel::class.java
                    )
                    // Image edits use PuzzleEditorHistory, with the snapshot as the undo state and
                    // the current copy as the redo state.
                    val command = PuzzleEditorHistory(editorView).apply {
                        setUndoState(view, oldModel)
                        setRedoState(view, newModel)
                    }
                    undoManager.push(command)
                }
            }
        }
        // Cleared on every path, so a later recordAfterEdit needs a fresh recordBeforeEdit.
        previousModel = null
    }
}
