/*
 * A property delegate backed by the hhlib_prefs file. Reads pick the getter by the default's type
 * and writes pick the setter by the value's type, so only String, Int, Boolean, Long and Float
 * work. The file is opened lazily on first access, which needs HhLib.init to have set the
 * Application.
 */
package com.hh.hhlib.util

import android.content.Context
import com.hh.hhlib.HhLib
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property kept in the app's SharedPreferences under name; default when it was never set. */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {
    private val prefs by lazy { HhLib.app.getSharedPreferences("hhlib_prefs", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is String -> prefs.getString(name, default)
        is Int -> prefs.getInt(name, default)
        is Boolean -> prefs.getBoolean(name, default)
        is Long -> prefs.getLong(name, default)
        is Float -> prefs.getFloat(name, default)
        else -> throw IllegalArgumentException("unsupported preference type")
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        prefs.edit().apply {
            // A null value throws before anything is written, and apply saves in the background.
            when (value) {
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Long -> putLong(name, value)
                is Float -> putFloat(name, value)
                else -> throw IllegalArgumentException("unsupported preference type")
            }
        }.apply()
    }
}
