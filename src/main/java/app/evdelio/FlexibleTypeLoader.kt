package app.evdelio

import i3.r_2
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.jvm.JvmProtoBuf
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind
import m3.A_2
import m3.D_2
import m3.y_2

object FlexibleTypeLoader : r_2 {
    /**
     * Only "kotlin.jvm.PlatformType" builds a real type; the proto flag picks N2.i_2 or A_2.a. Any
     * other id yields an error type carrying the id and both bounds as text.
     */
    override fun a(
        proto: ProtoBuf.Type,
        flexibleId: String,
        lowerBound: D_2,
        upperBound: D_2
    ): y_2 =
        when (flexibleId) {
            "kotlin.jvm.PlatformType" -> {
                if (proto.g(JvmProtoBuf.g)) {
                    N2.i_2(lowerBound, upperBound)
                } else {
                    A_2.a(lowerBound, upperBound)
                }
            }
            else ->
                o3.i_2.c(ErrorTypeKind.ERROR_FLEXIBLE_TYPE, flexibleId, lowerBound.toString(), upperBound.toString())
        }
}
