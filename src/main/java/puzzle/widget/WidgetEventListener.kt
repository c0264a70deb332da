package puzzle.widget

import app.widget.InteractiveWidget
import editor.EditorDefaults

/**
 * What a widget reports to the editor that holds it. Each widget reports the same kind of event
 * through the same method.
 */
interface WidgetEventListener {
    /** A finger went down on the widget (or a gesture on it began). */
    fun onTouchStart(view: InteractiveWidget) {}

    /** A gesture that changed the widget ended. */
    fun onTouchEnd(view: InteractiveWidget) {}

    /** The widget is not editable and was dragged by (dx, dy); the editor moves its selection. */
    fun onDrag(view: InteractiveWidget, dx: Float, dy: Float) {}

    /** The drag reported through onDrag ended. */
    fun onDragEnd(view: InteractiveWidget) {}

    /** The editable widget moved itself. */
    fun onMoved(view: InteractiveWidget) {}

    /** A frame button (delete, edit, ...) was tapped. */
    fun onActionItemClick(view: InteractiveWidget, action: EditorDefaults.EditAction) {}

    /** Two cells of a canvas swapped their photos. */
    fun onImageSwap(startView: InteractiveWidget, endView: InteractiveWidget) {}

    /** A cell of a canvas was resized. */
    fun onImageResize(view: InteractiveWidget) {}

    /** A tap on a canvas hit no cell. */
    fun onBlankClick() {}

    fun onWidgetClick(view: InteractiveWidget) {}

    fun onWidgetDoubleClick(view: InteractiveWidget) {}

    fun onWidgetAttached(view: InteractiveWidget) {}
}
