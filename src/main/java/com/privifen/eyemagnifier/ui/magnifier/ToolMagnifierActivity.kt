/*
 * Shows the camera magnifier by placing one MagnifierFragment in its container.
 */
package com.privifen.eyemagnifier.ui.magnifier

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.privifen.eyemagnifier.R

/**
 * The camera magnifier of the toolbox: a screen that holds MagnifierFragment.
 */
class ToolMagnifierActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool_magnifier)
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so adding again would stack two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.magnifierContainer, MagnifierFragment()).commit()
        }
    }
}
