package app.serialization

import serialdescriptors.ClassSerialDescriptorBuilder
import serialdescriptors.SerialDescriptor
import serialdescriptors.SerialDescriptors
import serialdescriptors.SerialKind
import serialinternal.StringSerializer

/**
 * Fills the descriptor of a [SealedClassSerializer]: [tableOffset] 0 adds the "type" and "value"
 * elements, any other value adds one element per subclass serializer.
 */
class SealedDescriptorBuilder(
    @JvmField val serializer: SealedClassSerializer<*>,
    @JvmField val tableOffset: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val builder = p1 as ClassSerialDescriptorBuilder
        return when (tableOffset) {
            0 -> {
                builder.element("type", StringSerializer.descriptor)
                val serializer = this.serializer
                // The nested "value" descriptor reuses this class with offset 1, which adds one
                // element per subclass serializer.
                builder.element(
                    "value",
                    SerialDescriptors.buildSerialDescriptor(
                        "kotlinx.serialization.Sealed<" + serializer.baseClass.l() + ">",
                        SerialKind.CONTEXTUAL,
                        emptyArray<SerialDescriptor>(),
                        SealedDescriptorBuilder(serializer, 1)
                    )
                )
                builder.annotations = serializer.annotations
                Unit
            }
            else -> {
                // Element names are the map keys, in the map's iteration order. An empty map
                // leaves the "value" descriptor with no elements.
                for (entry in (serializer.serializersByName as Map<*, *>).entries) {
                    builder.element(entry.key as String, (entry.value as SerializerBase<*>).descriptor)
                }
                Unit
            }
        }
    }
}
