/*
 * Turns a failed network call into a toast and a result code. handle hides any loading dialog and
 * logs the url and throwable before anything else. For an HttpException it tries to read the error
 * body as a NormalResult and shows its msg. If that fails, it picks a message by matching text in
 * the exception message. Other throwables with a message get similar matching and return 2.
 */
package com.dalrelor.common.network

import android.content.Context
import android.util.Log

import com.dalrelor.common.R
import com.dalrelor.common.bean.NormalResult
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showToast
import com.google.gson.Gson

import retrofit2.adapter.rxjava2.HttpException

/**
 * 错误处理类
 */
object ErrorHandler {
    private const val TAG = "ErrorHandler"
    /**
     * Codes returned by handle: 2 only for a non-HTTP throwable with a message, 0 otherwise.
     */
    val NORMAL_RESULT = 0
    val LOGOUT_RESULT = 1
    val NETWORK_ERROR_RESULT = 2

    fun handle(throwable: Throwable, context: Context?, url: String? = null): Int {
        //network error
        hideLoadingDialog()

        Log.e(TAG, "url:$url", throwable)

        // With no context no toast can be shown, so only the dialog and log steps take effect.
        if (context == null) {
            return NORMAL_RESULT
        }

        if (throwable is HttpException) {
            var errRsp: NormalResult<*>? = null
            // Any read or parse failure is swallowed, leaving errRsp null so the message-text
            // branch runs.
            try {
                val body = throwable.response()?.errorBody()?.string()
                Log.e("LogUtils", body.toString())
                errRsp = Gson().fromJson<NormalResult<*>>(body, NormalResult::class.java)
            } catch (e: Exception) {
            }
            if (errRsp != null) {
                // Status 500 gets a fixed string instead of the server's msg.
                if (errRsp.status == 500) {
                    showToast(context, context.getString(R.string.server_error))
                } else {
                    showToast(context, errRsp.msg)
                    Log.e("LogUtils", errRsp.msg.toString())
                }
            } else {
                // Matching is case-sensitive and in order, hence both capitalisations.
                if(throwable.message?.contains("Failed to connect to") == true) {
                    showToast(context, context.getString(R.string.server_connect_failed))
                }else if(throwable.message?.contains("failed to connect to") == true) {
                    showToast(context, context.getString(R.string.server_connect_failed))
                }else if(throwable.message?.contains("timed out") == true) {
                    showToast(context, context.getString(R.string.server_timeout))
                }else if(throwable.message?.contains("timeout") == true) {
                    showToast(context, context.getString(R.string.server_timeout))
                }else {
                    // An unmatched message gets the connect-failed toast unless it contains
                    // "null"; a null message shows nothing.
                    if(throwable.message!=null && !throwable.message!!.contains("null")) {
                        showToast(context, context.getString(R.string.server_connect_failed))
                    }
                }
            }
        } else {
            if(throwable.message!=null) {
                // Only "connect timed out" counts as a timeout here, so "Read timed out" falls
                // through and shows connect-failed.
                if(throwable.message?.contains("Failed to connect to") == true) {
                    showToast(context, context.getString(R.string.server_connect_failed))
                }else if(throwable.message?.contains("failed to connect to") == true) {
                    showToast(context, context.getString(R.string.server_connect_failed))
                }else if(throwable.message?.contains("connect timed out") == true) {
                    showToast(context, context.getString(R.string.server_timeout))
                }else if(throwable.message?.contains("Connect timed out") == true) {
                    showToast(context, context.getString(R.string.server_timeout))
                }else {
                    if(throwable.message!=null && !throwable.message!!.contains("null")) {
                        showToast(context, context.getString(R.string.server_connect_failed))
                    }
                }
                // Returned even when no toast was shown.
                return NETWORK_ERROR_RESULT
            }

        }
        return NORMAL_RESULT
    }

}
