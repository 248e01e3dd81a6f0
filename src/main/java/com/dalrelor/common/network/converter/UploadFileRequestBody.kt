/*
 * Wraps a file as an octet-stream request body and reports upload progress while OkHttp writes it.
 * writeTo routes the bytes through CountingSink, which forwards each chunk to the real sink and
 * then posts start and progress callbacks to the observer on the main dispatcher. Content type and
 * length come straight from the wrapped file body.
 */
package com.dalrelor.common.network.converter

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

/**
 * 描述：上传文件
 */
//自定义上传文件RequestBody 继承RequestBody,
class UploadFileRequestBody(file: File, val fileUploadObserver: FileUploadObserver<ResponseBody>?): RequestBody() {
    private val mRequestBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun contentType() = mRequestBody.contentType()
    override fun contentLength() = mRequestBody.contentLength()
    override fun writeTo(sink: BufferedSink) {
        val countingSink = CountingSink(sink)
        val bufferedSink = countingSink.buffer()
        mRequestBody.writeTo(bufferedSink)
        // Without this flush the last bytes would stay in the buffer, never reaching the real sink
        // or the progress count.
        bufferedSink.flush()
    }

    // 统计已写入的字节数
    inner class CountingSink(delegate: Sink): ForwardingSink(delegate) {
        var bytesWritten = 0L
        @Throws(IOException::class)  // 此方法可监测文件写入进度，每次写入都在主线程回调进度
        override fun write(source: Buffer,byteCount: Long) {
            super.write(source, byteCount)
            if (bytesWritten == 0L){
                scope.launch { fileUploadObserver?.onUpLoadStart() }
            }
            bytesWritten += byteCount
            // Copied so each launched callback reports the total at this write, not a value
            // changed by a later write.
            val written = bytesWritten
            scope.launch { fileUploadObserver?.onProgressChange(written, contentLength()) }
        }
    }
}
