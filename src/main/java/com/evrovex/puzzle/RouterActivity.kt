/*
 * Reads a function type from the launching intent and routes to one of five photo flows. Each flow
 * opens PhotoPicker, collects the chosen image paths and passes them to a matching
 * PuzzleEditorActivity launcher, then finishes. start() packs the function type, maximum photo
 * count and an arguments string into extras, and each flow reads them back with defaults of 1 and
 * an empty string. The template flow first fetches a template through ResRepository inside a
 * coroutine. It uses the main-thread handler and the downloading and downloadStartTime fields so a
 * loading dialog appears only when the fetch is slow.
 */
package com.evrovex.puzzle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.kuxin.pintushouzhang.R
import com.evrovex.App
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity
import app.util.ErrorFormatter
import app.util.ErrorLogger
import dialog.LoadingDialog
import editor.EditorDefaults
import kotlinx.coroutines.launch
import app.media.DialogUtil
import app.media.FeatureFlags
import app.media.ImageSizeReader
import media.PhotoPicker
import media.TemplateUtil
import org.json.JSONObject
import app.repository.ResRepository
import java.io.File
import java.util.ArrayList

/**
 * Trampoline screen that owns no editing itself; every successful path ends by launching the
 * editor and finishing.
 */
class RouterActivity : BaseActivity() {
    /**
     * Assigned only by the delayed showLoading runnable, so it stays null when the template
     * arrives within 300 ms.
     */
    private var progressDialog: LoadingDialog? = null
    private var funcType: Int = 0
    /**
     * Fallback for KEY_MAX_PHOTO_COUNT when the caller supplied no count.
     */
    private val defaultMaxCount = 1
    /**
     * Created in onCreate before dispatching, because startTemplatePuzzle posts runnables on it
     * right away.
     */
    private lateinit var handler: Handler
    /**
     * Becomes true only once the loading dialog has actually been shown, not when the download
     * begins.
     */
    private var downloading = false
    /**
     * Time the dialog appeared, so the minimum display time is measured from its appearance.
     */
    private var downloadStartTime = 0L

    /**
     * Lazily built, so only the template flow creates a repository.
     */
    private val model by lazy { ResRepository() }

