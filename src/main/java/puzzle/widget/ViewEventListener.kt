package puzzle.widget

import app.widget.InteractiveWidget

/**
 * What the editor reports to the screen that shows it.
 */
interface ViewEventListener {
    fun onHistoryChanged(canUndo: Boolean, canRedo: Boolean) {}

    fun onWidgetSelected(view: InteractiveWidget) {}

    fun onWidgetReleased(widget: InteractiveWidget?) {}

    fun updateSelectionUi(view: InteractiveWidget) {}

    fun onWidgetDoubleTapped(view: InteractiveWidget) {}

    fun onWidgetMoved(widget: InteractiveWidget) {}

    fun onWidgetLongPressed(view: InteractiveWidget) {}
}
