/*
 * Shows a compass heading and the device's last known location. Sensor events flow from
 * sensorListener into updateHeading, which smooths the azimuth, picks one of eight direction
 * labels and rotates the dial image. The rotation vector sensor is used when the device has one;
 * otherwise accelerometer and magnetometer readings are combined once both have arrived. Listeners
 * are registered in onResume and removed in onPause, and each resume also rechecks location
 * permission. Location comes from the fused client's last known fix, and showLocation formats the
 * coordinates and looks up an address on a background thread.
 */
package com.privifen.eyemagnifier.ui.compass

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.ActivityCompassBinding
import java.util.Locale

class CompassActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCompassBinding
    private lateinit var sensorManager: SensorManager

    private var rotationSensor: Sensor? = null // 系统旋转矢量传感器
    private var accelerometerSensor: Sensor? = null // 加速度计
    private var magnetometerSensor: Sensor? = null // 磁力计

    /**
     * Each flag is set by the first event of its sensor; the fallback calculation waits until both
     * are true, so getRotationMatrix never runs on an array still holding its initial zeros.
     */
    private var accelerometerReady = false
    private var magnetometerReady = false

    /**
     * azimuth accumulates smoothed steps without wrapping, so it can pass 360 or go negative;
     * currentRotation is the end angle of the dial's last animation, always the negation of
     * azimuth.
     */
    private var azimuth = 0f // 当前方位角（未归一化）
    private var currentRotation = 0f // 罗盘图当前旋转角度

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var hasLocationPermission = false

    // onSensorChanged 中复用的缓存数组
    private val rotationMatrix = FloatArray(9)
    private val fallbackRotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)
    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)

    /**
     * Registered as a property initializer, during construction, because the Activity Result API
     * requires registration before the activity is started.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            hasLocationPermission = result.values.any { it }
            if (hasLocationPermission) {
                requestLastLocation()
            } else {
                binding.tvAddress.text = getString(R.string.compass_permission_denied)
            }
        }

    // ==========================================
    // 生命周期
    // ==========================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompassBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        binding.btnBack.setOnClickListener { finish() } // 点击返回立即销毁
        binding.btnRefreshLocation.setOnClickListener {
            if (hasLocationPermission) {
                requestLastLocation()
            } else {
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 页面可见时注册传感器监听
        rotationSensor?.let {
            sensorManager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_UI)
        }
        // The two fallback sensors are registered only when there is no rotation vector sensor, so
        // their events only ever feed the fallback branch below.
        if (rotationSensor == null) {
            accelerometerSensor?.let {
                sensorManager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_UI)
            }
            magnetometerSensor?.let {
                sensorManager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_UI)
            }
        }

        // Rechecked on every resume, so a permission granted or revoked in system settings while
        // the page was paused takes effect here.
        hasLocationPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        if (hasLocationPermission) {
            requestLastLocation() // 拉取上次定位记录
        } else {
            binding.tvLocation.text = getString(R.string.compass_permission_required_location)
        }
    }

    override fun onPause() {
        super.onPause()
        // 页面不可见时注销传感器监听
        sensorManager.unregisterListener(sensorListener)
    }

    // ==========================================
    // 传感器监听
    // ==========================================
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                
                Sensor.TYPE_ROTATION_VECTOR -> {
                    // getOrientation puts the azimuth in radians in element 0, within -π to π, so
                    // azimuthDegrees falls within -180 to 180.
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                    SensorManager.getOrientation(rotationMatrix, orientation)
                    val azimuthDegrees = Math.toDegrees(orientation[0].toDouble()).toFloat()
                    updateHeading(azimuthDegrees)
                }

                Sensor.TYPE_ACCELEROMETER -> {
                    // Copy the readings into the cached array that the fallback calculation reads
                    // on later events.
                    System.arraycopy(event.values, 0, gravity, 0, gravity.size)
                    accelerometerReady = true
                }

                Sensor.TYPE_MAGNETIC_FIELD -> {
                    System.arraycopy(event.values, 0, geomagnetic, 0, geomagnetic.size)
                    magnetometerReady = true
                }
            }

            // 无旋转矢量传感器时，用加速度计和磁力计计算方位 (Fall-back Calculation)
            if (rotationSensor == null) {
                if (accelerometerReady && magnetometerReady) {
                    // getRotationMatrix returns false when the two vectors cannot give a matrix,
                    // such as in free fall; that event then leaves the heading unchanged.
                    val success = SensorManager.getRotationMatrix(
                        fallbackRotationMatrix, null, gravity, geomagnetic
                    )
                    if (success) {
                        SensorManager.getOrientation(fallbackRotationMatrix, orientation)
                        val azimuthDegrees = Math.toDegrees(orientation[0].toDouble()).toFloat()
                        updateHeading(azimuthDegrees)
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    private fun updateHeading(degrees: Float) {
        // 平滑插值，按最短方向取角度差
        var delta = degrees - azimuth
        // Wrap the gap into -180..180 so smoothing turns the short way: with azimuth 350 and a
        // reading of 10, delta -340 becomes +20 instead of swinging back through 180.
        while (delta > 180) delta -= 360
        while (delta < -180) delta += 360
        // Each event closes 15% of the remaining gap: with a 20° gap, azimuth moves 3° and leaves
        // 17° for the next event.
        azimuth += delta * 0.15f // 阻尼系数 (数值越小越平滑)
        
        // Kotlin's Float.mod takes the sign of the divisor, so an azimuth of -30 gives 330 and 730
        // gives 10.
        val heading = azimuth.mod(360f)

        // 按归一化后的角度显示方向文字
        val directionText = when {
            // Eight 45° sectors are centred on the compass points; north straddles 0, so both ends
            // are tested, and 350 or 10 both give 北.
            heading < 22.5f || heading >= 337.5f -> "北"
            heading < 67.5f -> "东北"
            heading < 112.5f -> "东"
            heading < 157.5f -> "东南"
            heading < 202.5f -> "南"
            heading < 247.5f -> "西南"
            heading < 292.5f -> "西"
            else -> "西北"
        }
        // toInt truncates, so a heading of 359.7 shows as 359 rather than 360.
        binding.tvDegrees.text = "$directionText ${heading.toInt()}°"

        // 罗盘盘面反向旋转，使用未归一化的角度保证动画连续
        val toRotation = -azimuth
        val rotateAnim = RotateAnimation(
            currentRotation, toRotation,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnim.duration = 120
        // fillAfter keeps the dial at the end angle after the 120 ms animation, and the next
        // animation starts from that same angle via currentRotation.
        rotateAnim.fillAfter = true
        binding.ivCompassDial.startAnimation(rotateAnim)
        currentRotation = toRotation
    }

    private fun requestLastLocation() {
        // Shown while the asynchronous request runs; one of the listeners below replaces it.
        binding.tvAddress.text = getString(R.string.compass_acquiring_location)
        // The catch covers lastLocation throwing when permission is missing at call time; failures
        // after the call arrive through the failure listener instead.
        try {
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        showLocation(location)
                    } else {
                        // 无上次定位记录
                        binding.tvAddress.text = getString(R.string.compass_location_disabled)
                    }
                }
                .addOnFailureListener {
                    binding.tvAddress.text = getString(R.string.compass_location_disabled)
                }
        } catch (e: SecurityException) {
            // 无定位权限
            binding.tvAddress.text = getString(R.string.compass_permission_denied)
        }
    }

    // 显示经纬度并解析地址
    private fun showLocation(location: Location) {
        binding.tvLongitude.text = getString(R.string.compass_longitude_fmt, String.format("%.4f", location.longitude))
        binding.tvLatitude.text = getString(R.string.compass_latitude_fmt, String.format("%.4f", location.latitude))
        // Coordinates appear at once, while the address label waits for the geocoding below.
        binding.tvAddress.text = getString(R.string.compass_acquiring_location)

        // The geocoder may look the address up over the network, so it runs on a thread of its
        // own and the label is set back on the main thread.
        Thread {
            // Every path that yields no address (no geocoder service, no result, all fields empty,
            // or an exception) falls back to the coordinates with four decimals.
            val address = try {
                if (Geocoder.isPresent()) {
                    val geocoder = Geocoder(this, Locale.getDefault())
                    // The synchronous overload blocks until the lookup finishes and asks for at
                    // most one result.
                    @Suppress("DEPRECATION")
                    val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    val addr: Address? = addresses?.firstOrNull()
                    if (addr != null) {
                        val parts = StringBuilder()
                        addr.adminArea?.let { parts.append(it) }
                        // A separator is added only after a non-empty part, so a null adminArea
                        // and a locality give just the locality with no leading " · ".
                        addr.locality?.let { if (parts.isNotEmpty()) parts.append(" · "); parts.append(it) }
                        addr.subLocality?.let { if (parts.isNotEmpty()) parts.append(" · "); parts.append(it) }

                        val result = parts.toString()
                        // All three fields null leaves parts empty, and the coordinates are shown
                        // instead.
                        result.ifEmpty {
                            String.format("%.4f, %.4f", location.latitude, location.longitude)
                        }
                    } else {
                        String.format("%.4f, %.4f", location.latitude, location.longitude)
                    }
                } else {
                    // 设备无 Geocoder 服务时显示坐标
                    String.format("%.4f, %.4f", location.latitude, location.longitude)
                }
            } catch (e: Exception) {
                String.format("%.4f, %.4f", location.latitude, location.longitude)
            }
            // The address is computed off the main thread, but the view may only be updated on it.
            runOnUiThread { binding.tvAddress.text = address }
        }.start()
    }
}
