/*
 * An Application that is its own ViewModelStoreOwner, so ViewModels from appViewModelProvider
 * share one store for the whole process.
 */
package com.hh.hhlib.base

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Holds the ViewModels shared by the whole app (getAppViewModel).
 */
open class BaseApp : Application(), ViewModelStoreOwner {
    private val appViewModelStore = ViewModelStore()

    /**
     * Created on first use. The AndroidViewModelFactory lets AndroidViewModel subclasses receive
     * the Application.
     */
    val appViewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this))
    }

    override fun getViewModelStore(): ViewModelStore = appViewModelStore
}
