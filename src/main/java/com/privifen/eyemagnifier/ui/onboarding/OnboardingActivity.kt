/*
 * A single-button screen whose only job is to record that onboarding is done and report success to
 * its caller.
 */
package com.privifen.eyemagnifier.ui.onboarding

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.privifen.eyemagnifier.R

/**
 * Shown once, before the first countdown. Starting marks it completed and returns to the splash.
 */
class OnboardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        findViewById<Button>(R.id.btnStart).setOnClickListener {
            // The flag goes into the shared zoomhelper_prefs file; apply writes it asynchronously,
            // so finishing right after does not wait on disk.
            getSharedPreferences("zoomhelper_prefs", MODE_PRIVATE).edit()
                .putBoolean("feature_onboarding_completed", true).apply()
            setResult(RESULT_OK)
            finish()
        }
    }
}
