/*
 * Keeps the global userBean as a JSON string in a Preference. init loads it if nonempty,
 * saveUseinfo writes it, and clearUserInfo blanks storage but leaves userBean unchanged.
 */
package com.privifen.eyemagnifier.bean

import com.google.gson.Gson
import com.hh.hhlib.kotlinev.util.toJson
import com.hh.hhlib.util.Preference

object UserInfoManager {
    var KEY_USER_INFO = "KEY_USER_INFO"

    private var userJson by Preference(KEY_USER_INFO, "")


    fun init() {
        if (userJson != "") {
            userBean = Gson().fromJson(userJson, UserInfoBean::class.java)
        }
    }

    fun saveUseinfo() {
        userJson = userBean.toJson()
    }

    fun clearUserInfo() {
        userJson = ""
    }
}
