/*
 * Splash record: id, contents, image path, return URL, all nullable.
 */
package com.privifen.eyemagnifier.bean

data class SplashImageBean(
    val contents: String?,
    val id: Int?,
    val image_path: String?,
    val return_url: String?
)
