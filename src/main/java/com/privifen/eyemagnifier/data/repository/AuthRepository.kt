/*
 * Wraps three authentication calls on the shared AuthApiClient service: fetching the current user,
 * phone-and-code login, and sending a verification code. Each call runs on the IO dispatcher and
 * turns the HTTP outcome into an ApiResult. Thrown exceptions are caught and turned into readable
 * text by friendlyMessage. Login and sendCode serialize a map to a JSON request body with the
 * shared Gson instance and media type.
 */
package com.privifen.eyemagnifier.data.repository

import network.ApiResult
import com.google.gson.Gson
import com.privifen.eyemagnifier.data.api.AuthApiClient
import com.privifen.eyemagnifier.data.model.LoginResponseData
import com.privifen.eyemagnifier.data.model.LoginUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 登录鉴权 Repository
 */
class AuthRepository {

    private val authApiService = AuthApiClient.service
    private val gson = Gson()
    /**
     * Shared JSON content type for the request bodies built in login and sendCode.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Maps an exception message to a short Chinese user message by case-insensitive substring
     * checks; a null or blank message gives the generic network-failure text, and an unmatched
     * message is returned unchanged.
     */
    private fun friendlyMessage(error: Throwable): String {
        val raw = error.message?.takeIf { it.isNotBlank() }
            ?: return "网络请求失败"

        // Checks run top to bottom and the first match wins, so "Failed to connect to host" yields
        // the connection-failure text.
        return when {
            raw.contains("argument type mismatch", ignoreCase = true) -> "请求参数类型错误"
            raw.contains("connect timed out", ignoreCase = true) -> "网络连接超时"
            raw.contains("Failed to connect", ignoreCase = true) -> "网络连接失败"
            raw.contains("Unable to resolve host", ignoreCase = true) -> "无法解析服务器地址"
            // This broad "JSON" match comes last so the more specific network cases above take
            // priority.
            raw.contains("JSON", ignoreCase = true) -> "服务器返回数据异常"
            else -> raw
        }
    }

    /**
     * 获取当前用户信息
     * 请求成功且返回数据时视为成功，否则返回错误信息
     */
    suspend fun getMe(): ApiResult<LoginUserInfo> = withContext(Dispatchers.IO) {
        try {
            val response = authApiService.getMe()
            if (response.isSuccessful) {
                val body = response.body()
                val user = body?.data
                // A 2xx response counts as success only when both the envelope and its data are
                // present; otherwise the server's msg is used.
                if (body != null && user != null) {
                    ApiResult.Success(user)
                } else {
                    ApiResult.Error(body?.msg ?: "获取用户信息失败", 1)
                }
            } else {
                // For non-2xx statuses only the HTTP reason phrase is used; the error body is not
                // read here.
                ApiResult.Error(response.message() ?: "获取用户信息失败", 1)
            }
        } catch (e: Exception) {
            ApiResult.Error(friendlyMessage(e), 1)
        }
    }

    /**
     * 登录
     * body: { "phone", "code", "app_name" }
     */
    suspend fun login(phone: String, code: String): ApiResult<LoginResponseData> =
        withContext(Dispatchers.IO) {
            try {
                val bodyMap = mapOf(
                    "phone" to phone,
                    "code" to code,
                    "app_name" to "com.privifen.eyemagnifier"
                )
                val requestBody = gson.toJson(bodyMap).toRequestBody(jsonMediaType)

                val response = authApiService.login(requestBody)
                if (response.isSuccessful) {
                    val raw = response.body()
                    if (raw != null) {
                        // The response fields are copied into LoginResponseData.
                        ApiResult.Success(
                            LoginResponseData(
                                user = raw.user,
                                accessToken = raw.accessToken,
                                tokenType = raw.tokenType
                            )
                        )
                    } else {
                        ApiResult.Error("登录失败：响应为空", 1)
                    }
                } else {
                    val errorBody = response.errorBody()?.string()
                    val parsed = try {
                        // Takes the "detail" field from a JSON error body; a null or unparseable
                        // body gives null, so the message falls back to the reason phrase, then
                        // "登录失败". Example: {"detail":"x"} yields "x".
                        gson.fromJson(errorBody, Map::class.java)?.get("detail")?.toString()
                    } catch (e: Exception) {
                        null
                    }
                    ApiResult.Error(parsed ?: response.message() ?: "登录失败", 1)
                }
            } catch (e: Exception) {
                ApiResult.Error(friendlyMessage(e), 1)
            }
        }


    /**
     * 发送验证码
     * body: { "phone", "app_name" }
     */
    suspend fun sendCode(phone: String): ApiResult<Boolean> = withContext(Dispatchers.IO) {
        try {
            val bodyMap = mapOf(
                "phone" to phone,
                "app_name" to "com.privifen.eyemagnifier"
            )
            val requestBody = gson.toJson(bodyMap).toRequestBody(jsonMediaType)
            val response = authApiService.sendCode(requestBody)
            // Success depends only on the HTTP status; the response body is not inspected.
            if (response.isSuccessful) ApiResult.Success(true)
            else ApiResult.Error(response.message() ?: "发送失败", 1)
        } catch (e: Exception) {
            ApiResult.Error(friendlyMessage(e), 1)
        }
    }


}
