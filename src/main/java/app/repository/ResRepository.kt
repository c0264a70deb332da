/*
 * Fetches editor resources (backgrounds, filters, fonts, stickers, layouts and templates) from a
 * remote API, and turns template JSON into widget models whose assets are cached as local files.
 * Most request methods put their fields in a HashMap and send it as a JSON body through JsonBody.
 * They then return the payload, or throw when the reply's busCode is not "0". A template goes
 * through getTemplateData, then parseTemplate, then downloadRes for each widget, and
 * getTemplateThenDownload runs that whole sequence. The only shared state is the lazily created
 * API client.
 */
package app.repository

import android.util.Size
import com.evrovex.App
import app.download.DownloadHelper
import app.media.ContentCodec
import app.media.ResourceFiles
import app.media.JsonBody
import app.media.ZipHelper
import com.evrovex.puzzle.helper.net.dto.BackgroundDownloadInfoDto
import com.evrovex.puzzle.helper.net.dto.BackgroundListDto
import com.evrovex.puzzle.helper.net.dto.FilterInfoDto
import com.evrovex.puzzle.helper.net.dto.FontDownloadInfo
import com.evrovex.puzzle.helper.net.dto.LayoutListDto
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto
import com.evrovex.puzzle.helper.net.dto.StickerListDto
import com.evrovex.puzzle.helper.net.dto.TemplateDataDto
import com.evrovex.puzzle.helper.net.dto.TemplateListDto
import com.evrovex.puzzle.model.ColorModel
import com.evrovex.puzzle.model.Filter
import com.evrovex.puzzle.model.FilterTag
import com.evrovex.puzzle.model.Font
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel
import com.evrovex.puzzle.model.editor.ImageWidgetModel
import com.evrovex.puzzle.model.editor.PhotoFrameWidgetModel
import com.evrovex.puzzle.model.editor.StickerWidgetModel
import com.evrovex.puzzle.model.editor.TemplateModel
import com.evrovex.puzzle.model.editor.TextWidgetModel
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel
import net.api.ApiClient
import org.json.JSONException
import org.json.JSONObject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class ResRepository {
    /**
     * Built on first use and reused by every network method; Kotlin's default lazy is
     * synchronized, so concurrent first calls still get one instance.
     */
    private val resApi by lazy {
        ApiClient.getPuzzleApi()
    }

    /**
     * Expects a JSON object with a "data" array and a "size" object. The org.json getters throw
     * JSONException on a missing key or a wrong type, so any missing required field aborts the
     * whole parse. The only exception is the text styling block below. Widgets keep the order of
     * the array; zIndex is stored but the list is not sorted by it.
     */
    fun parseTemplate(templateId: String, content: String): TemplateModel {
        val `object` = JSONObject(content)
        val widgets = `object`.getJSONArray("data")
        val size = `object`.getJSONObject("size")
        val w = size.getInt("width")
        val h = size.getInt("height")
        val dataList = ArrayList<WidgetBaseModel>()
        for (i in 0 until widgets.length()) {
            val widget = widgets.getJSONObject(i)
            val type = widget.getString("type")
            // The type string picks the model, and any type not listed below falls through to the
            // sticker branch. That includes a misspelled one, which must then carry stickerId,
            // image and disColor.
            val widgetBaseModel = when (type) {
                "background" -> {
                    BackgroundWidgetModel().apply {
                        bgId = widget.getString("bgId") ?: ""
                        color = widget.getString("color") ?: ""
                        image = widget.getString("image") ?: ""
                        repeat = widget.getBoolean("repeat")
                    }
                }
                "photoFrame" -> {
                    PhotoFrameWidgetModel().apply {
                        filterId = widget.getString("filterId") ?: ""
                        filter = widget.getString("filter")
                        filterIntensity = widget.getDouble("filterIntensity").toFloat()
                        val widgetRatioW = widget.getDouble("widthRatio").toFloat()
                        val widgetRatioH = widget.getDouble("heightRatio").toFloat()
                        // Pixel size comes from the canvas size. For example, w=1080, h=1920,
                        // widthRatio 0.5 and heightRatio 0.25 give 540×480, and toInt drops any
                        // fraction.
                        overrideSize = Size((w * widgetRatioW).toInt(), (h * widgetRatioH).toInt())
                    }
                }
                "text" -> {
                    TextWidgetModel().apply {
                        fontId = widget.getString("fontId") ?: ""
                        font = widget.getString("font") ?: ""
                        text = widget.getString("text") ?: ""
                        color = widget.getString("color") ?: ""
                        letterSpacing = widget.getDouble("letterSpacing").toFloat()
                        lineSpacingMultiplier = widget.getDouble("lineSpacingMultiplier").toFloat()
                        textSizeRatio = widget.getDouble("textSizeRatio").toFloat()
                        alignment = widget.getInt("alignment")
                        arrangement = widget.getInt("arrangement")
                        // These styling keys are optional. At the first missing key the catch logs
                        // it, fields already read stay set, and every later field keeps the
                        // model's default. For example, a missing shadowColor leaves isBold and
                        // both flags set, but the shadow ratios, radius and stroke fields stay at
                        // their defaults.
                        try {
                            isBold = widget.getBoolean("isBold")
                            isShowTextShadow = widget.getBoolean("isShowTextShadow")
                            isShowTextStroke = widget.getBoolean("isShowTextStroke")
                            shadowColor = widget.getString("shadowColor")
                            shadowDxRatio = widget.getDouble("shadowDxRatio").toFloat()
                            shadowDyRatio = widget.getDouble("shadowDyRatio").toFloat()
                            shadowRadius = widget.getDouble("shadowRadius").toFloat()
                            strokeWidthRatio = widget.getDouble("strokeWidthRatio").toFloat()
                            textStrokeColor = widget.getString("textStrokeColor")
                        } catch (jsonException: JSONException) {
                            jsonException.printStackTrace()
                        }
                    }
                }
                "image" -> {
                    ImageWidgetModel().apply {
                        image = widget.getString("image") ?: ""
                        filterId = widget.getString("filterId") ?: ""
                        this.filter = widget.getString("filter") ?: ""
                        filterIntensity = widget.getDouble("filterIntensity").toFloat()
                    }
                }
                else -> {
                    StickerWidgetModel().apply {
                        stickerId = widget.getString("stickerId")
                        image = widget.getString("image")
                        disColor = widget.getInt("disColor")
                    }
                }
            }
            // This shared geometry is read for every widget after its type-specific fields, and
            // all of it is required. For photo frames, widthRatio and heightRatio are read a
            // second time here.
            widgetBaseModel.type = type
            widgetBaseModel.zIndex = widget.getInt("zIndex")
            widgetBaseModel.centerXRatio = widget.getDouble("centerXRatio").toFloat()
            widgetBaseModel.centerYRatio = widget.getDouble("centerYRatio").toFloat()
            widgetBaseModel.widthRatio = widget.getDouble("widthRatio").toFloat()
            widgetBaseModel.heightRatio = widget.getDouble("heightRatio").toFloat()
            widgetBaseModel.alpha = widget.getDouble("alpha").toFloat()
            widgetBaseModel.degree = widget.getDouble("degree").toFloat()
            widgetBaseModel.isFlipped = widget.getBoolean("isFlipped")
            widgetBaseModel.isInteractive = widget.getBoolean("isInteractive")
            dataList.add(widgetBaseModel)
        }
        // This Size is the model's own type, not the android.util.Size used for overrideSize.
        return TemplateModel(templateId, com.evrovex.puzzle.model.editor.Size(w, h), dataList)
    }

    /**
     * For each widget kind, resolves a cache file through ResourceFiles, downloads only when that
     * file does not exist yet, then records the local path on the model. A null file skips that
     * asset without any error. Exceptions from DownloadHelper or ZipHelper propagate to the
     * caller.
     */
    suspend fun downloadRes(widgetBaseModel: WidgetBaseModel) {
        val context = App.instance
        when (widgetBaseModel) {
            is StickerWidgetModel -> {
                val file = ResourceFiles.INSTANCE.getStickerFile(context, widgetBaseModel)
                if (file != null) {
                    if (!file.exists()) {
                        DownloadHelper.downloadSuspend(widgetBaseModel.image, file)
                    }
                    widgetBaseModel.localImage = file.path
                }
            }
            is BackgroundWidgetModel -> {
                val file = ResourceFiles.INSTANCE.getBackgroundFile(context, widgetBaseModel)
                if (file != null) {
                    if (!file.exists()) {
                        DownloadHelper.downloadSuspend(widgetBaseModel.image, file)
                    }
                    widgetBaseModel.localImage = file.path
                }
            }
            is ImageWidgetModel -> {
                val file = ResourceFiles.INSTANCE.getImageFile(context, widgetBaseModel)
                if (file != null) {
                    if (!file.exists()) {
                        DownloadHelper.downloadSuspend(widgetBaseModel.image, file)
                    }
                    // For image widgets the remote address in image is replaced by the local path.
                    // Stickers and backgrounds instead keep the address and set localImage.
                    widgetBaseModel.image = file.path
                }

                // The filter is handled separately from the image, so a null image file does not
                // prevent the filter from being downloaded.
                val filterFile = ResourceFiles.INSTANCE.getFilterFile(context, widgetBaseModel.filterId, widgetBaseModel.filter)
                if (filterFile != null){
                    if (!filterFile.exists()) {
                        DownloadHelper.downloadSuspend(widgetBaseModel.filter, filterFile)
                    }
                    widgetBaseModel.localFilterPath = filterFile.path
                }
            }
            is PhotoFrameWidgetModel -> {
                val filterFile = ResourceFiles.INSTANCE.getFilterFile(context, widgetBaseModel.filterId, widgetBaseModel.filter)
                if (filterFile != null) {
                    if (!filterFile.exists()) {
                        DownloadHelper.downloadSuspend(widgetBaseModel.filter, filterFile)
                    }
                    widgetBaseModel.localFilterPath = filterFile.path
                }
            }
            is TextWidgetModel -> {
                // Fonts arrive as a zip. getFontZipFile gives the download target and getFontFile
                // the unzip destination. Only whether the destination exists decides if anything
                // is fetched; the zip itself is not checked.
                val file = ResourceFiles.INSTANCE.getFontZipFile(context, widgetBaseModel.fontId, widgetBaseModel.font)
                if (file != null) {
                    val destDirFile = ResourceFiles.INSTANCE.getFontFile(App.instance, widgetBaseModel.fontId, widgetBaseModel.font)
                    if (destDirFile != null) {
                        // Only download and unzip when the unzipped font is not there yet
                        if (!destDirFile.exists()) {
                            DownloadHelper.downloadSuspend(widgetBaseModel.font, file)
                            ZipHelper.unzip(file, destDirFile)
                            widgetBaseModel.localFont = destDirFile.path
                            // The zip is removed only after a successful unzip. If the download or
                            // unzip throws, localFont stays unset and this delete is never
                            // reached.
                            file.delete()
                        } else {
                            widgetBaseModel.localFont = destDirFile.path
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the pattern shared by the checked requests: busCode "0" means success, and any other
     * code throws an Exception carrying the server's busMsg. data!! throws NullPointerException
     * when a successful reply has no data.
     */
    suspend fun getBackgroundDownloadInfo(bgId: String): BackgroundDownloadInfoDto.Info {
        val map = HashMap<String, Any>()
        map["bgId"] = bgId
        val body = JsonBody.toRequestBody(map)
        val dto = resApi.getBackgroundDownloadInfo(body)
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.data!!
        }
    }

    /**
     * With the defaults, everything is requested as one page, since pageSize is Int.MAX_VALUE.
     */
    suspend fun getBackgroundList(
        page: Int = 1,
        pageSize: Int = Int.MAX_VALUE,
    ): List<BackgroundListDto.Background> {
        val map = HashMap<String, Any>()
        map["page"] = page
        map["pageSize"] = pageSize
        val body = JsonBody.toRequestBody(map)
        val dto = resApi.getBackgroundList(body)
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.list
        }
    }

    fun getColorList(): List<ColorModel> {
        // Splitting on single spaces means the string must keep exactly one space between codes,
        // or empty entries appear.
        val list = "#FFFFFF #D5D5DE #B5B5BF #909099 #47474C #000000 #FEFCF5 #FFEC96 #F2D12C #FFB80E #E68E15 #AA6E08 #F7EDEC #F8DBD7 #EEA39D #DD7D75 #E02C20 #B94040 #C6EAEE #97DBE2 #66C3CC #4EA5AD #108A96 #0C6A73 #ECF2D2 #DBE3BC #B6CB61 #A2B750 #8D995C #385924 #D0DDF8 #9AB6F2 #789DEC #316DEE #104BC9 #254A9E #FCD4E7 #EFC4D9 #EB98C0 #F27DB6 #D4498D #8B0E4A #F6D8FF #E7CEEF #E0ADF1 #C780F4 #A058CF #5F1C8B".split(" ").map { ColorModel(it) }
        // Each hex entry becomes one ColorModel in the order written. The list is rebuilt on every
        // call.
        return list
    }

    suspend fun getFilterDownloadInfo(filterId: String): FilterInfoDto.FilterInfo {
        val stringObjectHashMap = HashMap<String, Any>().also {
            it["filterId"] = filterId
        }
        val dto = resApi.getFilterDownloadInfo(JsonBody.toRequestBody(stringObjectHashMap))
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.data!!
        }
    }

    /**
     * Each filter DTO is mapped to a Filter model. Each result is stamped with the tagId it was
     * requested with, not a value from the reply.
     */
    suspend fun getFilterList(tagId: String, page: Int = 1, pageSize: Int = Int.MAX_VALUE): List<Filter> {
        val stringObjectHashMap = HashMap<String, Any>().apply {
            this["tagId"] = tagId
            this["page"] = page
            this["pageSize"] = pageSize
        }
        val dto = resApi.getFilterList(JsonBody.toRequestBody(stringObjectHashMap))
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.list.map { filter ->
                Filter().apply{
                    this.id = filter.filterId
                    this.name = filter.filterName
                    this.labelColor = filter.labelColor
                    this.cover = filter.thumbImg
                    this.tagId = tagId
                }
            }
        }
    }

    /**
     * resType is fixed to "filter", so only filter tags are requested.
     */
    suspend fun getFilterTagList(): List<FilterTag> {
        val stringObjectHashMap = HashMap<String, Any>().also {
            it["resType"] = "filter"
        }
        val dto = resApi.getFilterTagList(JsonBody.toRequestBody(stringObjectHashMap))
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.list.map { tag ->
                FilterTag().apply{
                    id = tag.tagId
                    name = tag.tagName
                }
            }
        }
    }

    suspend fun getFontDownloadInfo(fontId: String): FontDownloadInfo.Info {
        val stringObjectHashMap = HashMap<String, Any>().also {
            it["fontId"] = fontId
        }
        val dto = resApi.getFontDownloadInfo(JsonBody.toRequestBody(stringObjectHashMap))
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.data!!
        }
    }

    /**
     * Each font DTO is mapped to a Font model, and fontMd5 is copied into md5 alongside the id,
     * key, name and thumbnail.
     */
    suspend fun getFontList(): List<Font> {
        val stringObjectHashMap = HashMap<String, Any>().also {
            it["uid"] = "YOUR_UID"
        }
        val dto = resApi.getFontList(JsonBody.toRequestBody(stringObjectHashMap))
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.list.map { font ->
                Font().apply {
                    id = font.fontId
                    key = font.fontKey
                    name = font.fontName
                    thumbImg = font.thumbImg
                    md5 = font.fontMd5
                }
            }
        }
    }

    /**
     * Unlike the other requests, busCode is not checked here. The list is returned as received,
     * after convertJsonStr has been called on each item.
     */
    suspend fun getLayoutTemplateList(
        imgNum: Int,
        page: Int = 1,
        pageSize: Int = Int.MAX_VALUE)
    : List<LayoutListDto.LayoutInfoDto> {
        val map = HashMap<String, Any>().apply {
            this["imgNum"] = imgNum
            this["page"] = page
            this["pageSize"] = pageSize
        }
        val body = JsonBody.toRequestBody(map)
        val templateList = resApi.getLayoutTemplateList(body).list
        templateList.forEach { layoutInfo ->
            layoutInfo.convertJsonStr()
        }
        return templateList
    }

    suspend fun getStickerList(brandId: String, page: Int = 1, pageSize: Int = Int.MAX_VALUE): List<StickerListDto.Sticker> {
        val map = HashMap<String, Any>().apply {
            this["brandId"] = brandId
            // page and pageSize are sent as strings here, while the other requests send them as
            // ints.
            this["page"] = page.toString()
            this["pageSize"] = pageSize.toString()
        }
        val body = JsonBody.toRequestBody(map)
        val dto = resApi.getStickerList(body)
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.list
        }
    }

    suspend fun getStickerTabList(body: Map<String, Any>? = null): List<StickerBrandListDto.Brand> {
        // A map supplied by the caller replaces the default body entirely; it is not merged with
        // it.
        val requestBody = JsonBody.toRequestBody(body ?: hashMapOf("uid" to "YOUR_UID"))
        val dto = resApi.getStickerTabList(requestBody)
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.list
        }
    }

    /**
     * When compressFlag is 1, content is decoded in place by ContentCodec. A null result becomes
     * an empty string, which parseTemplate rejects with a JSONException. Any other flag value
     * leaves the content unchanged.
     */
    suspend fun getTemplateData(templateId: String): TemplateDataDto.TemplateData {
        val map = HashMap<String, Any>().apply {
            this["templateId"] = templateId
        }
        val body = JsonBody.toRequestBody(map)
        val dto = resApi.getTemplateData(body)
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else  {
            dto.data?.let {
                if (it.compressFlag == 1) {
                    it.content = ContentCodec.uncompress(it.content) ?: ""
                }
            }
            return dto.data!!
        }
    }

    /**
     * Unlike the other list requests, the default page size here is 10, not the whole list.
     */
    suspend fun getTemplateList(imgNum: Int, page: Int = 1, pageSize: Int =10): List<TemplateListDto.Template> {
        val map = HashMap<String, Any>().apply {
            this["uid"] = "YOUR_UID"
            this["imgNum"] = imgNum
            this["page"] = page
            this["pageSize"] = pageSize
        }
        val body = JsonBody.toRequestBody(map)
        val dto = resApi.getTemplateList(body)
        if (dto.busCode != "0") {
            throw Exception(dto.busMsg)
        } else {
            return dto.list
        }
    }

    /**
     * First fetches and parses the template, then downloads assets. Non-text widgets download
     * concurrently inside coroutineScope. If any of them fails, the scope cancels the others and
     * rethrows, so no model is returned. awaitAll makes the text stage start only after every
     * non-text download has finished.
     */
    suspend fun getTemplateThenDownload(templateId: String): TemplateModel = coroutineScope {
        val tmpInfo = getTemplateData(templateId)
        val parseTemplate = parseTemplate(templateId, tmpInfo.content)
        parseTemplate.data.filter { it.type != "text" }.map {
            async {
                downloadRes(it)
            }
        }.awaitAll()
        //文字控件最后逐个下载
        parseTemplate.data.filter { it.type == "text" }.forEach {
            downloadRes(it)
        }
        // The returned model is the same parsed instance, and its widgets now hold the local paths
        // set by downloadRes.
        parseTemplate
    }
}
