/*
 * Wraps a suspending request so callers branch on a result type instead of catching exceptions.
 */
package com.privifen.eyemagnifier.core.network

/** The outcome of a weather request: its body, a server error, or a failure to reach the server. */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Error(val message: String) : ApiResult<Nothing>()
    data class NetworkError(val throwable: Throwable) : ApiResult<Nothing>()
}

/** Runs the call: an HTTP error status becomes Error with its reason, a connection or parsing failure NetworkError. */
suspend fun <T> safeApiCall(call: suspend () -> T): ApiResult<T> =
    try {
        // HttpException is caught first because it is also an Exception. With the order reversed,
        // HTTP errors would come out as NetworkError.
        ApiResult.Success(call())
    } catch (e: retrofit2.HttpException) {
        ApiResult.Error(e.message())
    } catch (e: Exception) {
        ApiResult.NetworkError(e)
    }
