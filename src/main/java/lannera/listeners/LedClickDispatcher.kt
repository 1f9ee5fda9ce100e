/*
 * Handles clicks on the LED screen according to a fixed action number: back, the four colour
 * buttons, or entering fullscreen. Any other number leaves fullscreen, reattaches the normal-mode
 * listeners and restarts scrolling.
 */
package lannera.listeners

import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity
import textwatcher.LedInputTextWatcher

/**
 * 按 action 编号分派点击：返回、切换颜色、进入全屏；其余编号退出全屏。
 */
class LedClickDispatcher(private val activity: LanneRaActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            ACTION_BACK -> activity.getOnBackPressedDispatcher().onBackPressed()
            // The four colour actions behave the same way: the colour comes from the id of the
            // clicked view, not from the action number.
            ACTION_COLOR_RED -> activity.applyColor(v.id)
            ACTION_COLOR_GREEN -> activity.applyColor(v.id)
            ACTION_COLOR_BLUE -> activity.applyColor(v.id)
            ACTION_COLOR_WHITE -> activity.applyColor(v.id)
            ACTION_ENTER_FULLSCREEN -> activity.enterFullscreenLandscape()
            else -> {
                // Cleared first, so that later speed changes restart the normal-mode scroll
                // instead of the fullscreen one.
                activity.fullscreenActive = false
                // Return to portrait and restore normal screen behavior
                // 返回视窗并恢复正常屏幕行为
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE)
                // After bindViews, listeners and the text colour are set again on the activity's
                // toolbar, input field, seek bar, buttons and LED text.
                activity.bindViews()
                activity.toolbar.setNavigationOnClickListener(LedClickDispatcher(activity, ACTION_BACK))
                activity.etInputText.addTextChangedListener(LedInputTextWatcher(activity, 2))
                activity.seekBarSpeed.setOnSeekBarChangeListener(SpeedBarListener(activity))
                activity.setupColorButtons()
                // The play button gets action 5, so the next tap enters fullscreen again.
                activity.btnPlay.setOnClickListener(LedClickDispatcher(activity, ACTION_ENTER_FULLSCREEN))
                activity.tvLedText.setTextColor(activity.textColor)
                // Re-engage scrolling with current settings
                //重新设置当前设置的滚动
                activity.startLanneRa()
            }
        }
    }

    companion object {
        private const val ACTION_BACK: Int = 0
        private const val ACTION_COLOR_RED: Int = 1
        private const val ACTION_COLOR_GREEN: Int = 2
        private const val ACTION_COLOR_BLUE: Int = 3
        private const val ACTION_COLOR_WHITE: Int = 4
        private const val ACTION_ENTER_FULLSCREEN: Int = 5
    }
}
