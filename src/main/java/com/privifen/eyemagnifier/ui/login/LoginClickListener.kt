/*
 * Handles the two clicks on the login screen: kind 0 requests a verification code, and any other
 * kind logs in. Both paths read the phone from the view model's current state and check it first.
 * They then launch a coroutine in the view model's scope that sets isLoading, calls the repository
 * and writes the outcome back into _uiState. A successful login stores the token and profile
 * fields in MMKV before it flags isLoginSuccess.
 */
package com.privifen.eyemagnifier.ui.login

import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.privifen.eyemagnifier.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.ApiResult
import storage.AppGlobals

/**
 * 登录页点击事件监听器
 *
 * kind 为 0 时获取验证码，其他值时登录。
 */
class LoginClickListener(private val target: LoginActivity, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // 获取验证码
                val vm = target.viewModel
                // This is a snapshot of the state at click time, so later edits do not affect this
                // request.
                val currentPhone = vm.state.value.phone

                // isValidPhone needs exactly 11 digits. On failure the error goes through the
                // state and no network call is made.
                if (!LoginViewModel.isValidPhone(currentPhone)) {
                    vm._uiState.update { it.copy(error = "请输入正确的手机号") }
                    return
                }

                // The work runs in viewModelScope, so it is cancelled when the view model is
                // cleared, not when the view goes away.
                vm.viewModelScope.launch {
                    vm._uiState.update { it.copy(isLoading = true, error = null) }

                    when (val result = vm.repository.sendCode(currentPhone)) {
                        is ApiResult.Success -> {
                            vm._uiState.update { it.copy(isLoading = false, error = null, isCodeSent = true) }
                            // The countdown runs in its own coroutine, separate from the request.
                            // 60 downTo 0 yields 61 values, each held for one second, and ends on
                            // 0.
                            vm.viewModelScope.launch {
                                for (remaining in 60 downTo 0) {
                                    vm._uiState.update { it.copy(countdown = remaining) }
                                    delay(1000)
                                }
                            }
                        }
                        is ApiResult.Error -> {
                            // isLoading is reset and the repository's message is shown through the
                            // state.
                            vm._uiState.update { it.copy(isLoading = false, error = result.message) }
                        }
                    }
                }
            }
            else -> {
                // 登录
                val currentState = target.viewModel.state.value
                // This is a length check only. For example, "1380013800a" passes here but fails
                // isValidPhone below, so it shows the error state instead of this toast.
                if (currentState.phone.length != 11) {
                    Toast.makeText(target, R.string.login_phone_error, Toast.LENGTH_SHORT).show()
                    return
                }
                // The agreement box must be ticked before any network call.
                if (!target.binding.cbAgreement.isChecked) {
                    Toast.makeText(target, R.string.login_agreement_hint, Toast.LENGTH_SHORT).show()
                    return
                }

                val vm = target.viewModel
                val phone = currentState.phone
                // The code is passed as it is, and nothing here checks that it is empty.
                val code = currentState.code

                if (!LoginViewModel.isValidPhone(phone)) {
                    vm._uiState.update { it.copy(error = "请输入正确的手机号") }
                    return
                }

                vm.viewModelScope.launch {
                    vm._uiState.update { it.copy(isLoading = true, error = null) }

                    when (val result = vm.repository.login(phone, code)) {
                        is ApiResult.Success -> {
                            val user = result.data.user
                            AppGlobals.mmkv.encode("user_token", result.data.accessToken)
                            AppGlobals.mmkv.encode("user_id", user.id)
                            // A null phone, nickname or avatar is stored as an empty string.
                            AppGlobals.mmkv.encode("user_phone", user.phone ?: "")
                            AppGlobals.mmkv.encode("user_nickname", user.nickname ?: "")
                            AppGlobals.mmkv.encode("user_avatar", user.avatar ?: "")

                            // Success is flagged only after every value above is written.
                            vm._uiState.update { it.copy(isLoading = false, error = null, isLoginSuccess = true) }
                        }
                        is ApiResult.Error -> {
                            vm._uiState.update { it.copy(isLoading = false, error = result.message) }
                        }
                    }
                }
            }
        }
    }
}
