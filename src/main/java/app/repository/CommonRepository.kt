package app.repository

import com.evrovex.puzzle.helper.net.dto.SignatureDto
import net.api.ApiClient
import app.media.StickerPagerAdapter
import net.service.CommonApi
import net.service.UploadApi
import v9.d0_2
import v9.f0_2
import v9.y_2
import java.io.File

class CommonRepository {

    /**
     * The client is created on first access of commonApi, not when the repository is constructed.
     */
    private val commonApiLazy = lazy { ApiClient.getUserApi() }

    val commonApi: CommonApi by commonApiLazy

    //获取签名
    suspend fun getSignature(fileName: String): SignatureDto {
        val m = mapOf("fileName" to fileName)
        val requestBody = StickerPagerAdapter.toRequestBody(m)
        val result = commonApi.getSignature(requestBody)
        // Only busCode "0" counts as success; any other code throws with busMsg as the message.
        return if (result.busCode == "0") result else {
            throw Exception(result.busMsg)
        }
    }

    private val uploadApiLazy = lazy { ApiClient.getSignedApi() }

    val uploadApi: UploadApi by uploadApiLazy

    //上传文件
    suspend fun uploadFile(url: String, headers: Map<String, String>, file: File): f0_2 {
        val requestFile = d0_2.a.c(y_2.e.b("image/*"), file)
        return uploadApi.upload(url, headers, requestFile)
    }
}
