/*
 * Builds the template editor screen. It finds the TemplateEditorView, sizes it to a fixed template
 * once layout has run, and builds three bottom sheets (stickers, text styling, background) whose
 * callbacks act on the editor. Toolbar buttons add up to nine photos, stickers, text or a
 * background, export, or save. Saving runs in the activity's lifecycle scope one step after
 * another: uploads first, then the work id request, then storing the JSON. Any failure is reported
 * as a toast.
 */
package com.evrovex.puzzle.ui.activity.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Size
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.fontpicker.CustomTextFragment
import app.repository.CommonRepository
import app.repository.TemplateRepository
import app.sheet.BackgroundSheetFragment
import app.util.ErrorFormatter
import app.util.ErrorLogger
import base.BaseActivity
import com.evrovex.puzzle.widget.puzzle.TemplateEditorView
import com.google.gson.GsonBuilder
import com.kuxin.pintushouzhang.R
import editor.EditorDefaults
import kotlinx.coroutines.launch
import media.PhotoPicker
import ui.sticker.StickerSheetFragment

/**
 * The template maker: photos, stickers, text and a background go onto a TemplateEditorView, whose
 * own floating bar locks, reorders and duplicates them. Export writes a PNG; save uploads the
 * template's local files and stores its JSON as a new work.
 */
class TemplateEditorActivity : BaseActivity() {
    private lateinit var templateEditor: TemplateEditorView
    private lateinit var stickerFragment: StickerSheetFragment
    private lateinit var customTextFragment: CustomTextFragment
    private lateinit var backgroundFragment: BackgroundSheetFragment
    private val commonRepository by lazy { CommonRepository() }
    private val templateRepository by lazy { TemplateRepository() }

    companion object {
        /**
         * The canvas size, in pixels, handed to setTemplateSize for every template.
         */
        private val templateSize = Size(1080, 1920)

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TemplateEditorActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_template_editor
    }

    override fun bindViews() {
        // The cast throws if R.id.templateEditor is not a TemplateEditorView.
        templateEditor = findViewCached(R.id.templateEditor) as TemplateEditorView
    }

    override fun initViews() {
        // setTemplateSize reads the parent's size, so it waits for the first layout.
        templateEditor.post { templateEditor.setTemplateSize(templateSize) }
        // Chosen stickers, and single photos picked from the sheet, go onto the editor as
        // stickers; the close callback only hides the sheet.
        stickerFragment = StickerSheetFragment.Builder()
            .enableBackground()
            .setStickerCallback { templateEditor.addSticker(it) }
            .setCloseCallback { stickerFragment.hideSheet() }
            .setAddPhotoCallback { pickOne { templateEditor.addStickerFromFile(it) } }
            .show(supportFragmentManager, R.id.llStickerFragmentContainer, findViewCached(R.id.stickerBottomSheet) as ViewGroup)
        // Most callbacks act on selectedText() and do nothing when no text is selected. Bold flips
        // the current state: isBold true becomes false, and false or no model becomes true. Line
        // height arrives as a percentage, so 150 becomes 1.5f. Letter spacing and opacity are
        // passed through toInt.
        customTextFragment = CustomTextFragment.Builder()
            .setFontCallback { templateEditor.setSelectedTextFont(it) }
            .setColorCallback { templateEditor.setSelectedTextColor(it) }
            .setLetterSpacingCallback { templateEditor.setSelectedTextSpacing(it.toInt()) }
            .setOpacityCallback { templateEditor.setSelectedTextOpacity(it.toInt()) }
            .onBoldToggle { templateEditor.setTextBold(selectedText()?.textModel?.isBold != true) }
            .onStrokeToggle { templateEditor.setTextStroke(Color.BLACK) }
            .setClearStrokeCallback { selectedText()?.hideStroke() }
            .setHeightCallback { selectedText()?.applyLineSpacing(it / 100f, true) }
            // The editor's text-edit start and stop hide and show the selected text's shadow.
            .onShadowToggle { templateEditor.stopTextEdit() }
            .onShadowOff { templateEditor.startTextEdit() }
            .onAlignmentChanged { selectedText()?.applyAlignment(it, true) }
            .onArrangementChanged { selectedText()?.applyArrangement(it, true) }
            .setResetCallback { selectedText()?.requestLayout() }
            .show(supportFragmentManager, R.id.llTextFragmentContainer, findViewCached(R.id.textBottomSheet) as ViewGroup)
        // A texture or a solid colour replaces the editor's background; only the colour field of
        // the colour pick is used.
        backgroundFragment = BackgroundSheetFragment.Builder()
            .setBackgroundCallback { templateEditor.setBackgroundTexture(it) }
            .setColorCallback { templateEditor.setBackgroundColor(it.color) }
            .build(supportFragmentManager, R.id.llBackgroundFragmentContainer, findViewCached(R.id.backgroundBottomSheet) as ViewGroup)
    }

