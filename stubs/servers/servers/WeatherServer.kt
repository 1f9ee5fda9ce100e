// Replacement for the weather API, run on this machine for the start and the tests. It answers
// from a data file of cities (stubs/servers/weather_cities.json): the area list, the city nearest
// a location, the weather now, 24 hours from this hour and 15 days from today; an unknown city is
// an error.
package servers

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.cos
import kotlin.math.hypot

class WeatherServer(port: Int, dataFile: File = File("stubs/servers/weather_cities.json")) {
    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), JsonObject::class.java)
    private val cities = data.getAsJsonArray("cities").map { it.asJsonObject }
    private val types = data.getAsJsonObject("types")
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** While true every request fails with HTTP 500, as a broken server would. */
    @Volatile
    var failing = false

    init {
        server.createContext("/weather/") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val reply: Any? = if (failing) null else when (exchange.requestURI.path.removePrefix("/weather/")) {
                "area" -> ok(cities.groupBy { it["province"].asString }.map { (province, list) ->
                    mapOf("name" to province, "children" to list.map { mapOf("name" to it["name"].asString) })
                })
                "location" -> location(query["lat"]?.toDoubleOrNull(), query["lon"]?.toDoubleOrNull())
                "now" -> city(query["city"], "message") { mapOf(
                    "city" to it["name"].asString, "temperature" to it["now"].asJsonObject["temperature"].asInt,
                    "weather" to typeName(it["now"].asJsonObject), "weatherType" to it["now"].asJsonObject["weatherType"].asString,
                    "humidity" to it["now"].asJsonObject["humidity"].asInt, "wind" to it["now"].asJsonObject["wind"].asString) }
                "hour24" -> city(query["city"], "msg") { c ->
                    val hour = LocalDateTime.now().hour
                    (0 until 24).map { i ->
                        val h = c.getAsJsonArray("hours")[(hour + i) % 24].asJsonObject
                        mapOf("time" to "%02d:00".format((hour + i) % 24), "temperature" to h["temperature"].asInt, "weather" to typeName(h))
                    }
                }
                "day15" -> city(query["city"], "msg") { c ->
                    c.getAsJsonArray("days").mapIndexed { i, d ->
                        val day = d.asJsonObject
                        mapOf("date" to LocalDate.now().plusDays(i.toLong()).format(DateTimeFormatter.ofPattern("MM-dd")),
                            "weather" to typeName(day), "high" to day["high"].asInt, "low" to day["low"].asInt)
                    }
                }
                else -> null
            }
            respond(exchange, reply)
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun ok(data: Any) = mapOf("code" to 200, "msg" to "ok", "data" to data)

    private fun typeName(entry: JsonObject) = types[entry["weatherType"].asString].asString

    private fun city(name: String?, messageKey: String, answer: (JsonObject) -> Any): Any {
        val city = cities.firstOrNull { it["name"].asString == name }
            ?: return mapOf("code" to 404, messageKey to "暂不支持该城市：${name.orEmpty()}")
        return mapOf("code" to 200, messageKey to "ok", "data" to answer(city))
    }

    /** The city within about 100 km of the point; without a point, the server's default city. */
    private fun location(lat: Double?, lon: Double?): Any {
        if (lat == null || lon == null) return ok(mapOf("city" to data["default"].asString))
        val nearest = cities.minByOrNull { km(lat, lon, it) }
        return if (nearest != null && km(lat, lon, nearest) < 100) ok(mapOf("city" to nearest["name"].asString))
        else mapOf("code" to 404, "msg" to "当前位置不在服务范围")
    }

    private fun km(lat: Double, lon: Double, city: JsonObject): Double {
        val dLat = lat - city["lat"].asDouble
        val dLon = (lon - city["lon"].asDouble) * cos(Math.toRadians(lat))
        return hypot(dLat, dLon) * 111.2
    }

    private fun respond(exchange: HttpExchange, reply: Any?) {
        val bytes = (if (reply == null) "{}" else gson.toJson(reply)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (reply == null) 500 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
