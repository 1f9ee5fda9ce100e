/*
 * Application subclass that, at process start, exposes the application context and itself through
 * companion fields. It points StorageManager at the context, initializes MMKV and stores its
 * default instance in AppGlobals, then calls HhLib.init.
 */
package com.privifen.eyemagnifier

import android.annotation.SuppressLint
import android.content.Context
import com.hh.hhlib.HhLib
import com.hh.hhlib.base.BaseApp
import com.privifen.eyemagnifier.core.storage.StorageManager
import com.tencent.mmkv.MMKV
import storage.AppGlobals

class FhkjApp: BaseApp() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        @SuppressLint("StaticFieldLeak")
        lateinit var instance: FhkjApp

        @JvmStatic
        fun getTAG(): String {
            return "ZoomHelper"
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        instance = this
        // 初始化关键持久化
        StorageManager.appContext = applicationContext.applicationContext
        // MMKV.initialize must run before defaultMMKV() on the next line, which depends on it.
        MMKV.initialize(applicationContext)
        AppGlobals.mmkv = MMKV.defaultMMKV()
        HhLib.init(this)
    }


}
