package app.evdelio

import R2.g_2
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType

sealed class JvmType {
    /**
     * primitiveType is nullable here, though every constant below sets it.
     */
    class PrimitiveJvmType(val primitiveType: JvmPrimitiveType?) : JvmType()
    class ObjectJvmType(val internalName: String) : JvmType()
    class ArrayJvmType(val elementType: JvmType) : JvmType()

    /**
     * final, so subclasses cannot change the text, which always comes from g_2.e.
     */
    final override fun toString() = g_2.e(this)

    /**
     * These are plain classes without equals, so two PrimitiveJvmType values are equal only if
     * they are the same instance.
     */
    companion object {
        val BOOLEAN = PrimitiveJvmType(JvmPrimitiveType.BOOLEAN)
        val CHAR = PrimitiveJvmType(JvmPrimitiveType.CHAR)
        val BYTE = PrimitiveJvmType(JvmPrimitiveType.BYTE)
        val SHORT = PrimitiveJvmType(JvmPrimitiveType.SHORT)
        val INT = PrimitiveJvmType(JvmPrimitiveType.INT)
        val FLOAT = PrimitiveJvmType(JvmPrimitiveType.FLOAT)
        val LONG = PrimitiveJvmType(JvmPrimitiveType.LONG)
        val DOUBLE = PrimitiveJvmType(JvmPrimitiveType.DOUBLE)
    }
}
