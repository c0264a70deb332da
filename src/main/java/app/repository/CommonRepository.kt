/*
 * Sends two kinds of network requests through clients built on first use. One sends a file name as
 * JSON and returns the signature DTO; the other uploads a file to a given URL with given headers.
 * The two calls share no state.
 */
package app.repository

import com.evrovex.puzzle.helper.net.dto.SignatureDto
import net.api.ApiClient
import app.media.JsonBody
import net.service.CommonApi
import net.service.UploadApi
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import java.io.File

class CommonRepository {

    /**
     * Built on first access and then reused; commonApi delegates to it.
     */
    private val commonApiLazy = lazy { ApiClient.getUserApi() }

    val commonApi: CommonApi by commonApiLazy

    //获取签名
    suspend fun getSignature(fileName: String): SignatureDto {
        val m = mapOf("fileName" to fileName)
        val requestBody = JsonBody.toRequestBody(m)
        val result = commonApi.getSignature(requestBody)
        // Any busCode other than "0", even a successful HTTP reply, ends the call with an
        // Exception carrying busMsg.
        return if (result.busCode == "0") result else {
            throw Exception(result.busMsg)
        }
    }

    private val uploadApiLazy = lazy { ApiClient.getSignedApi() }

    val uploadApi: UploadApi by uploadApiLazy

    //上传文件
    suspend fun uploadFile(url: String, headers: Map<String, String>, file: File): ResponseBody {
        val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        return uploadApi.upload(url, headers, requestFile)
    }
}
