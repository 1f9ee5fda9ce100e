/*
 * Runs the weather screen against a local WeatherServer that is started before each test on the
 * port of NetworkClient.baseUrl and stopped after it, so every request the app makes is answered
 * on this machine. Each test writes the chosen city into the zoomhelper_prefs preferences before a
 * fragment is hosted, and shown waits for the refresh spinner to stop before the bindings are
 * read. The tests cover a chosen city and a pull to refresh, the province-then-city picker, a city
 * found from the device location, error messages, and the cached city list of CityRepository.
 */
package com.privifen.eyemagnifier.ui

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.privifen.eyemagnifier.MainActivity
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.waitFor
import com.privifen.eyemagnifier.core.network.NetworkClient
import com.privifen.eyemagnifier.data.repository.CityRepository
import com.privifen.eyemagnifier.databinding.FragmentWeatherBinding
import com.privifen.eyemagnifier.host
import com.privifen.eyemagnifier.ui.weather.WeatherFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import servers.WeatherServer
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class WeatherTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: WeatherServer

    @Before
    fun startServer() {
        server = WeatherServer(URI(NetworkClient.baseUrl).port).start()
    }

    @After
    fun stopServer() = server.stop()


    /**
     * commit writes synchronously, so the city is in place before the next fragment is hosted and
     * loads.
     */
    private fun choose(city: String) =
        app.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE).edit().putString("weather_city", city).commit()

    private fun shown(): FragmentWeatherBinding {
        val b = host(WeatherFragment()).binding!!
        // Loading finishes off the main thread; the spinner stopping marks the end of the load
        // whether it succeeded or failed.
        waitFor { !b.swipeRefresh.isRefreshing }
        return b
    }

    @Test
    fun theChosenCityShowsNowHoursAndDaysInTheColourOfItsWeather() {
        choose("上海")
        val b = shown()
        assertEquals("上海", b.tvCity.text.toString())
        assertEquals("12°", b.tvTemperature.text.toString())
        assertEquals("阴", b.tvWeather.text.toString())
        // The now card is coloured by the weather reported for the city, so a different weather
        // gives a different colour.
        assertEquals(Color.parseColor("#8899AA"), (b.nowCard.background as ColorDrawable).color)
        assertEquals(24, b.hourList.childCount)
        assertEquals(15, b.dayList.childCount)

        choose("广州")
        // A pull: the layout shows its spinner and tells its listener.
        b.swipeRefresh.isRefreshing = true
        // SwipeRefreshLayout keeps its listener in the private mListener field, so it is reached
        // by reflection; setting isRefreshing alone does not notify it.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(b.swipeRefresh, "mListener").onRefresh()
        waitFor { !b.swipeRefresh.isRefreshing }
        // The new temperature and colour show that the refresh read the city chosen afterwards,
        // not the one loaded first.
        assertEquals("22°", b.tvTemperature.text.toString())
        assertEquals(Color.parseColor("#6BA3D6"), (b.nowCard.background as ColorDrawable).color)
    }

    @Test
    fun choosingAProvinceThenACityRefreshesTheWeather() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = Navigation.findNavController(main, R.id.nav_host_fragment_activity_main)
        // Opens the weather tab and waits for its first load to fill the temperature before the
        // city name is tapped.
        main.findViewById<android.view.View>(R.id.navigation_weather).performClick()
        waitFor { main.findViewById<TextView>(R.id.tvTemperature)?.text?.isNotEmpty() == true }
        // Tapping the city name is expected to navigate to the city picker.
        main.findViewById<TextView>(R.id.tvCity).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_city_picker, nav.currentDestination?.id)

        val provinces = main.findViewById<RecyclerView>(R.id.rvProvinces)
        val cities = main.findViewById<RecyclerView>(R.id.rvCities)
        // Lays the list out, then returns the row whose text matches; first throws
        // NoSuchElementException when no row matches.
        fun RecyclerView.row(text: String): TextView {
            measure(0, 0); layout(0, 0, 400, 2000)
            return (0 until childCount).map { getChildAt(it) as TextView }.first { it.text.toString() == text }
        }
        provinces.row("广东").performClick()
        // Cities load after a province is chosen; the chosen province is expected to list exactly
        // one city.
        waitFor { cities.adapter!!.itemCount == 1 }
        cities.row("广州").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_weather, nav.currentDestination?.id)
        // Back on the weather screen, both the new city and its temperature must appear after a
        // fresh load.
        waitFor { main.findViewById<TextView>(R.id.tvCity)?.text.toString() == "广州" && main.findViewById<TextView>(R.id.tvTemperature).text.toString() == "22°" }
    }

    @Test
    fun theLocationMapsToItsCityOrFallsBackToTheServersChoice() {
        // Coarse location permission and an enabled network provider let the location client
        // answer with the last known fix that at sets.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        fun at(lat: Double, lon: Double) = locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })

        // A fix inside a supported city's area is expected to name that city.
        at(30.25, 120.17)
        assertEquals("杭州", shown().tvCity.text.toString())
        // A fix that matches no supported city falls back to the city the server chooses.
        at(45.75, 126.63)
        assertEquals("北京", shown().tvCity.text.toString())
    }

    @Test
    fun anUnknownCityAndAServerErrorShowTheirMessages() {
        // A city the server does not support is named in the error text.
        choose("石家庄")
        val unknown = shown()
        assertEquals("暂不支持该城市：石家庄", unknown.tvError.text.toString())

        choose("上海")
        // failing makes the local server answer with an error, and its reason text is what reaches
        // tvError.
        server.failing = true
        val broken = shown()
        assertEquals("Internal Server Error", broken.tvError.text.toString())
    }

    @Test
    fun cityRepositoryFlattensLeavesAndKeepsTheListUntilForced() = runBlocking {
        val repository = CityRepository.getInstance()
        val cities = repository.getFlattenCities().getOrThrow()
        // Flattening keeps only the leaf cities, in the order they are listed.
        assertEquals(listOf("北京", "上海", "广州", "杭州", "成都"), cities)
        // Once loaded, the list is kept: with the server failing, a plain call still returns it, a
        // forced refresh of areas fails, and the kept list survives that failure.
        server.failing = true
        assertEquals(cities, repository.getFlattenCities().getOrThrow())
        assertTrue(repository.getAreas(forceRefresh = true).isFailure)
        assertEquals(cities, repository.getFlattenCities().getOrThrow())
    }
}
