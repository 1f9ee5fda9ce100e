/*
 * Loads and shows weather for one city. refreshWeather takes the city saved by the picker, or else
 * resolves one from location, then asks WeatherRepository for current conditions, the 24-hour
 * forecast and the 15-day forecast in turn, filling the views after each. View creation runs the
 * first load, and the city label opens the picker, whose choice is read on the next load.
 */
package com.privifen.eyemagnifier.ui.weather

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.camera2.internal.compat.workaround.ResultCallbackDispatcher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.gms.location.LocationServices
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.data.repository.WeatherRepository
import com.privifen.eyemagnifier.databinding.FragmentWeatherBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Weather now, for 24 hours and for 15 days, for the city chosen in the picker or else the located
 * one. Pull down to refresh; the city name opens the picker.
 */
class WeatherFragment : Fragment() {

    /**
     * Nullable so it can be cleared in onDestroyView, releasing the view hierarchy.
     */
    var binding: FragmentWeatherBinding? = null
    private val repository = WeatherRepository.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWeatherBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The refresh gesture is handled by ResultCallbackDispatcher with kind 0.
        binding!!.swipeRefresh.setOnRefreshListener(ResultCallbackDispatcher(this, 0))
        binding!!.tvCity.setOnClickListener { findNavController().navigate(R.id.navigation_city_picker) }
        refreshWeather()
    }

    fun refreshWeather() {
        // Does nothing without a view; b keeps the binding for the coroutine below.
        val b = binding ?: return
        b.swipeRefresh.isRefreshing = true
        // Launched in the view's lifecycle scope, so the load is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // A city saved by the picker wins. The location lookup runs only without one, and that
            // lookup throws if it finds no city.
            val city = requireContext().getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
                .getString("weather_city", null) ?: locatedCity()
            b.tvCity.text = city
            b.tvError.visibility = View.GONE
            // The three requests run one after another. A failure in one shows its message, but
            // the others still run, and the last failure's message is the one that stays.
            repository.getWeatherNow(city).onSuccess { now ->
                b.tvTemperature.text = getString(R.string.weather_temperature, now.temperature)
                b.tvWeather.text = now.weather
                b.tvDetail.text = getString(R.string.weather_detail, now.humidity, now.wind)
                // The repository maps weatherType to a color string, which Color.parseColor turns
                // into the card background.
                b.nowCard.setBackgroundColor(Color.parseColor(repository.getWeatherBgColor(now.weatherType)))
            }.onFailure { showError(it) }
            repository.getHour24(city).onSuccess { hours ->
                fill(b.hourList, hours.map { getString(R.string.weather_hour, it.time, it.weather, it.temperature) })
            }.onFailure { showError(it) }
            repository.getDay15(city).onSuccess { days ->
                fill(b.dayList, days.map { getString(R.string.weather_day, it.date, it.weather, it.low, it.high) })
            }.onFailure { showError(it) }
            // The spinner stops only after all three requests have returned.
            b.swipeRefresh.isRefreshing = false
        }
    }

    /** The device's last location mapped to a city when location is allowed, else the server's guess. */
    private suspend fun locatedCity(): String {
        // Without coarse-location permission, or with no cached fix, the server's own guess from
        // getLocation is used instead of coordinates.
        val allowed = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val location = if (allowed) LocationServices.getFusedLocationProviderClient(requireActivity()).lastLocation.await() else null
        return (if (location != null) repository.getCityByLocation(location.latitude, location.longitude)
        else repository.getLocation()).getOrThrow()
    }

    private fun showError(error: Throwable) {
        binding?.tvError?.text = error.message
        binding?.tvError?.visibility = View.VISIBLE
    }

    private fun fill(list: LinearLayout, lines: List<String>) {
        // Old rows are removed first, so repeated refreshes do not append duplicates.
        list.removeAllViews()
        lines.forEach { line ->
            list.addView(TextView(requireContext()).apply {
                text = line
                textSize = 18f
                gravity = Gravity.CENTER
                // These padding values are raw pixels, not dp.
                setPadding(24, 12, 24, 12)
                setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
