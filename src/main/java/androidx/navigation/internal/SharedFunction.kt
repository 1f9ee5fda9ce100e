/*
 * A single Function1 class that serves as several one-argument functions. The mode chosen at
 * construction sends the argument to a BaseViewModelExtKt error handler, a float conversion, a
 * sequence iterator, an identity, or a null test.
 */
package androidx.navigation.internal

import com.hh.hhlib.kotlinev.BaseViewModelExtKt
import com.hh.hhlib.notwork.AppException
import com.privifen.eyemagnifier.util.ChineseTtsManager

/** Function shared by several call sites; [mode] selects what it does with its argument. */
class SharedFunction(@JvmField val mode: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Each branch casts arg. An argument of the wrong type throws ClassCastException.
     */
    override fun invoke(arg: Any?): Any? {
        // Modes 3 to 6 yield Unit, because those handlers return nothing. Every unlisted mode, 0
        // to 2 included, yields the Boolean null test.
        return when (mode) {
            3 -> BaseViewModelExtKt.handleAppException(arg as AppException)
            4 -> BaseViewModelExtKt.handleThrowable(arg as Throwable)
            5 -> BaseViewModelExtKt.handleAppExceptionDefault(arg as AppException)
            6 -> BaseViewModelExtKt.handleThrowableDefault(arg as Throwable)
            7 -> ChineseTtsManager.convertFloats(arg as FloatArray)
            8 -> (arg as Sequence<*>).iterator()
            // 9 returns arg unchanged. Any mode outside 0 to 9 returns whether arg is null.
            9 -> arg
            else -> (arg == null)
        }
    }
}
