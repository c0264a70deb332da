package net.api

import net.service.CommonApi
import net.service.ResApi
import net.service.TemplateApi
import net.service.UploadApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the services of the resource server. All of them live under one base URL.
 */
object ApiClient {
    /**
     * The server's base URL, the one setting of the network layer: the system property
     * "api.baseUrl", else this machine.
     */
    @JvmStatic
    var baseUrl: String = System.getProperty("api.baseUrl", "http://127.0.0.1:8080/")

    private val client by lazy { OkHttpClient.Builder().build() }

    private fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    fun getPuzzleApi(): ResApi = create(ResApi::class.java)

    fun getUserApi(): CommonApi = create(CommonApi::class.java)

    fun getSignedApi(): UploadApi = create(UploadApi::class.java)

    fun getStoreApi(): TemplateApi = create(TemplateApi::class.java)
}
