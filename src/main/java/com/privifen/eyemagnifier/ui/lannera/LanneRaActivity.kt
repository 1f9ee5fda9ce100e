/*
 * Shows editable text scrolling right to left across a container like an LED sign, with controls
 * for text, colour and one of three speeds. The input watcher, colour swatches and seek bar write
 * ledText, textColor and speedLevel and update tvLedText directly, and each speed change cancels
 * and replaces the one shared ValueAnimator. The play button, or turning to landscape, switches to
 * a screen-on immersive landscape mode and restarts the scroll shortly after; onDestroy cancels
 * the animator.
 */
package com.privifen.eyemagnifier.ui.lannera

import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.privifen.eyemagnifier.R
import lannera.listeners.LedClickDispatcher

class LanneRaActivity : AppCompatActivity() {

    var ledText = "爱你呦"  // 默认文字
    /**
     * Placeholder only; onCreate replaces it with the red LED colour before any view uses it.
     */
    var textColor = 0        // 默认颜色
    /**
     * Read by both scroll starters; values outside 0 to 2 fall back to the medium duration.
     */
    var speedLevel = 1       // 0: 慢, 1: 中, 2: 快
    var animator: ValueAnimator? = null
    /**
     * Set by enterFullscreenLandscape and never cleared here, so the landscape check in
     * onConfigurationChanged fires at most once.
     */
    var fullscreenActive = false

    lateinit var toolbar: Toolbar
    lateinit var ledContainer: FrameLayout
    lateinit var tvLedText: TextView
    lateinit var etInputText: EditText
    lateinit var seekBarSpeed: SeekBar
    lateinit var tvSpeedValue: TextView
    lateinit var tvColorValue: TextView
    lateinit var colorRed: View
    lateinit var colorGreen: View
    lateinit var colorBlue: View
    lateinit var colorYellow: View
    lateinit var btnPlay: MaterialButton
    /**
     * Maps each swatch view id to its colour value and the name shown in tvColorValue.
     */
    lateinit var colorMap: Map<Int, Pair<Int, String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        textColor = ContextCompat.getColor(this, R.color.led_red)

        // 初始化颜色映射表
        colorMap = mapOf(
            R.id.colorRed to Pair(ContextCompat.getColor(this, R.color.led_red), "红色"),
            R.id.colorGreen to Pair(ContextCompat.getColor(this, R.color.led_green), "绿色"),
            R.id.colorBlue to Pair(ContextCompat.getColor(this, R.color.led_blue), "蓝色"),
            R.id.colorYellow to Pair(ContextCompat.getColor(this, R.color.led_yellow), "黄色")
        )

        // Must run before any view field is touched, since it calls setContentView and fills the
        // lateinit fields.
        bindViews()
        tvLedText.setTextColor(textColor)

        // 返回按钮
        toolbar.setNavigationOnClickListener { finish() }

        // 输入框监听
        etInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty string, so the sign then shows nothing.
                ledText = s?.toString().orEmpty()
                tvLedText.text = ledText
            }
        })

        // 速度滑动条监听
        seekBarSpeed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Any progress change, from the user or not, restarts the scroll from the right
                // edge with the new duration.
                speedLevel = progress
                startLanneRa()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        setupColorButtons()

        // 设置播放按钮点击事件
        btnPlay.setOnClickListener { enterFullscreenLandscape() }

        startLanneRa()
    }

    fun bindViews() {
        // 设置布局
        setContentView(R.layout.activity_led_scroll)
        // toolbar
        toolbar = findViewById(R.id.toolbar_led)
        // 广告牌容器
        ledContainer = findViewById(R.id.led_container)
        // 控制面板
        tvLedText = findViewById(R.id.tv_led_text)
        etInputText = findViewById(R.id.et_input_text)
        seekBarSpeed = findViewById(R.id.seekBar_speed)
        tvSpeedValue = findViewById(R.id.tv_speed_value)
        tvColorValue = findViewById(R.id.tv_color_value)
        colorRed = findViewById(R.id.colorRed)
        colorGreen = findViewById(R.id.colorGreen)
        colorBlue = findViewById(R.id.colorBlue)
        colorYellow = findViewById(R.id.colorYellow)
        btnPlay = findViewById(R.id.btn_play)
        ledContainer.setOnClickListener(LedClickDispatcher(this, 6))
    }

    /**
     * An id missing from colorMap leaves colour and label unchanged.
     */
    fun applyColor(colorId: Int) {
        colorMap[colorId]?.let { (color, name) ->
            textColor = color
            tvLedText.setTextColor(color)
            tvColorValue.text = name
        }
    }

    fun setupColorButtons() {
        colorRed.setOnClickListener { applyColor(R.id.colorRed) }
        colorGreen.setOnClickListener { applyColor(R.id.colorGreen) }
        colorBlue.setOnClickListener { applyColor(R.id.colorBlue) }
        colorYellow.setOnClickListener { applyColor(R.id.colorYellow) }
    }

    fun startLanneRa() {
        // Cancelling first keeps a single animator running; otherwise the old one would keep
        // writing translationX alongside the new one.
        animator?.cancel()
        // 根据速度等级决定动画时长
        val duration = when (speedLevel) {
            0 -> 15000L
            1 -> 8000L
            2 -> 4000L
            else -> 8000L
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            // 文字从容器右侧移动到左侧之外
            addUpdateListener { animation ->
                val fraction = animation.animatedValue as Float
                val containerWidth = ledContainer.width
                // Widths are read on every frame, so a resize mid-pass takes effect at once. With
                // a 1000 px container and 300 px text, fraction 0 gives 1000 (just past the right
                // edge), 0.5 gives 350 and 1 gives -300 (fully off the left edge).
                tvLedText.translationX = containerWidth - (containerWidth + tvLedText.width) * fraction
            }
            start()
        }
    }

    /**
     * This works like startLanneRa but for any target. A null target does nothing and leaves the
     * current animator running.
     */
    fun startTextScroll(target: TextView?) {
        target?.let {
            animator?.cancel()
            val duration = when (speedLevel) {
                0 -> 15000L
                1 -> 8000L
                2 -> 4000L
                else -> 8000L
            }
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = duration
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                addUpdateListener { animation ->
                    val fraction = animation.animatedValue as Float
                    val containerWidth = ledContainer.width
                    // Same sweep as in startLanneRa, using the target's own width.
                    target.translationX = containerWidth - (containerWidth + target.width) * fraction
                }
                start()
            }
        }
    }

    fun enterFullscreenLandscape() {
        // Set first so the landscape callback this rotation may trigger does not run the setup
        // again.
        fullscreenActive = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        // Restarts the scroll on tvLedText after 100 ms, from the right edge, once the window has
        // had time to change.
        window.decorView.postDelayed({ startTextScroll(tvLedText) }, 100)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Turning to landscape outside fullscreen mode has the same effect as pressing play.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !fullscreenActive) {
            enterFullscreenLandscape()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the infinite animation so its update listener no longer moves tvLedText after the
        // activity is gone.
        animator?.cancel()
    }
}
