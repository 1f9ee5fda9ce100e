package serialdescriptors

typealias ClassSerialDescriptorBuilder = kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
typealias SerialDescriptor = kotlinx.serialization.descriptors.SerialDescriptor

object SerialKind {
    val CONTEXTUAL: kotlinx.serialization.descriptors.SerialKind = kotlinx.serialization.descriptors.SerialKind.CONTEXTUAL
}

object PolymorphicKind {
    val OPEN: kotlinx.serialization.descriptors.SerialKind = kotlinx.serialization.descriptors.PolymorphicKind.OPEN
}
