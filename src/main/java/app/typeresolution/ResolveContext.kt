package app.typeresolution

typealias ResolveContext = kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
