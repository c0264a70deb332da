package textcommand

import app.widget.BaseEditorView
import com.evrovex.puzzle.model.editor.TextWidgetModel
import command.EditCommand
import puzzle.widget.TextWidgetView

/**
 * A text was added: redo attaches the pending text with its model and selects it, undo removes the
 * attached text. The text twin of StickerPlacementController.
 */
class TextPlacementController(private val editorView: BaseEditorView) : EditCommand {
    private var pendingText: Pair<TextWidgetView, TextWidgetModel>? = null
    private var attachedText: TextWidgetView? = null

    fun setPendingText(view: TextWidgetView, model: TextWidgetModel) {
        pendingText = Pair(view, model)
    }

    fun setAttachedText(view: TextWidgetView) {
        attachedText = view
    }

    override fun redo() {
        pendingText?.let { (view, model) ->
            view.attachTo(editorView, model)
            editorView.clearSelection()
            editorView.selectView(view)
        }
    }

    override fun undo() {
        attachedText?.let { editorView.removeView(it) }
    }
}
