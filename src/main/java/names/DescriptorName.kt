package names

typealias DescriptorName = kotlin.reflect.jvm.internal.impl.name.Name
