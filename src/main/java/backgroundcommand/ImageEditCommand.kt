/*
 * Keeps up to three before-and-after pairs: a photo view with its model, a background view with
 * its model, and any view with a size. undo or redo replays one side of each pair.
 */
package backgroundcommand

import android.util.Size
import android.view.View
import app.widget.BaseEditorView
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel
import com.evrovex.puzzle.model.editor.ImageWidgetModel
import command.EditCommand
import puzzle.widget.BackgroundView
import puzzle.widget.PuzzleImageView

/**
 * A change of the background, of the edited photo or of the editor's size: undo restores the
 * states set with the setPrevious* calls, redo those set with the others. Parts never set stay as
 * they are.
 */
class ImageEditCommand(private val editorView: BaseEditorView) : EditCommand {
    /**
     * Each pair keeps the view together with its state, so replaying reaches the same view the
     * state was taken from.
     */
    private var previousImage: Pair<PuzzleImageView, ImageWidgetModel>? = null
    private var image: Pair<PuzzleImageView, ImageWidgetModel>? = null
    private var previousBackground: Pair<BackgroundView, BackgroundWidgetModel>? = null
    private var background: Pair<BackgroundView, BackgroundWidgetModel>? = null
    private var previousSize: Pair<View, Size>? = null
    private var size: Pair<View, Size>? = null

    fun setPreviousImage(view: PuzzleImageView, model: ImageWidgetModel) {
        previousImage = Pair(view, model)
    }

    fun setImage(view: PuzzleImageView, model: ImageWidgetModel) {
        image = Pair(view, model)
    }

    fun setPreviousBackground(view: BackgroundView, model: BackgroundWidgetModel) {
        previousBackground = Pair(view, model)
    }

    fun setBackground(view: BackgroundView, model: BackgroundWidgetModel) {
        background = Pair(view, model)
    }

    fun setPreviousSize(view: View, size: Size) {
        previousSize = Pair(view, size)
    }

    fun setSize(view: View, size: Size) {
        this.size = Pair(view, size)
    }

    /**
     * Applies the size first, then the background, then the image, and skips any part that is
     * null. A command given only setPreviousSize and setSize therefore changes nothing but that
     * view's size.
     */
    private fun apply(
        image: Pair<PuzzleImageView, ImageWidgetModel>?,
        background: Pair<BackgroundView, BackgroundWidgetModel>?,
        size: Pair<View, Size>?
    ) {
        size?.let { (view, size) ->
            view.layoutParams = view.layoutParams.apply {
                width = size.width
                height = size.height
            }
        }
        background?.let { (view, model) -> view.bind(model) }
        image?.let { (view, model) -> view.attachTo(editorView, model, true) }
    }

    override fun undo() = apply(previousImage, previousBackground, previousSize)

    override fun redo() = apply(image, background, size)
}
