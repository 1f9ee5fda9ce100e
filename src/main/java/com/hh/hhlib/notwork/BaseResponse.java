/*
 * Subclasses supply each value from their own fields, so callers can check success and read the
 * data without knowing the reply's layout.
 */
package com.hh.hhlib.notwork;

/**
 * A server response: whether it succeeded, and its data, code and message.
 */
public abstract class BaseResponse<T> {
    public abstract boolean isSucces();

    public abstract T getResponseData();

    public abstract int getResponseCode();

    public abstract String getResponseMsg();
}
