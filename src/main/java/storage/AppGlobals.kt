package storage

import com.tencent.mmkv.MMKV

/**
 * The app's MMKV stores: mmkv holds the login data and is set by FhkjApp; the screens that use
 * the others open them by id.
 */
object AppGlobals {
    lateinit var mmkv: MMKV
    var eyeRestStorage: MMKV? = null
    var raldeRiaStorage: MMKV? = null
}
