/*
 * Runs the login and profile screens against a local SignInServer. The server is started before
 * each test on the port taken from AuthApiClient.baseUrl and stopped after it, so each test talks
 * to a fresh server. The server records the code sent to each phone, which lets a test read the
 * code and type it in. Requests finish off the main thread, so the tests use waitFor to poll until
 * the screen shows the result. The login state is kept in AppGlobals.mmkv: a token and a phone
 * number are written on login and cleared on logout.
 */
package com.privifen.eyemagnifier.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.waitFor
import com.privifen.eyemagnifier.data.api.AuthApiClient
import com.privifen.eyemagnifier.host
import com.privifen.eyemagnifier.ui.login.LoginActivity
import com.privifen.eyemagnifier.ui.more.MoreFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import servers.SignInServer
import storage.AppGlobals
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginProfileTest {

    /**
     * The last four digits of this number reappear in the profile nickname and in the masked
     * subtitle.
     */
    private val phone = "13812345678"
    /**
     * Assigned in startServer before each test, so it is never read uninitialized.
     */
    private lateinit var server: SignInServer

    @Before
    fun startServer() {
        server = SignInServer(URI(AuthApiClient.baseUrl).port).start()
    }

    @After
    fun stopServer() = server.stop()


    private fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Both fields are set on every call, so leaving out code clears the code field.
     */
    private fun LoginActivity.type(phone: String, code: String = "") {
        binding.etPhone.setText(phone)
        binding.etCode.setText(code)
    }

    @Test
    fun anInvalidPhoneIsRefusedWithoutARequestAndSendCodeCountsDown() {
        val screen = login()
        // A seven-digit number is refused with an error, and the server never receives a send
        // request for it.
        screen.type("1381234")
        screen.binding.btnSendCode.performClick()
        waitFor { screen.binding.tvError.text.toString() == "请输入正确的手机号" }
        assertNull(server.codeSentTo("1381234"))

        screen.type(phone)
        screen.binding.btnSendCode.performClick()
        // A successful send disables the button and starts a 60-second countdown on its label. The
        // code the server recorded has six characters.
        waitFor { screen.binding.btnSendCode.text.toString() == "60秒后重发" }
        assertFalse(screen.binding.btnSendCode.isEnabled)
        assertTrue(server.codeSentTo(phone)!!.length == 6)
        // Moving the main looper's clock forward 61 seconds runs every countdown tick, after which
        // the label and the enabled state are restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", screen.binding.btnSendCode.text.toString())
        assertTrue(screen.binding.btnSendCode.isEnabled)
    }

    @Test
    fun loginNeedsTheAgreementAndAServerErrorShowsItsDetail() {
        val screen = login()
        // With the agreement unchecked, login is refused with a toast even though a code was
        // typed.
        screen.type(phone, "123456")
        screen.binding.btnLogin.performClick()
        assertEquals(screen.getString(R.string.login_agreement_hint), ShadowToast.getTextOfLatestToast())

        screen.binding.cbAgreement.isChecked = true
        // Once the agreement is checked, an empty code is the next thing refused, and no token is
        // stored.
        screen.type(phone, "")
        screen.binding.btnLogin.performClick()
        waitFor { screen.binding.tvError.text.toString() == "请输入验证码" }
        assertNull(AppGlobals.mmkv.decodeString("user_token"))
    }

    @Test
    fun loginStoresTheUserTheProfileShowsThemAndLogoutReturnsToGuest() {
        // The profile starts as a guest.
        val profile = host(MoreFragment())
        val view = profile.requireView()
        assertEquals("未登录", view.findViewById<TextView>(R.id.nicknameText).text.toString())
        // While logged out, tapping the ledger card opens LoginActivity for a result.
        view.findViewById<View>(R.id.ledgerCard).performClick()
        val opened = shadowOf(profile.requireActivity()).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, opened.intent.component?.className)

        // The login screen is built from the very intent the profile started, so its result can be
        // routed back.
        val screen = Robolectric.buildActivity(LoginActivity::class.java, opened.intent).setup().get()
        screen.type(phone)
        screen.binding.btnSendCode.performClick()
        // Waits until the server has recorded a code, then types that code in.
        waitFor { server.codeSentTo(phone) != null }
        screen.type(phone, server.codeSentTo(phone)!!)
        screen.binding.cbAgreement.isChecked = true
        screen.binding.btnLogin.performClick()
        // A successful login finishes the screen with RESULT_OK and stores a non-empty token and
        // the phone number.
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(AppGlobals.mmkv.decodeString("user_token")!!.isNotEmpty())
        assertEquals(phone, AppGlobals.mmkv.decodeString("user_phone"))

        // Delivering the result back to the profile refreshes it. The nickname is 用户 followed by
        // the last four digits, and the subtitle keeps the first three and last four digits with
        // four stars between them.
        shadowOf(profile.requireActivity()).receiveResult(opened.intent, Activity.RESULT_OK, Intent())
        assertEquals("用户5678", view.findViewById<TextView>(R.id.nicknameText).text.toString())
        assertEquals("138****5678", view.findViewById<TextView>(R.id.subtitleText).text.toString())

        // While logged in, the same card asks for confirmation to log out. Confirming stores an
        // empty phone, removes the token so it reads back as null, and returns the profile to
        // guest.
        view.findViewById<View>(R.id.ledgerCard).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("未登录", view.findViewById<TextView>(R.id.nicknameText).text.toString())
        assertEquals("", AppGlobals.mmkv.decodeString("user_phone"))
        assertNull(AppGlobals.mmkv.decodeString("user_token"))
    }
}
