package com.dalrelor.common.network.download

/**
 * Progress of a download made through RetrofitHelper.getDownloadApi. Calls come on the main thread.
 */
interface JsDownloadListener {
    fun onStartDownload(url: String, length: Long)

    /** 0..100 */
    fun onProgress(progress: Int)

    fun onFail(errorInfo: String?)

    fun onSuccess()
}
