package app.nullability

import I2.u_2
import Q2.c_2

/**
 * Single shared instances, so every access yields the same object.
 */
object NullabilityQualifiers {
    val nullabilityQualifier: c_2 = c_2(u_2.p)
    val mutabilityQualifier: c_2 = c_2(u_2.q)
}