    companion object {
        private const val KEY_FUNC_TYPE = "KEY_FUNC_TYPE"
        private const val KEY_MAX_PHOTO_COUNT = "KEY_MAX_PHOTO_COUNT"
        private const val KEY_ARGUMENTS = "KEY_ARGUMENTS"

        /**
         * arguments is either parsed as JSON by the sticker flow or handed to TemplateUtil.idOf by
         * the template flow.
         */
        fun start(context: Context, funcType: Int, maxCount: Int, arguments: String) {
            context.startActivity(Intent(context, RouterActivity::class.java).apply {
                putExtra(KEY_FUNC_TYPE, funcType)
                putExtra(KEY_MAX_PHOTO_COUNT, maxCount)
                putExtra(KEY_ARGUMENTS, arguments)
            })
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_router
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handler = Handler(Looper.getMainLooper())

        // Without the extra, funcType keeps its initial 0.
        funcType = intent.getIntExtra(KEY_FUNC_TYPE, funcType)
        val toolIds = EditorDefaults.ToolIds.Companion
        // A value matching none of the five tool ids starts no flow and leaves this activity open.
        when (funcType) {
            toolIds.templateTool -> startTemplatePuzzle()
            toolIds.photoEditTool -> pickPhotosForSticker()
            toolIds.layoutPuzzleTool -> pickPhotosForPuzzle()
            toolIds.longStitchTool -> pickPhotosForCollage()
            toolIds.movieLinesTool -> pickPhotosForSameSize()
        }
    }

    // All photos must share the width and height of the first one
    private fun hasSameSizePhotos(paths: ArrayList<String>): Boolean {
        // Reference dimensions, null until the first path has been read.
        var size: Size? = null
        for (path in paths) {
            val current = ImageSizeReader.read(File(path))
            // The first image sets the reference and each later one must match it exactly. For
            // example, 1080x1920, 1080x1920 and 1080x1350 return false at the third. An empty list
            // returns true.
            if (size == null || current.width == size.width && current.height == size.height) {
                size = current
                continue
            }
            return false
        }
        return true
    }

    private fun pickPhotosForPuzzle() {
        val maxCount = intent.getIntExtra(KEY_MAX_PHOTO_COUNT, defaultMaxCount)
        // A missing extra becomes an empty string, so later code never sees null.
        val arguments = intent.getStringExtra(KEY_ARGUMENTS)?.toString() ?: ""
        PhotoPicker.pick(this, maxCount = maxCount, needCheckPhotoExist = false,
            onBack = {
                finish()
            },
            onSuccess = { result ->
                val allImages = result.images
                if (allImages.isNullOrEmpty()) {
                    // With no images, the callback logs the message and returns without calling
                    // finish(), so this activity stays open.
                    val message = getString(R.string.please_select_at_least_one_photo)
                    ErrorLogger.log(message)
                    return@pick
                }
                val goParams = ArrayList<String>()
                for (image in allImages) {
                    // Only file paths are forwarded to the editor, in picker order.
                    goParams.add(image.path)
                }
                PuzzleEditorActivity.LAUNCHER.openLayoutPuzzle(this, goParams, maxCount, arguments)
                finish()
            })
    }

    private fun pickPhotosForCollage() {
        val maxCount = intent.getIntExtra(KEY_MAX_PHOTO_COUNT, defaultMaxCount)
        val arguments = intent.getStringExtra(KEY_ARGUMENTS)?.toString() ?: ""
        // Uses the positional parameter form with 2 as the second argument, unlike the
        // named-argument calls in the layout and sticker flows.
        PhotoPicker.pick(this, 2, maxCount, false,
            onBack = {
                finish()
            },
            onSuccess = { result ->
                val allImages = result.images
                if (allImages.isNullOrEmpty()) {
                    val message = getString(R.string.please_select_at_least_one_photo)
                    ErrorLogger.log(message)
                    return@pick
                }
                val goParams = ArrayList<String>()
                for (image in allImages) {
                    goParams.add(image.path)
                }
                PuzzleEditorActivity.LAUNCHER.openLongPhotoStitch(this, goParams, maxCount, arguments)
                finish()
            })
    }

    /**
     * Movie-lines stitching needs equally sized photos. Otherwise the user is asked whether to use
     * long stitching instead.
     */
    private fun pickPhotosForSameSize() {
        val maxCount = intent.getIntExtra(KEY_MAX_PHOTO_COUNT, defaultMaxCount)
        val arguments = intent.getStringExtra(KEY_ARGUMENTS)?.toString() ?: ""
        PhotoPicker.pick(this, 2, maxCount, false,
            onBack = {
                finish()
            },
            onSuccess = { result ->
                val allImages = result.images
                if (allImages.isNullOrEmpty()) {
                    val message = getString(R.string.please_select_at_least_one_photo)
                    ErrorLogger.log(message)
                    return@pick
                }
                val goParams = ArrayList<String>()
                for (image in allImages) {
                    goParams.add(image.path)
                }
                if (hasSameSizePhotos(goParams)) {
                    PuzzleEditorActivity.LAUNCHER.openMovieLinesStitch(this, goParams, maxCount, arguments)
                } else {
                    // The dialog is attached to the activity App reports as current, not
                    // necessarily this one.
                    val currActivity = App.instance.getActivityRef()
                    val message = getString(R.string.movie_lines_photos_size_not_same_tip)
                    // finish() runs right after the dialog is shown, without waiting for the
                    // user's choice.
                    DialogUtil.showConfirmDialog(currActivity!!,  message,
                        onConfirm = {
                            PuzzleEditorActivity.LAUNCHER.openLongPhotoStitch(this, goParams, maxCount, arguments)
                            it.dismiss()
                        },
                        onCancel = {
                            it.dismiss()
                        })
                }
                finish()
            })
    }

    private fun pickPhotosForSticker() {
        val maxCount = intent.getIntExtra(KEY_MAX_PHOTO_COUNT, defaultMaxCount)
        val arguments = intent.getStringExtra(KEY_ARGUMENTS)?.toString() ?: ""
        PhotoPicker.pick(this, maxCount = maxCount, needCheckPhotoExist = false,
            onBack = {
                finish()
            },
            onSuccess = { result ->
                val allImages = result.images
                if (allImages.isNullOrEmpty()) {
                    val message = getString(R.string.please_select_at_least_one_photo)
                    ErrorLogger.log(message)
                    return@pick
                }
                val goParams = ArrayList<String>()
                for (image in allImages) {
                    goParams.add(image.path)
                }
                if (arguments.isBlank()) {
                    // Blank arguments open a plain edit with mode 0 and an empty id. Only the
                    // first selected path is used.
                    PuzzleEditorActivity.LAUNCHER.openPhotoEdit(this, goParams.first(), 0, "", maxCount, arguments)
                } else {
                    try {
                        // The raw string's prefix picks the mode: stickerData gives mode 1 with
                        // brandId, and filterData gives mode 2 with filterId. Any other non-blank
                        // string opens no editor.
                        if (arguments.startsWith("{\"stickerData\"")) {
                            // getJSONObject and getString throw when a key is missing, which lands
                            // in the catch below.
                            val imgId = JSONObject(arguments)
                                .getJSONObject("stickerData")
                                .getString("brandId")
                            PuzzleEditorActivity.LAUNCHER.openPhotoEdit(this, goParams.first(), 1, imgId, maxCount, arguments)
                        } else if (arguments.startsWith("{\"filterData\"")) {
                            val imgId = JSONObject(arguments)
                                .getJSONObject("filterData")
                                .getString("filterId")
                            PuzzleEditorActivity.LAUNCHER.openPhotoEdit(this, goParams.first(), 2, imgId, maxCount, arguments)
                        }
                    } catch (e: Exception) {
                        // Parse errors are printed and shown to the user; the code falls through
                        // to finish() without starting the editor.
                        e.printStackTrace()
                        ErrorLogger.log(getString(R.string.error_message, e.message ?: ""))
                    }
                }
                finish()
            })
    }

    private fun startTemplatePuzzle() {
        // When the flag is off, nothing is launched and this activity is left open.
        if (!FeatureFlags.isEnabled) return

        // lifecycleScope ties the suspending download to this activity's lifecycle.
        lifecycleScope.launch {
            val showLoading = Runnable {
                progressDialog = DialogUtil.showLoadingDialog(
                    this@RouterActivity,
                    getString(R.string.template_downloading)
                )
                downloadStartTime = System.currentTimeMillis()
                downloading = true
            }
            val dismissLoading = Runnable {
                progressDialog?.dismiss()
                downloading = false
            }

            try {
                // Delays the dialog by 300 ms so fast fetches never flash it on screen.
                handler.postDelayed(showLoading, 300L)

                val arguments = intent.getStringExtra(KEY_ARGUMENTS)?.toString() ?: ""
                val templateId = TemplateUtil.idOf(arguments)
                // Suspends until the template is fetched and downloaded, and any thrown exception
                // goes to the catch block.
                val templateModel = model.getTemplateThenDownload(templateId)
                // The picker's limit comes from the template itself, not from KEY_MAX_PHOTO_COUNT.
                val maxCount = TemplateUtil.maxCountOf(templateModel)

                // 模板就绪后，确保 Loading 至少显示 500ms 再关闭
                if (downloading) {
                    // Suppose the dialog appeared at 300 ms and the template is ready at 450 ms.
                    // Then elapsed is 150, and dismissLoading is posted 350 ms later, giving 500
                    // ms on screen.
                    val elapsed = System.currentTimeMillis() - downloadStartTime
                    if (elapsed >= 500L) {
                        progressDialog?.dismiss()
                        downloading = false
                    } else {
                        handler.postDelayed(dismissLoading, 500L - elapsed)
                    }
                } else {
                    // 未开始显示，取消延迟显示
                    handler.removeCallbacks(showLoading)
                }

                // The picker opens immediately after the loading handling, even when
                // dismissLoading is still pending on the handler.
                PhotoPicker.pick(
                    this@RouterActivity,
                    maxCount = maxCount,
                    needCheckPhotoExist = false,
                    onBack = {
                        finish()
                    },
                    onSuccess = { result ->
                        val photos = result.images
                        if (photos.isNullOrEmpty()) {
                            // As in the other flows, an empty result returns without finishing.
                            val message = getString(R.string.please_select_at_least_one_photo)
                            ErrorLogger.log(message)
                            return@pick
                        }
                        val goParams = ArrayList<String>()
                        for (photo in photos) {
                            goParams.add(photo.path)
                        }
                        PuzzleEditorActivity.LAUNCHER.openTemplatePuzzle(
                            this@RouterActivity, goParams, templateId, maxCount, arguments
                        )
                        finish()
                    }
                )
            } catch (e: Exception) {
                // Falls back to a generic download-failed string when the exception carries no
                // message.
                val errMsg = e.message ?: getString(R.string.template_download_failed)
                ErrorLogger.log(ErrorFormatter.format(e, errMsg))
                // Dismisses an already shown dialog; progressDialog is null if the failure came
                // before 300 ms.
                progressDialog?.dismiss()
                // Removing both pending runnables stops a dialog from appearing or being dismissed
                // after this activity has finished.
                handler.removeCallbacks(showLoading)
                handler.removeCallbacks(dismissLoading)
                finish()
            }
        }
    }
}
