package com.hh.hhlib.notwork

/** A failed request: the server's or the app's error code and message, and the cause if any. */
class AppException(val errCode: Int, val errorMsg: String?, val throwable: Throwable? = null) : Exception(errorMsg, throwable)
