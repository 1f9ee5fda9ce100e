/*
 * Builds ViewModels scoped to a fragment or an activity. Overloads that take an Application use
 * AndroidViewModelFactory, which can construct view models whose constructor takes the
 * Application. The others use the owner's default factory. Repeated calls with the same owner and
 * class return the same instance while the owner's store lives.
 */
package com.hh.hhlib.kotlinev

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object ViewModelFactory {
    fun <T : ViewModel> createViewModel(
        fragment: Fragment,
        application: Application,
        clazz: Class<T>?
    ): T {
        val viewModelProvider = ViewModelProvider(
            fragment,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
        // The class parameter is nullable, but null throws NullPointerException here. The same
        // holds in every overload.
        return viewModelProvider[clazz!!]
    }
    fun <T : ViewModel> createViewModel(
        fragment: Fragment,
        clazz: Class<T>?
    ): T {
        val viewModelProvider = ViewModelProvider(fragment)
        return viewModelProvider[clazz!!]
    }
    fun <T : ViewModel> createViewModel(
        activity: FragmentActivity,
        application: Application,
        clazz: Class<T>?
    ): T {
        val viewModelProvider = ViewModelProvider(
            activity,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
        return viewModelProvider[clazz!!]
    }
    fun <T : ViewModel> createViewModel(
        activity: FragmentActivity,
        clazz: Class<T>?
    ): T {
        val viewModelProvider = ViewModelProvider(activity)
        return viewModelProvider[clazz!!]
    }
}
