package app.media

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Turns a request's parameters into the JSON body every server request carries.
 */
object JsonBody {
    private val gson = Gson()

    fun toRequestBody(map: Map<String, Any>): RequestBody =
        gson.toJson(map).toRequestBody("application/json; charset=utf-8".toMediaType())
}
