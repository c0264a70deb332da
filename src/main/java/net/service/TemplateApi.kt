/*
 * A Retrofit service for saved works. Both calls POST a body built by the caller under store/work/
 * and suspend until the DTO is read.
 */
package net.service

import com.evrovex.puzzle.helper.net.dto.SaveWorkResultDto
import com.evrovex.puzzle.helper.net.dto.WorkUUIDDto
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface TemplateApi {
    @POST("store/work/uuid")
    suspend fun getWorkUUID(@Body body: RequestBody): WorkUUIDDto

    @POST("store/work/save")
    suspend fun save(@Body body: RequestBody): SaveWorkResultDto
}
