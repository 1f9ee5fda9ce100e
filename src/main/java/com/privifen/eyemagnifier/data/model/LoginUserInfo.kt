/*
 * The signed-in user. Only id is non-null, and the other fields may be absent.
 */
package com.privifen.eyemagnifier.data.model

data class LoginUserInfo(
    val id: Int,
    val phone: String?,
    val nickname: String?,
    val avatar: String?
)
