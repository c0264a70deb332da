package net.service

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Url

interface UploadApi {
    /** Puts the file at the signed URL with the headers the signature named. */
    @PUT
    suspend fun upload(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBody): ResponseBody
}
