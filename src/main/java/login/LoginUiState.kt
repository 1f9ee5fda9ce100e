package login

/** What the login screen shows; countdown is the seconds left before a code can be sent again. */
data class LoginUiState(
    val phone: String = "",
    val code: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val isCodeSent: Boolean = false,
    val countdown: Int = 0,
    val isLoginSuccess: Boolean = false
)
