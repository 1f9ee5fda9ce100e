/*
 * A LiveData that hands each non-null value to observers only until one of them handles it. One
 * hasBeenHandled flag gates every observe wrapper, and sendEvent refuses new values while the flag
 * is set. setEventValue or reset clears the flag so the next value can pass.
 */
package com.hh.hhlib.event

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * 保证只通知一次 观察者的liveData  适用于大多数场景
 */
class EventLiveData<T> : LiveData<T>() {
    /**
     * Shared by all observers of this instance, so once any one handles a value, the others skip
     * it until the flag is cleared.
     */
    private var hasBeenHandled = false

    var lastValue: T? = null//最后一次通知的值
        private set

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {//可以在activity也可以在fragment 但是fragment中建议使用observeInFragment
        super.observe(owner) {
            if (!hasBeenHandled && it != null) {
                hasBeenHandled = true
                observer.onChanged(it)
            }
        }
    }

    fun observeInActivity(owner: LifecycleOwner, observer: Observer<T>) {//确保只在activity中使用
        super.observe(owner) {
            if (!hasBeenHandled && it != null) {
                hasBeenHandled = true
                observer.onChanged(it)
            }
        }
    }

    fun observeInFragment(fragment: Fragment, observer: Observer<T>) {//确保只在fragment中使用
        // viewLifecycleOwner throws unless the fragment's view exists, so call this from
        // onViewCreated or later.
        super.observe(fragment.viewLifecycleOwner) {
            if (!hasBeenHandled && it != null) {
                hasBeenHandled = true
                observer.onChanged(it)
            }
        }
    }

    fun reset() {
        hasBeenHandled = false
    }

    /**
     * Returns false and drops the value while the previous one is handled and reset has not been
     * called.
     */
    fun sendEvent(value: T): Boolean {
        if (hasBeenHandled) return false
        lastValue = value
        super.setValue(value)
        return true
    }

    /**
     * Unlike sendEvent, this clears the flag first, so the value is always dispatched.
     */
    fun setEventValue(value: T) {
        hasBeenHandled = false
        lastValue = value
        super.setValue(value)
    }

    fun hasBeenHandled() = hasBeenHandled
}