    override fun setupListeners() {
        findViewCached(R.id.btnAddPhoto).setOnClickListener {
            // Up to nine photos per pick; a null image list adds nothing.
            PhotoPicker.pick(this, maxCount = 9, needCheckPhotoExist = false, onBack = null) { result ->
                templateEditor.addImages(result.images ?: emptyList())
            }
        }
        findViewCached(R.id.btnAddSticker).setOnClickListener { stickerFragment.updateSheetState(true) }
        findViewCached(R.id.btnAddText).setOnClickListener {
            // Blank input, including spaces only, falls back to the hint string, so a text item is
            // always added.
            val text = (findViewCached(R.id.etTemplateText) as EditText).text.toString()
            templateEditor.addText(text.ifBlank { getString(R.string.text_input_hint) })
            customTextFragment.showSheet()
        }
        findViewCached(R.id.btnAddBackground).setOnClickListener { backgroundFragment.showSheet() }
        findViewCached(R.id.btnBackgroundPhoto).setOnClickListener { pickOne { templateEditor.setBackgroundImage(it) } }
        // Export shows the written file's path as a toast.
        findViewCached(R.id.btnExport).setOnClickListener { templateEditor.exportAsPng { ErrorLogger.log(it.path) } }
        findViewCached(R.id.btnSave).setOnClickListener { save() }
    }

    /**
     * Null when no text item is selected.
     */
    private fun selectedText() = templateEditor.currentSelectedZoomTextView

    private fun pickOne(onPicked: (String) -> Unit) {
        // Only the first picked image is used; if there is none, onPicked is not called.
        PhotoPicker.pick(this, maxCount = 1, needCheckPhotoExist = false, onBack = null) { result ->
            result.images?.firstOrNull()?.let { onPicked(it.path) }
        }
    }

    /**
     * Each local file of the template is uploaded to its signed URL and the model then points at
     * the remote copy; the template JSON is stored under a new work id. getTemplateData hands out
     * copies of the models, so the screen keeps its local files.
     */
    private fun save() {
        // The snapshot is taken on the click, before the coroutine starts, so edits made during
        // the upload do not reach what is saved.
        val template = templateEditor.getTemplateData()
        lifecycleScope.launch {
            try {
                // Uploads run one at a time. Models with no uploadResource are skipped, and any
                // failed upload ends the whole save before a work id is requested or JSON is
                // stored.
                for (model in template.data) {
                    val file = model.uploadResource ?: continue
                    val sign = commonRepository.getSignature(file.name).data
                    // The upload must carry the content type and host that the signature reply
                    // gives for this file.
                    val headers = mapOf("Content-Type" to sign.headers.contentType, "Host" to sign.headers.host)
                    commonRepository.uploadFile(sign.uploadUrl, headers, file)
                    // The model switches to the remote URL only after its upload returns without
                    // error.
                    model.setRemoteResUrl(sign.imgUrl)
                }
                val workId = templateRepository.getWorkUUID(EditorDefaults.Session.INSTANCE.sessionId)
                val content = GsonBuilder().disableHtmlEscaping().create().toJson(template)
                templateRepository.save(mapOf("workId" to workId, "content" to content))
                ErrorLogger.log(getString(R.string.template_saved))
            } catch (e: Exception) {
                // ErrorFormatter adds the exception's message after a colon when it is not blank,
                // for example "save failed: timeout"; otherwise only the failure string is shown.
                ErrorLogger.log(ErrorFormatter.format(e, getString(R.string.template_save_failed)))
            }
        }
    }
}
