/*
 * Thin wrappers over kotlinx.serialization descriptors. buildSerialDescriptor forwards to the
 * library builder, spreading the type parameters and running the given lambda on the builder.
 * PolymorphicSerializerImpl delegates every descriptor member to the wrapped one and adds the base
 * class.
 */
package serialdescriptors

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlin.reflect.KClass

object SerialDescriptors {
    @OptIn(InternalSerializationApi::class)
    fun buildSerialDescriptor(
        serialName: String, kind: SerialKind, typeParameters: Array<SerialDescriptor>, builder: (ClassSerialDescriptorBuilder) -> Any?
    ): SerialDescriptor = kotlinx.serialization.descriptors.buildSerialDescriptor(serialName, kind, *typeParameters) { builder(this) }
}

/** A descriptor tied to the class its polymorphic serializer handles. */
class PolymorphicSerializerImpl(original: SerialDescriptor, val baseClass: KClass<*>) : SerialDescriptor by original
