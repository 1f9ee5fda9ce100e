package app.evdelio

import kotlin.reflect.jvm.internal.impl.load.kotlin.e
import kotlin.reflect.jvm.internal.impl.load.kotlin.j_2

class ConstantLoader(private val kind: Int) : n2.o_2 {
    override fun invoke(container: Any?, field: Any?): Any? {
        // Throws ClassCastException if an argument has another type.
        container as e
        field as j_2
        // kind 0 reads container.c and any other kind reads container.b, both keyed by field.
        return if (kind == 0) container.c[field] else container.b[field]
    }

    companion object {
        val FROM_PROPERTY = ConstantLoader(0)
        val FROM_FIELD = ConstantLoader(1)
    }
}
