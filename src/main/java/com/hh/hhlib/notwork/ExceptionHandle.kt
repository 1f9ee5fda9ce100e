/*
 * For example, an IOException with message timeout becomes AppException(-1, timeout), with the
 * IOException kept as its cause.
 */
package com.hh.hhlib.notwork

object ExceptionHandle {
    /** An AppException passes through; anything else becomes one with code -1 and its message. */
    fun handleException(e: Throwable): AppException = e as? AppException ?: AppException(-1, e.message, e)
}
