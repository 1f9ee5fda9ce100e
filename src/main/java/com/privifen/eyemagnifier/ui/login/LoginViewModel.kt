/*
 * Holds the login screen state in a MutableStateFlow and exposes a read-only view of it. The click
 * listener writes _uiState directly.
 */
package com.privifen.eyemagnifier.ui.login

import androidx.lifecycle.ViewModel
import com.privifen.eyemagnifier.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import login.LoginUiState

class LoginViewModel : ViewModel() {

    val repository = AuthRepository()

    val _uiState = MutableStateFlow(LoginUiState())
    val state = _uiState.asStateFlow()

    companion object {
        fun isValidPhone(phone: String): Boolean {
            // For example, "13800138000" is true, while a 10-character or non-digit string is
            // false.
            return phone.length == 11 && phone.all { it.isDigit() }
        }
    }
}
