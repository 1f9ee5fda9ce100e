/*
 * Serializes any object with a new Gson instance on each call, using Gson's default settings.
 */
package com.hh.hhlib.kotlinev.util

import com.google.gson.Gson

fun Any.toJson(): String = Gson().toJson(this)
