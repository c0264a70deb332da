package textcommand

import app.widget.BaseEditorView
import com.evrovex.puzzle.model.editor.TextWidgetModel
import command.EditCommand
import puzzle.widget.TextWidgetView

/**
 * A text was deleted: redo removes the pending text, undo attaches the attached text with its
 * model and selects it. The text twin of StickerRemovalController.
 */
class TextRemovalController(private val editorView: BaseEditorView) : EditCommand {
    private var pendingText: TextWidgetView? = null
    private var attachedText: Pair<TextWidgetView, TextWidgetModel>? = null

    fun setPendingText(view: TextWidgetView) {
        pendingText = view
    }

    fun setAttachedText(view: TextWidgetView, model: TextWidgetModel) {
        attachedText = Pair(view, model)
    }

    override fun redo() {
        pendingText?.let { editorView.removeView(it) }
    }

    override fun undo() {
        attachedText?.let { (view, model) ->
            view.attachTo(editorView, model)
            editorView.clearSelection()
            editorView.selectView(view)
        }
    }
}
