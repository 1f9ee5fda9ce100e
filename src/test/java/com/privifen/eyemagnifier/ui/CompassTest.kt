/*
 * Drives CompassActivity by registering simulated sensors with Robolectric's SensorManager shadow,
 * sending readings to the activity's listeners and reading the heading text back from the screen.
 * Sensors are added before each activity starts, so they already exist when the activity sets up.
 * The dial is smoothed, so one reading moves it only part of the way. The tests therefore repeat a
 * reading until the dial settles, and they accept a one-degree spread. The location tests set
 * permissions, the GPS provider and a last known fix, and they swap in a geocoder that records
 * which thread asked it.
 */
package com.privifen.eyemagnifier.ui

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.waitFor
import com.privifen.eyemagnifier.ui.compass.CompassActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSensor
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class CompassTest {

    /**
     * One application instance serves every test in the class, so permissions granted on it stay
     * in force for any activity started later in the same test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's SensorManager shadow lets the tests add sensors and push events to every
     * listener the activity registered.
     */
    private val sensorManager = shadowOf(app.getSystemService(SensorManager::class.java))

    /**
     * Adds the sensors first, then runs the whole create-start-resume setup, then drains the main
     * looper so work the activity posted during setup has updated the views. A test may call this
     * more than once, and each call builds a fresh activity.
     */
    private fun start(vararg sensorTypes: Int): CompassActivity {
        sensorTypes.forEach { sensorManager.addSensor(ShadowSensor.newInstance(it)) }
        val activity = Robolectric.buildActivity(CompassActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Each event carries a new ShadowSensor of the given type and the same values array. A times
     * of 80 or 30 feeds the smoothing enough identical readings to converge.
     */
    private fun send(type: Int, vararg values: Float, times: Int = 1) = repeat(times) {
        sensorManager.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build()
        )
    }

    /**
     * Turns the phone 40° on from a settled heading, counting on past full turns: the first reading
     * moves the dial 15% of the way, the short way round, and then it settles.
     */
    private fun turn(activity: CompassActivity, from: Int, to: Int) {
        // Builds a rotation-vector quaternion for a turn of `to` degrees about the vertical axis,
        // with z = -sin(to/2) and w = cos(to/2). For to = 90, half is 45°, so z = -0.7071 and w =
        // 0.7071, the same east reading the first test sends. Because sin and cos repeat, a `to`
        // of 810 or -630 produces the same reading as 90.
        val half = Math.toRadians(to / 2.0)
        send(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, -sin(half).toFloat(), cos(half).toFloat())
        // Keeps only the number between the space and the degree sign, so "东 96°" becomes 96.0.
        val shown = text(activity, R.id.tvDegrees).substringAfter(' ').removeSuffix("°").toDouble()
        // The expected value is the start heading moved 15% toward the target, wrapped into 0 to
        // 360. Going from 450 to 490 gives 456 mod 360 = 96. Going back from 810 to 770 gives 804
        // mod 360 = 84. Since the sensor only sees the target mod 360, these values hold only if
        // the dial takes the short way across north. The 1.5 tolerance covers whole-degree
        // rounding.
        assertEquals("$from -> $to", (from + (to - from) * 0.15).mod(360.0), shown, 1.5)
        // Thirty more identical readings settle the dial on `to`, so the next call can rely on its
        // `from`.
        send(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, -sin(half).toFloat(), cos(half).toFloat(), times = 30)
    }

    private fun text(activity: CompassActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun rotationVectorTurnsTheHeadingEastAfterAnyNumberOfTurns() {
        // Only a rotation-vector sensor exists here, so the heading has to come from it.
        val activity = start(Sensor.TYPE_ROTATION_VECTOR)
        // A turn of -90° about the vertical axis: the phone's top points east.
        send(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, -0.70710677f, 0.70710677f, times = 80)
        // The heading reads as a direction word, a space, and whole degrees. Both 89 and 90 are
        // accepted because the quaternion's floats and the smoothing approach can stop just short.
        val heading = text(activity, R.id.tvDegrees)
        assertTrue(heading, heading == "东 89°" || heading == "东 90°")
        // Two full turns clockwise, then four back.
        (1..18).forEach { turn(activity, 50 + 40 * it, 90 + 40 * it) }
        (17 downTo -18).forEach { turn(activity, 130 + 40 * it, 90 + 40 * it) }
        // The first loop ends at 810, and the second runs from 810 down to 90 - 720 = -630, which
        // is 90 mod 360. So after six net turns the dial must read east again.
        val counterclockwise = text(activity, R.id.tvDegrees)
        assertTrue(counterclockwise, counterclockwise == "东 89°" || counterclockwise == "东 90°")
    }

    @Test
    fun accelerometerAndMagnetometerTurnTheHeadingWestWithoutARotationSensor() {
        // No rotation-vector sensor is registered, so the heading can only come from gravity and
        // the magnetic field together.
        val activity = start(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)
        // A magnetic reading that arrives before any accelerometer reading leaves the text at
        // north 0°.
        send(Sensor.TYPE_MAGNETIC_FIELD, 20f, 0f, -40f)
        assertEquals("北 0°", text(activity, R.id.tvDegrees))
        // Gravity lies along +z, as for a phone lying flat and face up.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        // With the phone flat, a field whose horizontal part lies along +x puts north to the
        // phone's right, so its top points west. Eighty readings let the smoothing reach it.
        send(Sensor.TYPE_MAGNETIC_FIELD, 20f, 0f, -40f, times = 80)
        val heading = text(activity, R.id.tvDegrees)
        assertTrue(heading, heading == "西 270°" || heading == "西 269°")
    }

    /** The geocoder of a device that knows one address for every place. */
    @Implements(Geocoder::class)
    class OneAddressGeocoder {
        /**
         * This static state lives outside any one test. It stays null until getFromLocation runs.
         */
        companion object {
            var askedOnTheMainThread: Boolean? = null

            @JvmStatic
            @Implementation
            fun isPresent() = true
        }

        /**
         * Returns the same single address whatever coordinates or limit it is given, and records
         * whether it ran on the main looper's thread.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            askedOnTheMainThread = Looper.myLooper() == Looper.getMainLooper()
            return listOf(Address(Locale.CHINA).apply { adminArea = "北京市"; locality = "北京市"; subLocality = "东城区" })
        }
    }

    @Test
    @Config(shadows = [OneAddressGeocoder::class])
    fun lastLocationShowsCoordinatesAndAddress() {
        // The fine-location permission is granted before the activity starts, so its first look
        // already has permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix is stamped with the current time.
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9042; longitude = 116.4074; time = System.currentTimeMillis()
        }
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        // The GPS provider is enabled and given this fix as its last known location, so no live
        // updates are needed.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location)

        // Starting with no sensors leaves the compass idle, and only the location views matter
        // here.
        val activity = start()
        // The coordinates appear exactly as set, to four decimal places.
        assertEquals("经度：116.4074", text(activity, R.id.tvLongitude))
        assertEquals("纬度：39.9042", text(activity, R.id.tvLatitude))
        // The address arrives later than setup, so waitFor polls until the three address parts
        // appear joined by " · ".
        waitFor { text(activity, R.id.tvAddress) == "北京市 · 北京市 · 东城区" }
        // Expecting false rather than null shows that the lookup did run, and that it ran off the
        // main thread.
        assertEquals(false, OneAddressGeocoder.askedOnTheMainThread)
    }

    @Test
    fun noLastLocationAndDeniedPermissionShowTheirTexts() {
        // No location permission has been granted yet, so the location text asks for it.
        val denied = start()
        assertEquals(denied.getString(R.string.compass_permission_required_location), text(denied, R.id.tvLocation))
        // The refresh button triggers a permission request, which the shadow records instead of
        // showing a system dialog.
        denied.findViewById<TextView>(R.id.btnRefreshLocation).performClick()
        val request = shadowOf(denied).lastRequestedPermission
        // Every permission in the request is answered as denied.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(denied.getString(R.string.compass_permission_denied), text(denied, R.id.tvAddress))

        // Coarse location is now granted, but no provider is enabled and no last fix is set, so
        // the second activity shows the location-disabled text.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val noFix = start()
        assertEquals(noFix.getString(R.string.compass_location_disabled), text(noFix, R.id.tvAddress))
    }
}
