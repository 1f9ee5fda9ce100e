/*
 * One Retrofit instance with Gson conversion serves the weather server. create returns an
 * implementation of a service interface such as WeatherApi.
 */
package com.privifen.eyemagnifier.core.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkClient {
    /** The weather server; the system property eyemagnifier.weatherUrl points it elsewhere. */
    val baseUrl: String = System.getProperty("eyemagnifier.weatherUrl", "http://localhost:8311/")

    /**
     * Built lazily, but baseUrl was already read when the object loaded, so the system property
     * has to be set before NetworkClient is first used.
     */
    private val retrofit by lazy {
        Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
