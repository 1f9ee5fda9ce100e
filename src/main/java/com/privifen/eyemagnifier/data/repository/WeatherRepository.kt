/*
 * Wraps the remote weather endpoints in one process-wide repository that turns each network
 * outcome into a Kotlin Result. Every suspend method runs its call on Dispatchers.IO, passes it
 * through safeApiCall, and maps ApiResult's Success, Error and NetworkError cases onto success or
 * failure. A call succeeds only when the response reports success and carries a payload. The two
 * location methods never fail: if a lookup comes back empty or errors, they fall back to another
 * lookup and then to a fixed city name. getWeatherBgColor is a plain lookup from a weather type
 * code to a hex color string.
 */
package com.privifen.eyemagnifier.data.repository

import com.privifen.eyemagnifier.core.network.ApiResult
import com.privifen.eyemagnifier.core.network.NetworkClient
import com.privifen.eyemagnifier.core.network.safeApiCall
import com.privifen.eyemagnifier.data.api.WeatherApi
import com.privifen.eyemagnifier.data.model.AreaItem
import com.privifen.eyemagnifier.data.model.DailyWeather
import com.privifen.eyemagnifier.data.model.HourlyWeather
import com.privifen.eyemagnifier.data.model.WeatherNowData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 天气数据仓库
 */
class WeatherRepository private constructor() {
    
    /**
     * Built once per repository, so the singleton means every caller shares this one API proxy.
     */
    private val weatherApi = NetworkClient.create(WeatherApi::class.java)
    
    companion object {
        // Makes a write from one thread visible to others, which the unlocked first read in
        // getInstance depends on.
        @Volatile
        private var instance: WeatherRepository? = null
        
        fun getInstance(): WeatherRepository {
            // Double-checked locking: the first read skips the lock once an instance exists, and
            // the second read inside the lock stops two racing threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: WeatherRepository().also { instance = it }
            }
        }
    }
    
    /**
     * 获取支持的城市列表
     */
    suspend fun getArea(): Result<List<AreaItem>> = withContext(Dispatchers.IO) {
        // Server-side errors become an Exception that carries the message, while transport
        // failures pass the original throwable through unchanged.
        when (val result = safeApiCall { weatherApi.getArea() }) {
            is ApiResult.Success -> {
                val response = result.data
                // A response that reports success but has null data is still a failure, with the
                // server's msg or the fixed text as its message.
                if (response.isSuccess && response.data != null) {
                    Result.success(response.data)
                } else {
                    Result.failure(Exception(response.msg ?: "获取城市列表失败"))
                }
            }
            is ApiResult.Error -> Result.failure(Exception(result.message))
            is ApiResult.NetworkError -> Result.failure(result.throwable)
        }
    }
    
    /**
     * 根据经纬度获取城市
     */
    suspend fun getCityByLocation(lat: Double, lon: Double): Result<String> = withContext(Dispatchers.IO) {
        // Any failed or empty coordinate lookup falls through to getLocation, which nests a second
        // withContext on the same dispatcher.
        when (val result = safeApiCall { weatherApi.getLocationByCoords(lat, lon) }) {
            is ApiResult.Success -> {
                val response = result.data
                if (response.isSuccess && response.data != null) {
                    // Only displayCity is returned; the rest of the location payload is dropped.
                    Result.success(response.data.displayCity)
                } else {
                    // 回退到 getLocation()
                    getLocation()
                }
            }
            else -> getLocation() // 回退到 getLocation()
        }
    }
    
    /**
     * 获取15天天气预报
     */
    suspend fun getDay15(city: String): Result<List<DailyWeather>> = withContext(Dispatchers.IO) {
        when (val result = safeApiCall { weatherApi.getDay15(city) }) {
            is ApiResult.Success -> {
                val response = result.data
                if (response.isSuccess && response.data != null) {
                    Result.success(response.data)
                } else {
                    Result.failure(Exception(response.msg ?: "获取15天天气失败"))
                }
            }
            is ApiResult.Error -> Result.failure(Exception(result.message))
            is ApiResult.NetworkError -> Result.failure(result.throwable)
        }
    }
    
    /**
     * 获取24小时天气预报
     */
    suspend fun getHour24(city: String): Result<List<HourlyWeather>> = withContext(Dispatchers.IO) {
        when (val result = safeApiCall { weatherApi.getHour24(city) }) {
            is ApiResult.Success -> {
                val response = result.data
                if (response.isSuccess && response.data != null) {
                    Result.success(response.data)
                } else {
                    Result.failure(Exception(response.msg ?: "获取24小时天气失败"))
                }
            }
            is ApiResult.Error -> Result.failure(Exception(result.message))
            is ApiResult.NetworkError -> Result.failure(result.throwable)
        }
    }
    
    /**
     * 获取位置信息
     */
    suspend fun getLocation(): Result<String> = withContext(Dispatchers.IO) {
        // Every branch here returns Result.success, so callers, including the fallback in
        // getCityByLocation, never get a failure from this method.
        when (val result = safeApiCall { weatherApi.getLocation() }) {
            is ApiResult.Success -> {
                val response = result.data
                if (response.isSuccess && response.data != null) {
                    Result.success(response.data.displayCity)
                } else {
                    // A failed lookup is reported as success with the fixed default city, so
                    // callers can't tell a real location from the fallback.
                    Result.success("北京") // 默认城市
                }
            }
            else -> Result.success("北京") // 默认城市
        }
    }
    
    /**
     * 获取当前实时天气
     */
    suspend fun getWeatherNow(city: String): Result<WeatherNowData> = withContext(Dispatchers.IO) {
        when (val result = safeApiCall { weatherApi.getWeatherNow(city) }) {
            is ApiResult.Success -> {
                val response = result.data
                if (response.isSuccess) {
                    Result.success(response.data)
                } else {
                    Result.failure(Exception(response.message ?: "获取天气失败"))
                }
            }
            is ApiResult.Error -> Result.failure(Exception(result.message))
            is ApiResult.NetworkError -> Result.failure(result.throwable)
        }
    }
    
    /**
     * 根据天气类型获取背景颜色
     */
    fun getWeatherBgColor(weatherType: String?): String {
        // The code must match a listed string exactly; null and unlisted codes such as "3" or "7"
        // fall to the default, and codes "5" and "12" give the same color.
        return when (weatherType) {
            "1" -> "#4A90D9"
            "2" -> "#6BA3D6"
            "4" -> "#8899AA"
            "5" -> "#5B7B99"
            "6" -> "#7B8FA1"
            "8" -> "#6889A5"
            "9" -> "#8FAABE"
            "10" -> "#9EAAB5"
            "11" -> "#B5A67A"
            "12" -> "#5B7B99"
            "13" -> "#A0A5AA"
            else -> "#87CEEB"     // 默认天蓝色
        }
    }
}
