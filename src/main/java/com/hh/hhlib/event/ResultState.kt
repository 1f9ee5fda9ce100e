/*
 * Turns request outcomes into ResultState and writes them to a MutableLiveData. A response with
 * isSucces() becomes Success carrying responseData, and any other response becomes Error built
 * from its code and message. A thrown exception is mapped through ExceptionHandle.
 */
package com.hh.hhlib.event

import androidx.lifecycle.MutableLiveData
import com.hh.hhlib.notwork.AppException
import com.hh.hhlib.notwork.BaseResponse
import com.hh.hhlib.notwork.ExceptionHandle

/**
 * 将请求结果转换为ResultState并设置到LiveData
 */
fun <T> MutableLiveData<ResultState<T>>.paresResult(result: BaseResponse<T>) {
    // This assigns value directly, so LiveData requires the call to run on the main thread.
    value = if (result.isSucces()) {
        ResultState.onAppSuccess(result.responseData)
    } else {
        ResultState.onAppError(AppException(result.responseCode, result.responseMsg))
    }
}
fun <T> MutableLiveData<ResultState<T>>.paresResult(apiData: T) {
    value = ResultState.onAppSuccess(apiData)
}
fun <T> MutableLiveData<ResultState<T>>.paresException(e: Throwable ) {
    value = ResultState.onAppError(ExceptionHandle.handleException(e))
}

/** A request's outcome for the UI: its data, or the error. */
sealed class ResultState<out T> {
    data class Success<out T>(val data: T) : ResultState<T>()
    /**
     * Typed as ResultState<Nothing> so that, with covariant T, one Error fits any ResultState<T>.
     */
    data class Error(val error: AppException) : ResultState<Nothing>()

    companion object {
        fun <T> onAppSuccess(data: T): ResultState<T> = Success(data)
        fun <T> onAppError(error: AppException): ResultState<T> = Error(error)
    }
}
