/*
 * Sends JSON requests through the store client, built on first use, to get a work id for a uid and
 * to save a work map. Both calls throw an Exception with busMsg whenever busCode isn't "0".
 */
package app.repository

import com.evrovex.puzzle.helper.net.dto.SaveWorkResultDto
import com.evrovex.puzzle.helper.net.dto.WorkUUIDDto
import net.api.ApiClient
import app.media.JsonBody
import net.service.TemplateApi

class TemplateRepository {

    private val apiLazy = lazy { ApiClient.getStoreApi() }

    val api: TemplateApi by apiLazy

    suspend fun getWorkUUID(id: String): String {
        val m = mapOf("uid" to id)
        val requestBody = JsonBody.toRequestBody(m)
        val result: WorkUUIDDto = api.getWorkUUID(requestBody)
        return if (result.busCode == "0") {
            // On success, data is assumed present; a null data throws NullPointerException here.
            result.data!!.workId
        } else {
            throw Exception(result.busMsg)
        }
    }

    suspend fun save(m: Map<String, Any>) {
        val requestBody = JsonBody.toRequestBody(m)
        val result: SaveWorkResultDto = api.save(requestBody)
        if (result.busCode != "0") throw Exception(result.busMsg)
    }
}
