package com.dalrelor.common.network.converter

import io.reactivex.observers.DefaultObserver

/**
 * Observer of an upload: the response becomes onUpLoadSuccess, an error onUpLoadFail.
 * UploadFileRequestBody reports onUpLoadStart and onProgressChange while the file is written.
 */
abstract class FileUploadObserver<T> : DefaultObserver<T>() {

    override fun onNext(t: T) {
        onUpLoadSuccess(t)
    }

    override fun onError(e: Throwable) {
        onUpLoadFail(e)
    }

    override fun onComplete() {
    }

    open fun onUpLoadStart() {
    }

    abstract fun onUpLoadSuccess(t: T)

    abstract fun onUpLoadFail(e: Throwable?)

    /** progress: 0..100 */
    abstract fun onProgress(progress: Int)

    fun onProgressChange(bytesWritten: Long, contentLength: Long) {
        if (contentLength > 0) {
            onProgress((bytesWritten * 100 / contentLength).toInt().coerceIn(0, 100))
        }
    }
}
