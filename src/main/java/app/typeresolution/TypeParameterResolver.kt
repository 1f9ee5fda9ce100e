package app.typeresolution

import kotlin.reflect.jvm.internal.impl.types.TypeAttributes
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaTypeParameter

/**
 * Абстракция для разрешения [JavaTypeParameter].
 */
interface TypeParameterResolver {

    /**
     * Разрешить данный [JavaTypeParameter] до [TypeAttributes]
     *
     * @param javaTypeParameter То, что требует разрешения
     * @return Результат разрешения или null
     */
    fun resolve(javaTypeParameter: JavaTypeParameter): TypeAttributes?

    /**
     * Заглушка, которая ничего не разрешает.
     */
    object EmptyTypeParameterResolver : TypeParameterResolver {
        // Always returns null, so a resolver that falls back to this one ends its chain with no
        // result.
        override fun resolve(javaTypeParameter: JavaTypeParameter): TypeAttributes? = null
    }
}
