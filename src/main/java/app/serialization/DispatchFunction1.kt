/*
 * Runs one of several unrelated one-argument actions, picked by tableOffset, after casting both
 * instance and the argument to the types that branch expects. If either cast does not match, the
 * call throws ClassCastException. Offset 0 is the element builder that DispatchInvoker's offset 0
 * passes to buildSerialDescriptor, so it runs while the polymorphic descriptor is being built. The
 * other branches format an element label, ask before deleting a record, copy camera zoom bounds,
 * open toolbox screens or record a location failure. Branches that act only through side effects
 * return Unit.
 */
package app.serialization

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.ZoomState
import builderlambdas.BuilderFunction
import com.privifen.eyemagnifier.R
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
import lannera.listeners.ViewTypes
import app.ralderia.DrugAccountRecord as DisplayCard
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import serialdescriptors.SerialDescriptors
import kotlinx.serialization.descriptors.SerialKind
import serialinternal.GeneratedSerialDescriptor
import serialinternal.StringSerializer

/**
 * Runs one of several small actions on [instance] and the argument, chosen by [tableOffset].
 */
class DispatchFunction1(
    @JvmField val instance: Any,
    @JvmField val tableOffset: Int
) : Function1<Any?, Any?> {

    /**
     * Offset 0 fills a descriptor builder and returns Unit. Offset 3 builds an element label.
     * Offsets above 12 ask the view-type listener.
     */
    override fun invoke(p1: Any?): Any? {
        // Any offset without its own branch goes to the listener branch, not only offsets above
        // 12. This includes 1, 2, 4 to 8 and negative values, so those casts must also hold for
        // them.
        return when (tableOffset) {
            0 -> {
                // The builder is the one buildSerialDescriptor hands in while it builds the
                // descriptor.
                val builder = p1 as ClassSerialDescriptorBuilder
                // Elements keep the order they are added in, so "type" gets index 0 and "value"
                // gets index 1.
                builder.element("type", StringSerializer.descriptor)
                val serializer = instance as PolymorphicSerializer<*>
                // The value descriptor is contextual and named after the base class. For example,
                // base class Shape gives "kotlinx.serialization.Polymorphic<Shape>". If simpleName
                // is null, as for an anonymous class, the string concatenation inserts the text
                // null.
                builder.element(
                    "value",
                    SerialDescriptors.buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        SerialKind.CONTEXTUAL,
                        emptyArray<SerialDescriptor>(),
                        BuilderFunction(4)
                    )
                )
                // This copies the serializer's annotation list, which the shown serializer sets to
                // an empty list.
                builder.annotations = serializer.emptyTypeArguments
                Unit
            }
            3 -> {
                // The index must lie within elementNames. An index out of range throws instead of
                // returning a label.
                val index = p1 as Int
                val descriptor = instance as GeneratedSerialDescriptor
                // Produces a label such as "name: kotlin.String", reading the element descriptor
                // through getElementDescriptor.
                descriptor.elementNames[index] + ": " + descriptor.getElementDescriptor(index).serialName
            }
            9 -> {
                val record = p1 as DisplayCard
                val fragment = instance as LifeAccountFragment
                // This only asks the user to confirm. The positive button hands the record and
                // fragment to RecordDialogClickListener with mode 1, and the cancel button has no
                // listener, so it just closes the dialog. requireContext throws if the fragment is
                // not attached.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.life_account_delete_title)
                    .setMessage(R.string.life_account_delete_message)
                    .setPositiveButton(R.string.life_account_delete_confirm, RecordDialogClickListener(1, record, fragment))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show()
                Unit
            }
            10 -> {
                val state = p1 as ZoomState
                val fragment = instance as MagnifierFragment
                // Both bounds are overwritten on every ZoomState delivered, so the fragment always
                // holds the latest ratios.
                fragment.minZoom = state.minZoomRatio
                fragment.maxZoom = state.maxZoomRatio
                Unit
            }
            11 -> {
                // Keys must match exactly. An unknown key starts nothing and still returns Unit.
                // Each branch builds its Intent from the fragment's context, so the fragment must
                // be attached.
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
                // The flag and the reason are stored before the two refresh calls. This way both
                // refreshes already see that locating has stopped and why.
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
