/*
 * A Retrofit service for the resource server. Each method POSTs a body built by the caller to a
 * path under res/ and suspends until Gson has read the response into its DTO. The list paths
 * return collections, while the info paths return the download details of one resource. A non-2xx
 * response or a network failure makes the suspended call throw.
 */
package net.service

import com.evrovex.puzzle.helper.net.dto.BackgroundDownloadInfoDto
import com.evrovex.puzzle.helper.net.dto.BackgroundListDto
import com.evrovex.puzzle.helper.net.dto.FilterInfoDto
import com.evrovex.puzzle.helper.net.dto.FilterListDto
import com.evrovex.puzzle.helper.net.dto.FontDownloadInfo
import com.evrovex.puzzle.helper.net.dto.FontListDto
import com.evrovex.puzzle.helper.net.dto.LayoutListDto
import com.evrovex.puzzle.helper.net.dto.ResTagListDto
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto
import com.evrovex.puzzle.helper.net.dto.StickerListDto
import com.evrovex.puzzle.helper.net.dto.TemplateDataDto
import com.evrovex.puzzle.helper.net.dto.TemplateListDto
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Templates, layouts, stickers, backgrounds, filters and fonts. Every request is a JSON body.
 */
interface ResApi {
    /**
     * The paths have no leading slash, so Retrofit resolves them against the whole base URL, path
     * included. A leading slash would resolve against the host root instead.
     */
    @POST("res/background/info")
    suspend fun getBackgroundDownloadInfo(@Body body: RequestBody): BackgroundDownloadInfoDto

    @POST("res/background/list")
    suspend fun getBackgroundList(@Body body: RequestBody): BackgroundListDto

    @POST("res/filter/info")
    suspend fun getFilterDownloadInfo(@Body body: RequestBody): FilterInfoDto

    @POST("res/filter/list")
    suspend fun getFilterList(@Body body: RequestBody): FilterListDto

    /**
     * This is the only tag endpoint, and it is at res/tag rather than under res/filter.
     */
    @POST("res/tag/list")
    suspend fun getFilterTagList(@Body body: RequestBody): ResTagListDto

    @POST("res/font/info")
    suspend fun getFontDownloadInfo(@Body body: RequestBody): FontDownloadInfo

    @POST("res/font/list")
    suspend fun getFontList(@Body body: RequestBody): FontListDto

    /**
     * Its LayoutListDto holds the LayoutInfoDto entries that LayoutListAdapter shows.
     */
    @POST("res/layout/list")
    suspend fun getLayoutTemplateList(@Body body: RequestBody): LayoutListDto

    @POST("res/sticker/list")
    suspend fun getStickerList(@Body body: RequestBody): StickerListDto

    @POST("res/sticker/brands")
    suspend fun getStickerTabList(@Body body: RequestBody): StickerBrandListDto

    @POST("res/template/data")
    suspend fun getTemplateData(@Body body: RequestBody): TemplateDataDto

    @POST("res/template/list")
    suspend fun getTemplateList(@Body body: RequestBody): TemplateListDto
}
