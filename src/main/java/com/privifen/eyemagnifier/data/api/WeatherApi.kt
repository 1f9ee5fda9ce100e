/*
 * The Retrofit interface of the weather server and its reply wrappers. Most endpoints return
 * WeatherResponse, but weather/now uses WeatherNowResponse. These suspend functions return bodies
 * directly, so an HTTP error status throws HttpException, which safeApiCall turns into
 * ApiResult.Error.
 */
package com.privifen.eyemagnifier.data.api

import com.google.gson.annotations.SerializedName
import com.privifen.eyemagnifier.data.model.AreaItem
import com.privifen.eyemagnifier.data.model.DailyWeather
import com.privifen.eyemagnifier.data.model.HourlyWeather
import com.privifen.eyemagnifier.data.model.WeatherNowData
import retrofit2.http.GET
import retrofit2.http.Query

/** A weather server reply: code 200 with data, or another code with msg. */
class WeatherResponse<T>(val code: Int, val msg: String?, val data: T?) {
    /**
     * Only code 200 counts as success. A reply with code 200 can still carry null data, since data
     * is nullable.
     */
    val isSuccess: Boolean get() = code == 200
}

/** The current-weather reply, whose text is in message. */
class WeatherNowResponse(val code: Int, val message: String?, val data: WeatherNowData) {
    val isSuccess: Boolean get() = code == 200
}

class LocationData(@SerializedName("city") val displayCity: String)

interface WeatherApi {
    @GET("weather/area")
    suspend fun getArea(): WeatherResponse<List<AreaItem>>

    /**
     * Both location calls hit weather/location. This one adds lat and lon, and the one below sends
     * no query.
     */
    @GET("weather/location")
    suspend fun getLocationByCoords(@Query("lat") lat: Double, @Query("lon") lon: Double): WeatherResponse<LocationData>

    @GET("weather/location")
    suspend fun getLocation(): WeatherResponse<LocationData>

    @GET("weather/now")
    suspend fun getWeatherNow(@Query("city") city: String): WeatherNowResponse

    @GET("weather/hour24")
    suspend fun getHour24(@Query("city") city: String): WeatherResponse<List<HourlyWeather>>

    @GET("weather/day15")
    suspend fun getDay15(@Query("city") city: String): WeatherResponse<List<DailyWeather>>
}
