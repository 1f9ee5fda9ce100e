/*
 * Minimal serialization types: a ready String descriptor from the built-in serializer, an abstract
 * serializer with its base class and descriptor, and a descriptor interface with element names and
 * per-index descriptors.
 */
package serialinternal

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlin.reflect.KClass

object StringSerializer {
    val descriptor: SerialDescriptor = String.serializer().descriptor
}

/** A serializer of values of one base class, described by its descriptor. */
abstract class AbstractSerializer<T : Any> {
    abstract fun getBaseClass(): KClass<T>
    abstract val descriptor: SerialDescriptor
}

/** A descriptor whose element names and element descriptors are known by index. */
interface GeneratedSerialDescriptor {
    val elementNames: Array<String>
    fun getElementDescriptor(index: Int): SerialDescriptor
}
