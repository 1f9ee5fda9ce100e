/*
 * Finds a NavController from an activity, a view or a fragment. navigateAction throttles
 * navigation using one top-level timestamp shared by every controller.
 */
package com.hh.hhlib.kotlinev

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

var lastNavTime = 0L//上次导航的时间 在两次导航间加入间隔时间避免快速连续点击
fun nav(activity: Activity, id: Int): NavController {
    return Navigation.findNavController(activity, id)
}

fun nav(view: View): NavController {
    return Navigation.findNavController(view)
}

fun Fragment.nav(): NavController {
    return NavHostFragment.findNavController(this)
}
fun NavController.navigateAction(id: Int,bundle: Bundle? = null,minInterval:Long = 500L){
    val currentTime = System.currentTimeMillis()
    val timeStamp: Long = lastNavTime;
    // With lastNavTime 1000 and the default 500, a call at 1400 is ignored and one at 1500
    // proceeds.
    if(currentTime >= timeStamp + minInterval){
        // Set before navigating, so even a failed navigate blocks the next call for the interval.
        // Failures are swallowed silently.
        lastNavTime = currentTime
        try {
            navigate(id,bundle)
        }catch (e:Exception){
            //忽略导航失败
        }
    }
}
