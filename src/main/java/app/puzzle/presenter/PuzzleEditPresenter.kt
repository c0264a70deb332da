/*
 * Loads a puzzle template and saves the puzzle editor's contents as a JPEG, reporting progress and
 * results to the attached view. State is shared through the activity-scoped EditorTabsViewModel:
 * loadTemplate fills template, performSave reads template and layoutMode, and each successful save
 * stores the editor data in title, which hasUnsavedChanges compares against. Saving in template
 * mode needs a loaded template first.
 */
package app.puzzle.presenter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.Size
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.ui.base.ViewRef
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView
import editor.EditorDefaults as EditorConstants
import kotlinx.coroutines.launch
import media.MediaUtils
import mvp.PuzzleEditView
import app.repository.ResRepository
import app.util.ErrorFormatter
import util.ImageSaver
import app.editor.tabs.EditorTabsViewModel

class PuzzleEditPresenter(private val activity: PuzzleEditorActivity) :
    ViewRef<PuzzleEditView>() {
    private val model by lazy {
        ResRepository()
    }

    /**
     * Obtained from the activity's ViewModelProvider, so anything using the same activity and
     * class gets this same instance.
     */
    private val viewModel: EditorTabsViewModel = ViewModelProvider(activity).get(
        EditorTabsViewModel::class.java)


    fun loadTemplate(templateId: String) {
        activity.lifecycleScope.launch {
            try {
                // Success and failure both end with onFinish, so the warning shown here is always
                // followed by a finish call. A null template makes the !! below throw, and the
                // catch reports that as a download failure.
                this@PuzzleEditPresenter.view?.onWarning(activity.getString(R.string.template_downloading))
                viewModel.template = model.getTemplateThenDownload(templateId)
                view?.onTemplateChanged(viewModel.template!!)
                view?.onFinish()
            } catch (e: Exception) {
                view?.onMessage(ErrorFormatter.format(e,
                    activity.getString(R.string.template_download_failed)))
                view?.onFinish()
            }
        }
    }
    fun hasUnsavedChanges(puzzleEditor: PuzzleEditorView): Boolean {
        // Returns true when the editor's current data differs from the data stored at the last
        // successful save.
        return puzzleEditor.getEditorData() != viewModel.title
    }

    fun getViewModel(): EditorTabsViewModel {
        return viewModel
    }

    fun startSave(editorView: PuzzleEditorView){
        editorView.clearSelection()
        view?.onWarning(activity.getString(R.string.save_image_loading))
        // The save runs 200 ms later on the view's queue, after the selection has been cleared and
        // the warning shown.
        editorView.postDelayed({
            performSave(editorView)}
        ,200)
    }

    // Renders the editor at a size chosen by the layout mode and saves it to the gallery
    private fun performSave(editorView: PuzzleEditorView) {
        var bitmap: Bitmap? = null
        // Template mode renders at the template's own pixel size and throws if no template is
        // loaded.
        if (viewModel.layoutMode == EditorConstants.ToolIds.templateTool) {
            bitmap = createSnapshot(editorView,
                Size(viewModel.template!!.size.width, viewModel.template!!.size.height))
        } else if ((viewModel.layoutMode == EditorConstants.ToolIds.layoutPuzzleTool)) {
            // The output keeps the view's aspect ratio. For example, a 540x960 view gives a ratio
            // of 0.5625, so a width of 1080 yields a height of 1920.
            val ratio = 1.0f *editorView.width /editorView.height
            val width = 1080
            val height = (width /ratio).toInt()
            bitmap = createSnapshot(editorView,Size(width,height))
        } else if ((viewModel.layoutMode == EditorConstants.ToolIds.photoEditTool)) {
            val ratio = 1.0f *editorView.width /editorView.height
            val width = 1080
            val height = (width /ratio).toInt()
            bitmap = createSnapshot(editorView,Size(width,height))
        } else if ((viewModel.layoutMode == EditorConstants.ToolIds.longStitchTool)) {
            val ratio = 1.0f *editorView.width /editorView.height
            // With the same 540x960 view, a width of 1232 gives 1232 / 0.5625 = 2190.2, truncated
            // to 2190.
            val width = 1232
            val height = (width /ratio).toInt()
            bitmap = createSnapshot(editorView,Size(width,height))
        } else if ((viewModel.layoutMode == EditorConstants.ToolIds.movieLinesTool)) {
            val ratio = 1.0f *editorView.width /editorView.height
            val width = 1232
            val height = (width /ratio).toInt()
            bitmap = createSnapshot(editorView,Size(width,height))
        }
        // Any other layout mode leaves bitmap null, so nothing is saved, but onFinish still runs.
        if (bitmap != null) {
            val uri: Uri = ImageSaver.saveBitmap(
                bitmap,
                activity,
                "${System.currentTimeMillis()}.jpeg",
                activity.getString(R.string.app_name),
                100
            )
            val uriReal = MediaUtils.getRealPath(activity, uri)
            // The title is only updated after a save, which resets hasUnsavedChanges.
            viewModel.title = editorView.getEditorData()
            view?.onImageSaved(uriReal)
        }
        view?.onFinish()
    }

    fun createSnapshot(view: PuzzleEditorView, size: Size): Bitmap {
        val canvas = Canvas()
        // RGB_565 has no alpha channel, so transparent areas of the view lose their transparency
        // in the bitmap.
        val bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.RGB_565)
        canvas.setBitmap(bitmap)
        // The x and y axes are scaled separately, so a target size whose aspect ratio differs from
        // the view's (as in template mode) stretches the drawing.
        canvas.scale(size.getWidth().toFloat() / view.width.toFloat(),
            size.getHeight().toFloat() / view.height.toFloat())
        view.draw(canvas)
        return bitmap
    }

}
