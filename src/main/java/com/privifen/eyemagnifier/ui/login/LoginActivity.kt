/*
 * Hosts phone sign-in. Text edits push the trimmed phone and code into the view model's state, and
 * the two buttons hand off to LoginClickListener. Every emitted LoginUiState is rendered back onto
 * the views, so the view model owns all state and the screen only reads and reports it.
 */
package com.privifen.eyemagnifier.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.ActivityLoginBinding
import kotlinx.coroutines.flow.update
import login.LoginUiState

/**
 * Phone and code sign-in. A successful login returns RESULT_OK to the screen that opened it.
 */
class LoginActivity : AppCompatActivity() {

    lateinit var binding: ActivityLoginBinding
    lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        binding.btnBack.setOnClickListener { finish() }
        // Both fields trim on every change, so leading or trailing spaces never reach the state.
        binding.etPhone.doAfterTextChanged { text -> viewModel._uiState.update { it.copy(phone = text.toString().trim()) } }
        binding.etCode.doAfterTextChanged { text -> viewModel._uiState.update { it.copy(code = text.toString().trim()) } }
        binding.btnSendCode.setOnClickListener(LoginClickListener(this, 0))
        binding.btnLogin.setOnClickListener(LoginClickListener(this, 1))

        // launchWhenStarted pauses collection while the screen is stopped, so render never touches
        // views in the background.
        lifecycleScope.launchWhenStarted {
            viewModel.state.collect { render(it) }
        }
    }

    private fun render(state: LoginUiState) {
        // Sending is blocked during a request and while a countdown runs. With countdown 30 the
        // button is disabled and shows the countdown text; at 0 it returns to the send label.
        binding.btnSendCode.isEnabled = !state.isLoading && state.countdown == 0
        binding.btnSendCode.text =
            if (state.countdown > 0) getString(R.string.login_countdown, state.countdown) else getString(R.string.login_send_code)
        binding.btnLogin.isEnabled = !state.isLoading
        binding.tvError.text = state.error
        binding.tvError.visibility = if (state.error.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (state.isLoginSuccess) {
            Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show()
            setResult(RESULT_OK)
            finish()
        }
    }
}
