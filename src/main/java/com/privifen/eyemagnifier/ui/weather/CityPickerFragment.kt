/*
 * Builds a two-pane city chooser. Province names come from ChinaRegionLoader. The city pane shows
 * the selected province's cities, filtered by the server's flattened city list once that arrives.
 * A location lookup fills the header. Both adapters read the fragment's regions, selectedProvince
 * and city list directly, so updateCityList must run after any of these changes.
 */
package com.privifen.eyemagnifier.ui.weather

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.SharedClickListener
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.serialization.DispatchFunction1
import com.google.android.gms.location.LocationServices
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.data.model.ChinaRegion
import com.privifen.eyemagnifier.data.repository.ChinaRegionLoader
import com.privifen.eyemagnifier.data.repository.CityRepository
import com.privifen.eyemagnifier.data.repository.WeatherRepository
import com.privifen.eyemagnifier.databinding.FragmentCityPickerBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Provinces on the left, the chosen province's cities that have weather on the right, and the
 * located city on top. A city, located or listed, becomes the weather tab's city.
 */
class CityPickerFragment : Fragment() {

    /**
     * Nullable so it can be dropped in onDestroyView; asynchronous code reaches the views through
     * binding?., which does nothing once the view is gone.
     */
    var binding: FragmentCityPickerBinding? = null
    /**
     * Together with locatedCity, isLocating and locationErrorReason decide which text
     * updateLocationState shows.
     */
    var isLocating = false
    var locationErrorReason: String? = null
    /**
     * Null until a lookup succeeds; tapping the header does nothing while it is null.
     */
    private var locatedCity: String? = null
    private var regions: List<ChinaRegion> = emptyList()
    private var selectedProvince = 0
    /**
     * Null means the server list has not loaded or failed to load; no filtering is done then.
     */
    private var supportedCities: List<String>? = null
    private val provinceAdapter = ProvinceAdapter()
    private val cityAdapter = CityAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCityPickerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        regions = ChinaRegionLoader.load(requireContext())
        binding!!.rvProvinces.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvProvinces.adapter = provinceAdapter
        binding!!.rvCities.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvCities.adapter = cityAdapter
        binding!!.tvLocation.setOnClickListener { locatedCity?.let(::choose) }
        // The first call shows the unfiltered cities at once. The second call, made after the
        // server list loads, narrows them.
        updateCityList()
        viewLifecycleOwner.lifecycleScope.launch {
            supportedCities = CityRepository.getInstance().getFlattenCities().getOrNull()
            updateCityList()
        }
        locate()
    }

    private fun locate() {
        isLocating = true
        locationErrorReason = null
        updateLocationState()
        // fail is invoked with the message string whenever locating stops early.
        val fail = DispatchFunction1(this, 12)
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
            fail(getString(R.string.city_locate_no_permission))
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // lastLocation gives the cached fix and can be null when the device has none.
            val location = LocationServices.getFusedLocationProviderClient(requireActivity()).lastLocation.await()
            if (location == null) {
                fail(getString(R.string.city_locate_no_fix))
                return@launch
            }
            // A failed lookup leaves locatedCity null.
            locatedCity = WeatherRepository.getInstance().getCityByLocation(location.latitude, location.longitude).getOrNull()
            isLocating = false
            updateLocationState()
        }
    }

    fun updateLocationState() {
        // The locating text comes first, then any error message, and otherwise the located city.
        binding?.tvLocation?.text = when {
            isLocating -> getString(R.string.city_locating)
            locationErrorReason != null -> locationErrorReason
            else -> getString(R.string.city_located, locatedCity)
        }
    }

    fun updateCityList() {
        // getOrNull and orEmpty give an empty list when regions is empty or the index is out of
        // range.
        val cities = regions.getOrNull(selectedProvince)?.cities.orEmpty()
        // For a province with cities A, B and C and a server list holding A and C, the pane shows
        // A and C. With no server list it shows all three.
        cityAdapter.cities = supportedCities?.let { supported -> cities.filter { it in supported } } ?: cities
        cityAdapter.notifyDataSetChanged()
        // The province list is refreshed too, so the selected highlight follows selectedProvince.
        provinceAdapter.notifyDataSetChanged()
    }

    private fun choose(city: String) {
        requireContext().getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE).edit()
            .putString("weather_city", city).apply()
        findNavController().popBackStack()
    }

    class NameHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    /**
     * The root of the item_city layout must be a TextView, or this cast fails.
     */
    private fun nameHolder(parent: ViewGroup) =
        NameHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_city, parent, false) as TextView)

    inner class ProvinceAdapter : RecyclerView.Adapter<NameHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = nameHolder(parent)

        override fun getItemCount() = regions.size

        override fun onBindViewHolder(holder: NameHolder, position: Int) {
            holder.name.text = regions[position].name
            holder.name.isSelected = position == selectedProvince
            // The listener is rebuilt on each bind, so it carries the row's current position.
            holder.name.setOnClickListener(SharedClickListener(this, position, 4))
        }

        fun onProvinceClick(index: Int) {
            selectedProvince = index
            updateCityList()
        }
    }

    inner class CityAdapter : RecyclerView.Adapter<NameHolder>() {
        var cities: List<String> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = nameHolder(parent)

        override fun getItemCount() = cities.size

        override fun onBindViewHolder(holder: NameHolder, position: Int) {
            holder.name.text = cities[position]
            holder.name.setOnClickListener(SharedClickListener(this, position, 3))
        }

        /**
         * Maps the tapped row back to its city name through the list last set by updateCityList.
         */
        fun onCityClick(index: Int) = choose(cities[index])
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
