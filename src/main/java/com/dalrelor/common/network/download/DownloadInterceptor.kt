package com.dalrelor.common.network.download

import android.os.Handler
import android.os.Looper
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * Reports a download to its JsDownloadListener, on the main thread: onStartDownload(url, length)
 * when the response arrives, onProgress(0..100) as the caller reads the body, onSuccess() at the
 * end of the body, onFail(msg) when the request or the read fails.
 */
class DownloadInterceptor(caller: JsDownloadListener) : Interceptor {
    // The callers work on views and toasts, so each report is posted to the main thread.
    private val listener = object : JsDownloadListener {
        private val main = Handler(Looper.getMainLooper())
        override fun onStartDownload(url: String, length: Long) { main.post { caller.onStartDownload(url, length) } }
        override fun onProgress(progress: Int) { main.post { caller.onProgress(progress) } }
        override fun onFail(errorInfo: String?) { main.post { caller.onFail(errorInfo) } }
        override fun onSuccess() { main.post { caller.onSuccess() } }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = try {
            chain.proceed(chain.request())
        } catch (e: IOException) {
            listener.onFail(e.message)
            throw e
        }
        val body = response.body
        if (!response.isSuccessful || body == null) {
            listener.onFail("HTTP ${response.code} ${response.message}")
            return response
        }
        listener.onStartDownload(chain.request().url.toString(), body.contentLength())
        return response.newBuilder().body(ProgressResponseBody(body, listener)).build()
    }

    private class ProgressResponseBody(
        private val body: ResponseBody,
        private val listener: JsDownloadListener
    ) : ResponseBody() {
        private val source: BufferedSource by lazy { ProgressSource(body.source()).buffer() }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source

        private inner class ProgressSource(delegate: Source) : ForwardingSource(delegate) {
            private var bytesRead = 0L
            private var lastProgress = -1
            private var finished = false

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = try {
                    super.read(sink, byteCount)
                } catch (e: IOException) {
                    if (!finished) {
                        finished = true
                        listener.onFail(e.message)
                    }
                    throw e
                }
                val length = contentLength()
                if (read != -1L) {
                    bytesRead += read
                    if (length > 0) {
                        val progress = (bytesRead * 100 / length).toInt().coerceIn(0, 100)
                        if (progress != lastProgress) {
                            lastProgress = progress
                            listener.onProgress(progress)
                        }
                    }
                }
                // The end of the body: the source is exhausted, or all announced bytes have arrived.
                if (!finished && (read == -1L || (length > 0 && bytesRead >= length))) {
                    finished = true
                    if (lastProgress != 100) listener.onProgress(100)
                    listener.onSuccess()
                }
                return read
            }
        }
    }
}
