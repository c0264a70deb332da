package textcommand

import app.widget.BaseEditorView
import com.evrovex.puzzle.model.editor.TextWidgetModel
import command.EditCommand
import puzzle.widget.TextWidgetView

/**
 * A text was edited: redo applies the pending model, undo the attached (earlier) one, each time
 * selecting the text. The text twin of StickerPairController.
 */
class TextPairController(private val editorView: BaseEditorView) : EditCommand {
    private var pendingText: Pair<TextWidgetView, TextWidgetModel>? = null
    private var attachedText: Pair<TextWidgetView, TextWidgetModel>? = null

    fun setPendingText(view: TextWidgetView, model: TextWidgetModel) {
        pendingText = Pair(view, model)
    }

    fun setAttachedText(view: TextWidgetView, model: TextWidgetModel) {
        attachedText = Pair(view, model)
    }

    private fun apply(state: Pair<TextWidgetView, TextWidgetModel>?) {
        state?.let { (view, model) ->
            view.attachTo(editorView, model)
            editorView.clearSelection()
            editorView.selectView(view)
        }
    }

    override fun redo() = apply(pendingText)

    override fun undo() = apply(attachedText)
}
