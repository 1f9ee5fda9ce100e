/*
 * A ClassSerialDescriptorBuilder lambda whose invoke adds no elements, whatever kind it was built
 * with.
 */
package builderlambdas

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

/** A descriptor builder that adds nothing (kind 4, the default of buildSerialDescriptor). */
class BuilderFunction(private val kind: Int) : (ClassSerialDescriptorBuilder) -> Unit {
    override fun invoke(builder: ClassSerialDescriptorBuilder) {}
}
