package com.dalrelor.common.network.download

/**
 * Progress of a download made through RetrofitHelper.getDownloadApi. Calls come from the thread
 * that reads the response body (or from OkHttp's), never from the main thread on purpose.
 */
interface JsDownloadListener {
    fun onStartDownload(url: String, length: Long)

    /** 0..100 */
    fun onProgress(progress: Int)

    fun onFail(errorInfo: String?)

    fun onSuccess()
}
