/*
 * Fetches view models from the application-wide provider held by BaseApp, from an activity or from
 * a fragment's host activity, so all callers share one instance per class. The A variants differ
 * only in bounding the type to BaseViewModelH. getVmClazz reads the first type argument of an
 * object's direct superclass by reflection.
 */
package com.hh.hhlib.kotlinev

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.hh.hhlib.base.BaseApp
import com.hh.hhlib.base.BaseViewModelH
import java.lang.reflect.ParameterizedType

/*获取全局appViewModel*/
inline fun <reified VM : ViewModel> AppCompatActivity.getAppViewModel(): VM {
    // An Application that is not a BaseApp fails here with a NullPointerException carrying this
    // message, not a ClassCastException.
    val classType = this.application as? BaseApp ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
    return classType.appViewModelProvider[VM::class.java]
}
inline fun <reified VM : BaseViewModelH> AppCompatActivity.getAppViewModelA(): VM {
    val classType = this.application as? BaseApp ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
    return classType.appViewModelProvider[VM::class.java]
}

/*获取当前fragment依赖的activity全局viewModel*/
inline fun <reified VM : ViewModel> Fragment.getAppViewModel(): VM {
    // requireActivity throws if the fragment is not attached.
    val classType = this.requireActivity().application as? BaseApp ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
    return classType.appViewModelProvider[VM::class.java]
}
inline fun <reified VM : BaseViewModelH> Fragment.getAppViewModelA(): VM {
    val classType = this.requireActivity().application as? BaseApp ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
    return classType.appViewModelProvider[VM::class.java]
}

// 通过反射获取当前class的父类泛型类对象
fun <VM> getVmClazz(obj: Any): VM {
    // The direct superclass must be parameterized, or the cast throws ClassCastException. For
    // class A : Base<B>() this yields B's type, cast unchecked to VM.
    return (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as VM
}
