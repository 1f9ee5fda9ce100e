/*
 * Holds the application Context. It must be assigned before appContext is read, or the lateinit
 * access throws.
 */
package com.privifen.eyemagnifier.core.storage

import android.content.Context

object StorageManager {
    lateinit var appContext: Context
}
