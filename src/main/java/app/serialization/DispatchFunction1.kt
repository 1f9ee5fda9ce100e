package app.serialization

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.ZoomState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.internal.NavGraphImpl
import builderlambdas.BuilderFunction
import collectionsupport.BaseCollection
import com.privifen.eyemagnifier.ui.calculator.CalculatorActivity
import com.privifen.eyemagnifier.ui.compass.CompassActivity
import com.privifen.eyemagnifier.ui.fontscale.FontScaleActivity
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity
import com.privifen.eyemagnifier.ui.lifeaccount.LifeAccountFragment
import com.privifen.eyemagnifier.ui.magnifier.MagnifierActivity
import com.privifen.eyemagnifier.ui.magnifier.MagnifierFragment
import com.privifen.eyemagnifier.ui.magnifier.ToolMagnifierActivity
import com.privifen.eyemagnifier.ui.mirror.MirrorActivity
import com.privifen.eyemagnifier.ui.toolbox.ToolboxFragment
import com.privifen.eyemagnifier.ui.weather.CityPickerFragment
import lannelix.actions.RecordDialogClickListener
import kotlin.jvm.internal.Ref
import lannera.listeners.ViewTypes
import records.DisplayCard
import serialdescriptors.ClassSerialDescriptorBuilder
import serialdescriptors.SerialDescriptor
import serialdescriptors.SerialDescriptorImpl
import serialdescriptors.SerialDescriptors
import serialdescriptors.SerialKind
import serialinternal.GeneratedSerialDescriptor
import serialinternal.JsonWriter
import serialinternal.StringSerializer
import serialinternal.Tuple3Serializer

/**
 * Runs one of several small actions on [instance] and the argument, chosen by [tableOffset].
 */
class DispatchFunction1(
    @JvmField val instance: Any,
    @JvmField val tableOffset: Int
) : Function1<Any?, Any?> {

    /**
     * Offsets 0, 2 and 4 fill a descriptor builder and return Unit. Offsets 1 and 3 build an
     * element label. Offsets above 12 ask the view-type listener.
     */
    override fun invoke(p1: Any?): Any? {
        return when (tableOffset) {
            0 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                // "type" is added before "value", so their element indices are 0 and 1.
                builder.element("type", StringSerializer.descriptor)
                val serializer = instance as PolymorphicSerializer<*>
                // The "value" element has CONTEXTUAL kind, so its concrete descriptor is not fixed
                // in this builder.
                builder.element(
                    "value",
                    SerialDescriptors.buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.l() + ">",
                        SerialKind.CONTEXTUAL,
                        emptyArray<SerialDescriptor>(),
                        BuilderFunction(4)
                    )
                )
                // Copies the serializer's annotation list, which PolymorphicSerializer declares as
                // empty.
                builder.annotations = serializer.emptyTypeArguments
                Unit
            }
            1 -> {
                val index = p1 as Int
                val descriptor = instance as SerialDescriptorImpl
                // Produces a label such as "name: kotlin.String". An index outside the element
                // arrays throws.
                descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName
            }
            2 -> {
                (p1 as ClassSerialDescriptorBuilder).annotations = (instance as JsonWriter).annotations
                Unit
            }
            3 -> {
                val index = p1 as Int
                val descriptor = instance as GeneratedSerialDescriptor
                // Produces the same label format as offset 1, reading the element descriptor
                // through getElementDescriptor.
                descriptor.elementNames[index] + ": " + descriptor.getElementDescriptor(index).serialName
            }
            4 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                val serializer = instance as Tuple3Serializer<*, *, *>
                // The order first, second, third fixes element indices 0, 1 and 2.
                builder.element("first", serializer.firstSerializer.descriptor)
                builder.element("second", serializer.secondSerializer.descriptor)
                builder.element("third", serializer.thirdSerializer.descriptor)
                Unit
            }
            5 -> NavGraphNavigator.c(instance as Ref.ObjectRef<*>, p1 as String)
            6 -> FragmentNavigator.c(instance as FragmentNavigator, p1 as NavBackStackEntry)
            7 -> NavGraphImpl.a(instance, p1 as NavDestination)
            8 -> BaseCollection.describeElement(instance as BaseCollection<*>, p1)
            9 -> {
                val record = p1 as DisplayCard
                val fragment = instance as LifeAccountFragment
                // Asks for confirmation before acting on the record. The positive button delegates
                // to RecordDialogClickListener, and the negative button only dismisses the dialog.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(2131820748)
                    .setMessage(2131820749)
                    .setPositiveButton(2131820995, RecordDialogClickListener(1, record, fragment))
                    .setNegativeButton(2131820596, null)
                    .show()
                Unit
            }
            10 -> {
                val state = p1 as ZoomState
                val fragment = instance as MagnifierFragment
                // Both zoom bounds are taken from the same ZoomState snapshot, so they stay
                // consistent with each other.
                fragment.minZoomRatio = state.minZoomRatio
                fragment.maxZoomRatio = state.maxZoomRatio
                Unit
            }
            11 -> {
                // Each known key opens its tool activity from the fragment's context. An unknown
                // key does nothing.
                when (p1 as String) {
                    "magnifier" -> (instance as ToolboxFragment).startActivity(
                        Intent(
                            instance.requireContext(),
                            MagnifierActivity::class.java
                        )
                    )
                    "led_scroll" -> (instance as ToolboxFragment).startActivity(
                        Intent(
                            instance.requireContext(),
                            LanneRaActivity::class.java
                        )
                    )
                    "calculator" -> (instance as ToolboxFragment).startActivity(
                        Intent(
                            instance.requireContext(),
                            CalculatorActivity::class.java
                        )
                    )
                    "mirror" -> (instance as ToolboxFragment).startActivity(
                        Intent(
                            instance.requireContext(),
                            MirrorActivity::class.java
                        )
                    )
                    "font_scale" -> (instance as ToolboxFragment).startActivity(
                        Intent(
                            instance.requireContext(),
                            FontScaleActivity::class.java
                        )
                    )
                    "tool_magnifier" -> (instance as ToolboxFragment).startActivity(
                        Intent(
                            instance.requireContext(),
                            ToolMagnifierActivity::class.java
                        )
                    )
                    "compass" -> (instance as ToolboxFragment).startActivity(
                        Intent(
                            instance.requireContext(),
                            CompassActivity::class.java
                        )
                    )
                    else -> {
                    }
                }
                Unit
            }
            12 -> {
                val reason = p1 as String
                val fragment = instance as CityPickerFragment
                // The flag and the reason are set before both refreshes, so the location state and
                // the city list both see the error.
                fragment.isLocating = false
                fragment.locationErrorReason = reason
                fragment.updateLocationState()
                fragment.updateCityList()
                Unit
            }
            else -> (instance as ViewTypes.Listener).getViewType(p1 as Int)
        }
    }
}
