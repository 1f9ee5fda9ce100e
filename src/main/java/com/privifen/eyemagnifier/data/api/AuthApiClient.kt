/*
 * Retrofit definitions for sign-in. sendCode and login post a RequestBody the caller builds, and
 * getMe reads the current user. All three return Response, so an HTTP error status arrives as an
 * unsuccessful response instead of an HttpException, unlike the weather calls run through
 * safeApiCall.
 */
package com.privifen.eyemagnifier.data.api

import com.privifen.eyemagnifier.bean.ApiResponse
import com.privifen.eyemagnifier.data.model.LoginResponseData
import com.privifen.eyemagnifier.data.model.LoginUserInfo
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApiService {
    @POST("auth/send-code")
    suspend fun sendCode(@Body body: RequestBody): Response<ApiResponse<Any?>>

    @POST("auth/login")
    suspend fun login(@Body body: RequestBody): Response<LoginResponseData>

    @GET("auth/me")
    suspend fun getMe(): Response<ApiResponse<LoginUserInfo?>>
}

object AuthApiClient {
    /** The sign-in server; the system property eyemagnifier.authUrl points it elsewhere. */
    val baseUrl: String = System.getProperty("eyemagnifier.authUrl", "http://localhost:8310/")

    /**
     * Built on first access. The base URL was read once when AuthApiClient loaded.
     */
    val service: AuthApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AuthApiService::class.java)
    }
}
