package puzzle.widget

import app.widget.InteractiveWidget

/**
 * The editor side of the widget events, with the editor's own extra hooks.
 */
interface PuzzleListener : WidgetEventListener {
    fun onFocusChange(view: InteractiveWidget) {}

    fun onZoomTextChanged(view: InteractiveWidget) {}

    fun onTouchMove(view: InteractiveWidget) {}
}
