package app.serialization

import builtinserializers.BuiltinSerializers
import kotlinx.serialization.modules.b_2
import serialinternal.Platform
import serializerlookup.SerializerCache
import kotlin.reflect.KType

object TypeSerializerResolver {

    /**
     * "Reverse resolution from type to its serializer"
     */
    @JvmStatic
    fun findSerializer(
        module: b_2,
        type: KType,
        failOnMissingTypeArgSerializer: Boolean
    ): SerializerBase<*>? {
        val kclass = Platform.classOf(type)
        val isMarkedNullable = type.isMarkedNullable
        // A star projection has a null type, so any star argument fails here with
        // IllegalArgumentException.
        val typeArguments = type.arguments
            .map { ti ->
                requireNotNull(ti.type) { "Star projections in type arguments are not allowed, but had ${ti.type}" }
            }

        fun findTypeArgumentRootSerializer(): SerializerBase<*>? =
            if (typeArguments.isEmpty()) {
                // A polymorphic class that the module can resolve skips the builtin lookup and is
                // handled further down.
                if (!Platform.isPolymorphic(kclass) || module.d(
                        kclass,
                        emptyList()
                    ) == null
                ) {
                    if (isMarkedNullable) {
                        Builtins.nullable.serializer(kclass)
                    } else {
                        Builtins.plain.serializer(kclass)
                    }
                } else {
                    null
                }
            } else if (!module.f) {
                if (!isMarkedNullable) {
                    Builtins.parametrized.find(
                        kclass,
                        typeArguments
                    ).getOrNull()
                } else {
                    Builtins.nullableParametrized.find(
                        kclass,
                        typeArguments
                    ).getOrNull()
                }
            } else {
                null
            }

        findTypeArgumentRootSerializer()
            ?.let { serializer ->
                return serializer
            }
        val selectedSerializer: SerializerBase<*>? = if (typeArguments.isEmpty()) {
            SerializerCache.lookup(kclass)
                ?: module.d(kclass, emptyList())
                ?: if (Platform.isPolymorphic(kclass)) {
                    PolymorphicSerializer(kclass)
                } else {
                    null
                }
        } else {
            // A null result from collect ends the search with no serializer.
            val serializers = SerializerCache.collect(module, typeArguments, failOnMissingTypeArgSerializer)
                ?: return null
            // Fallback order is the cached builder, then the module, then a PolymorphicSerializer,
            // and the last applies only to polymorphic classes.
            SerializerCache.build(kclass, serializers, TypeArgumentsInvoker(typeArguments, 2))
                ?: module.d(kclass, serializers)
                ?: if (Platform.isPolymorphic(kclass)) {
                    PolymorphicSerializer(kclass)
                } else {
                    null
                }
        }
        // Nullable wrapping happens once, after selection, so both branches above yield the plain
        // serializer.
        return selectedSerializer?.let { serializer ->
            if (isMarkedNullable) {
                BuiltinSerializers.nullable(serializer)
            } else {
                serializer
            }
        }
    }
}
