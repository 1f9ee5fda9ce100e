/*
 * Plain value holders for the weather screens and the city picker: current conditions, hourly and
 * daily forecasts, and nested area and province lists. They carry no behavior beyond data-class
 * equality and copying.
 */
package com.privifen.eyemagnifier.data.model

/** A place the weather server covers; a province lists its cities as children. */
data class AreaItem(val name: String, val children: List<AreaItem>?)

data class WeatherNowData(
    val city: String,
    val temperature: Int,
    val weather: String,
    val weatherType: String,
    val humidity: Int,
    val wind: String
)

data class HourlyWeather(val time: String, val temperature: Int, val weather: String)

data class DailyWeather(val date: String, val weather: String, val high: Int, val low: Int)

/** A province and its cities, for the city picker. */
data class ChinaRegion(val name: String, val cities: List<String>)
