package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import serialinternal.AbstractSerializer
import kotlin.reflect.KClass

/**
 * Serializer for polymorphic values of [baseClass]. Its descriptor is built lazily
 * and holds a "type" element and a "value" element.
 */
class PolymorphicSerializer<T : Any>(@JvmField val baseClass: KClass<T>) : AbstractSerializer<T>() {

    @JvmField
    val emptyTypeArguments: List<Annotation> = emptyList()

    /**
     * PUBLICATION mode may run the builder on several threads at once, but only the first finished
     * result is stored and shared.
     */
    @JvmField
    val descriptorHolder: Lazy<Any?> = lazy(LazyThreadSafetyMode.PUBLICATION, DispatchInvoker(this, 0))

    override fun getBaseClass(): KClass<T> = baseClass

    override val descriptor: SerialDescriptor
        get() = descriptorHolder.value as SerialDescriptor

    override fun toString(): String = "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
