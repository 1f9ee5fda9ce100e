/*
 * A generic server response adapted to BaseResponse; it counts as a success only when code equals
 * 200.
 */
package com.privifen.eyemagnifier.bean

import com.hh.hhlib.notwork.BaseResponse

data class ApiResponse<T>(
    val code: Int,
    val msg: String,
    val data: T ,
) : BaseResponse<T>()  {
    override fun getResponseCode(): Int = code

    override fun getResponseData(): T = data

    override fun getResponseMsg(): String  = msg

    override fun isSucces(): Boolean = code==200
}
