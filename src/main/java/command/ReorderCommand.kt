package command

import android.view.View
import app.widget.BaseEditorView

/**
 * A widget moved in the editor's stacking order: undo puts it back at its old child index, redo at
 * its new one.
 */
class ReorderCommand(private val editorView: BaseEditorView) : EditCommand {
    private var view: View? = null
    private var previousIndex = -1
    private var newIndex = -1

    fun setPreviousIndex(view: View, index: Int) {
        this.view = view
        previousIndex = index
    }

    fun setNewIndex(view: View, index: Int) {
        this.view = view
        newIndex = index
    }

    private fun moveTo(index: Int) {
        val view = view ?: return
        editorView.removeView(view)
        editorView.addView(view, index)
    }

    override fun undo() = moveTo(previousIndex)

    override fun redo() = moveTo(newIndex)
}
