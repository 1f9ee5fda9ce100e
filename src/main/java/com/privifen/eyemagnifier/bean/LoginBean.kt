/*
 * Login result holding the access token and its expires_in value.
 */
package com.privifen.eyemagnifier.bean

data class LoginBean(val access_token:String,val expires_in:Int)
