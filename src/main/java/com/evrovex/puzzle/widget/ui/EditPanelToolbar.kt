/*
 * Toolbar that inflates its own layout and tags the back, undo, redo and save-or-share frames with
 * EVENT constants. A click on any of them reaches onEventListener as the view and its constant,
 * while setUndoRedoEnabled toggles the undo and redo frames and their icons.
 */
package com.evrovex.puzzle.widget.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.kuxin.pintushouzhang.R

class EditPanelToolbar(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs), View.OnClickListener {

    /**
     * With attachToRoot true, inflate adds the layout under this view and returns this view
     * itself; the fields below read it, so it must be declared first.
     */
    val contentView = LayoutInflater.from(context).inflate(R.layout.widget_edit_panel_toolbar, this,true)

    private val backLayout = contentView.findViewById<FrameLayout>(R.id.flBack)!!.also {
        it.tag = EVENT_BACK
        it.setOnClickListener(this)
    }
    private val undoLayout = contentView.findViewById<FrameLayout>(R.id.flRevoke)!!.also {
        it.tag = EVENT_UNDO
        it.setOnClickListener(this)
    }
    private val undoIcon = contentView.findViewById<ImageView>(R.id.ivUndo)!!
    private val redoLayout = contentView.findViewById<FrameLayout>(R.id.flRestore)!!.also {
        it.tag = EVENT_REDO
        it.setOnClickListener(this)
    }
    private val redoIcon = contentView.findViewById<ImageView>(R.id.ivRedo)!!
    private val saveOrShareLayout = contentView.findViewById<FrameLayout>(R.id.flSaveOrShare)!!.also {
        it.tag = EVENT_SAVE_OR_SHARE
        it.setOnClickListener(this)
    }
    private val buttonText = contentView.findViewById<TextView>(R.id.tvText)!!

    var onEventListener: ((View, Int) -> Unit)? = null

   /**
    * A disabled frame no longer calls onClick, so no undo or redo event reaches the listener, and
    * its icon switches to the disabled drawable.
    */
   fun setUndoRedoEnabled(undoEnabled: Boolean, redoEnabled: Boolean) {
        undoLayout.isEnabled = undoEnabled
        undoIcon.setImageResource(if (undoEnabled) R.drawable.ic_revoke else R.drawable.ic_revoke_disable)
        redoLayout.isEnabled = redoEnabled
        redoIcon.setImageResource(if (redoEnabled) R.drawable.ic_restore else R.drawable.ic_restore_disable)
    }

    override fun onClick(v: View) {
        // Each clickable frame carries one of the Int EVENT tags set above.
        onEventListener?.invoke(v, v.tag as Int)
    }

    fun setButtonText(text: String) {
        buttonText.text = text
    }

    companion object {
        const val EVENT_BACK = 0
        const val EVENT_UNDO = 1
        const val EVENT_REDO = 2
        const val EVENT_SAVE_OR_SHARE = 3
    }
}
