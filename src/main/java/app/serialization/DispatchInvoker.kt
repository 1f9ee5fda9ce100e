/*
 * Zero-argument counterpart of DispatchFunction1: tableOffset picks what to build or trigger for
 * instance. Offset 0 is the initializer behind PolymorphicSerializer's descriptorHolder. Any
 * offset without a branch returns instance unchanged.
 */
package app.serialization

import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import com.privifen.eyemagnifier.ui.privacy.PrivacyPermissionActivity
import com.privifen.eyemagnifier.ui.weather.WeatherFragment
import com.privifen.eyemagnifier.util.ChineseTtsManager
import kotlinx.serialization.descriptors.PolymorphicKind
import serialdescriptors.PolymorphicSerializerImpl
import kotlinx.serialization.descriptors.SerialDescriptor
import serialdescriptors.SerialDescriptors

/**
 * Runs one of several small actions on [instance], chosen by [tableOffset].
 */
class DispatchInvoker(
    @JvmField val instance: Any,
    @JvmField val tableOffset: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (tableOffset) {
            0 -> {
                val serializer = instance as PolymorphicSerializer<*>
                // The descriptor is an open polymorphic kind whose elements are added by
                // DispatchFunction1 offset 0. Under the PUBLICATION lazy mode, this can run more
                // than once in parallel, and only the first result is kept.
                val descriptor = SerialDescriptors.buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic",
                    PolymorphicKind.OPEN,
                    emptyArray<SerialDescriptor>(),
                    DispatchFunction1(serializer, 0)
                )
                PolymorphicSerializerImpl(descriptor, serializer.baseClass)
            }
            7 -> SavedStateRegistryController.create(instance as SavedStateRegistryOwner)
            8 -> (instance as Array<*>).iterator()
            9 -> (instance as Iterable<*>).iterator()
            10 -> {
                // This always opens the first permission definition, so an empty list throws.
                val intent = PrivacyPermissionActivity.permissionDefs[0].intent
                (instance as PrivacyPermissionActivity).startActivity(intent)
                Unit
            }
            11 -> {
                (instance as WeatherFragment).refreshWeather()
                Unit
            }
            12 -> ChineseTtsManager.createTts(instance as ChineseTtsManager)
            else -> instance
        }
    }
}
