package com.dalrelor.common.network

import com.dalrelor.common.manager.IpManager
import com.dalrelor.common.network.api.RequestApi
import com.dalrelor.common.network.download.DownloadInterceptor
import com.dalrelor.common.network.download.JsDownloadListener
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The device API. The base URL is IpManager's address; the services are rebuilt when it changes.
 * Every service shares one OkHttp client (connection pool and dispatcher); uploads only get longer
 * timeouts and downloads a progress interceptor.
 */
object RetrofitHelper {
    private const val CONNECT_TIMEOUT_S = 10L
    private const val READ_TIMEOUT_S = 30L
    private const val UPLOAD_TIMEOUT_S = 600L

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_S, TimeUnit.SECONDS)
        .readTimeout(READ_TIMEOUT_S, TimeUnit.SECONDS)
        .writeTimeout(READ_TIMEOUT_S, TimeUnit.SECONDS)
        .build()

    private val uploadClient: OkHttpClient = client.newBuilder()
        .readTimeout(UPLOAD_TIMEOUT_S, TimeUnit.SECONDS)
        .writeTimeout(UPLOAD_TIMEOUT_S, TimeUnit.SECONDS)
        .build()

    private var baseUrl: String? = null
    private var requestApi: RequestApi? = null
    private var uploadRequestApi: RequestApi? = null

    val api: RequestApi
        @Synchronized get() {
            rebuildIfChanged()
            return requestApi!!
        }

    /** For upload.do (large firmware, voice and config files). */
    val uploadApi: RequestApi
        @Synchronized get() {
            rebuildIfChanged()
            return uploadRequestApi!!
        }

    /**
     * For download(url): the response body reports onStartDownload, onProgress while it is read,
     * then onSuccess at its end, or onFail.
     */
    fun getDownloadApi(listener: JsDownloadListener): RequestApi =
        create(client.newBuilder().addInterceptor(DownloadInterceptor(listener)).build(), IpManager.getIp())

    private fun rebuildIfChanged() {
        val ip = IpManager.getIp()
        if (ip != baseUrl || requestApi == null) {
            requestApi = create(client, ip)
            uploadRequestApi = create(uploadClient, ip)
            baseUrl = ip
        }
    }

    private fun create(okHttpClient: OkHttpClient, ip: String): RequestApi = Retrofit.Builder()
        .baseUrl(ip)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(RequestApi::class.java)
}
