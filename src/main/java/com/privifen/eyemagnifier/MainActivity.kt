/*
 * The single activity hosting the bottom-navigation screens. Before super.onCreate, it copies a
 * saved font scale into the system setting. It then inflates the binding and wires the
 * BottomNavigationView to the NavHostFragment's controller, with a separate reselect handler. Each
 * time the window gains focus, it lays content out behind the status bar.
 */
package com.privifen.eyemagnifier

import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.privifen.eyemagnifier.core.storage.StorageManager
import com.privifen.eyemagnifier.databinding.ActivityMainBinding
import nav.NavReselectListener

class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // 应用用户保存的字体大小
        getSharedPreferences("zoomhelper_prefs", MODE_PRIVATE).let { prefs ->
            val fontScale = prefs.getFloat("font_user_scale", 1.0f)
            // Writes only when the saved value differs from the default 1.0 and the app may write
            // system settings: a stored 1.3 is written, while a stored 1.0 is skipped.
            if (fontScale != 1.0f && Settings.System.canWrite(this)) {
                try {
                    Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, fontScale)
                } catch (error: Exception) {
                    // 写入失败则忽略
                }
            }
        }
        super.onCreate(savedInstanceState)

        // 确保存储管理器初始化
        StorageManager.appContext = applicationContext

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast assumes nav_host_fragment_activity_main is a NavHostFragment; if it is not, the
        // cast throws ClassCastException.
        val navController = (supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment)
            .navController
        val navView: BottomNavigationView = binding.bottomNav

        // 配置BottomNavigationView
        navView.setupWithNavController(navController)

        // 处理底部导航项重选
        navView.setOnItemReselectedListener(NavReselectListener(navController))

        // 设置窗口软键盘适应
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on every focus gain. LAYOUT_FULLSCREEN draws content under the status bar, and
        // LAYOUT_STABLE keeps insets fixed as the bars show or hide.
        if (hasFocus) {
            // 沉浸式状态栏
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }
}
