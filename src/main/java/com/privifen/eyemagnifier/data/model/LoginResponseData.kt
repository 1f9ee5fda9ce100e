/*
 * The login reply body. SerializedName maps the server's snake_case token keys onto these
 * properties.
 */
package com.privifen.eyemagnifier.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponseData(
    val user: LoginUserInfo,
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String
)
