package net.service

import com.evrovex.puzzle.helper.net.dto.SignatureDto
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface CommonApi {
    /** A signed URL to upload one file to, and the URL it can be read from afterwards. */
    @POST("user/signature")
    suspend fun getSignature(@Body body: RequestBody): SignatureDto
}
