package app.serialization

import androidx.lifecycle.viewmodel.ViewModelStoreProvider
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.internal.NavControllerImpl
import androidx.navigation.internal.NavDestinationImpl
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import com.privifen.eyemagnifier.ui.privacy.PrivacyPermissionActivity
import com.privifen.eyemagnifier.ui.weather.WeatherFragment
import com.privifen.eyemagnifier.util.ChineseTtsManager
import serialdescriptors.PolymorphicKind
import serialdescriptors.PolymorphicSerializerImpl
import serialdescriptors.SerialDescriptor
import serialdescriptors.SerialDescriptorImpl
import serialdescriptors.SerialDescriptors
import serialinternal.Platform

/**
 * Runs one of several small actions on [instance], chosen by [tableOffset].
 */
class DispatchInvoker(
    @JvmField val instance: Any,
    @JvmField val tableOffset: Int
) : Function0<Any?> {

    /**
     * Each offset fixes both the cast applied to instance and the value returned. An unknown
     * offset returns instance unchanged.
     */
    override fun invoke(): Any? {
        return when (tableOffset) {
            0 -> {
                val serializer = instance as PolymorphicSerializer<*>
                // Builds an OPEN descriptor with no type parameters. DispatchFunction1 offset 0
                // then adds its "type" and "value" elements.
                val descriptor = SerialDescriptors.buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic",
                    PolymorphicKind.OPEN,
                    emptyArray<SerialDescriptor>(),
                    DispatchFunction1(serializer, 0)
                )
                PolymorphicSerializerImpl(descriptor, serializer.baseClass)
            }
            1 -> {
                val td = instance as SerialDescriptorImpl
                // The hash covers both the descriptor and its parameter descriptors.
                Platform.computeHashCode(td, td.parameterDescriptors)
            }
            2 -> ViewModelStoreProvider.a(instance as ViewModelStoreProvider)
            3 -> NavBackStackEntry.d(instance as NavBackStackEntry)
            4 -> NavHostFragment.g(instance as NavHostFragment)
            5 -> NavControllerImpl.d(instance as Function0<*>)
            6 -> NavDestinationImpl.a(instance as String)
            7 -> SavedStateRegistryController.create(instance as SavedStateRegistryOwner)
            8 -> (instance as Array<*>).iterator()
            9 -> (instance as Iterable<*>).iterator()
            10 -> {
                // Always uses the first permission entry's intent, so an empty list throws here.
                val intent = PrivacyPermissionActivity.permissionEntries[0].intent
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
