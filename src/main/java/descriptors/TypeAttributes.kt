package descriptors

typealias TypeAttributes = kotlin.reflect.jvm.internal.impl.types.TypeAttributes
