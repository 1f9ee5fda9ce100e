/*
 * Holds the Application. init must run before app is read, or the lateinit access throws.
 */
package com.hh.hhlib

import android.app.Application

object HhLib {
    lateinit var app: Application

    fun init(application: Application) {
        app = application
    }
}
