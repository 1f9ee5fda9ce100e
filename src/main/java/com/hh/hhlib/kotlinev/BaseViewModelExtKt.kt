/*
 * Reached through SharedFunction modes 3 to 6. handleAppException logs only the code and message
 * with no stack trace, while handleThrowable passes the throwable so Logcat prints its trace.
 */
package com.hh.hhlib.kotlinev

import android.util.Log
import com.hh.hhlib.notwork.AppException

/** The error handlers of a request: the plain ones log the error, the defaults ignore it. */
object BaseViewModelExtKt {
    @JvmStatic
    fun handleAppException(e: AppException) {
        Log.e("HhLib", "${e.errCode}: ${e.errorMsg}")
    }

    @JvmStatic
    fun handleThrowable(t: Throwable) {
        Log.e("HhLib", t.message, t)
    }

    @JvmStatic
    fun handleAppExceptionDefault(e: AppException) {}

    @JvmStatic
    fun handleThrowableDefault(t: Throwable) {}
}
