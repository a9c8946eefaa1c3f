/*
 * Drives the splash, sign-in and password recovery screens against the backend from AppTest, and
 * asserts on started intents, field errors, toasts and the stored session. Robolectric records
 * started activities without opening them, so each test reads the next started Intent and then
 * launches that screen itself; for example, PhoneActivity leads to RecoveryActivity, which the
 * test then builds fresh. Server answers arrive asynchronously, so every network step goes through
 * waitUntil or awaitStarted rather than an immediate assert.
 */
package com.brareto.sa

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Ui.Activity.ChooseCarActivity
import com.brareto.sa.Ui.Activity.RecoveryActivity
import com.brareto.sa.Ui.Activity.SigninActivity
import com.brareto.sa.Ui.Activity.SplashActivity
import com.brareto.sa.Ui.PhoneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Launch, sign in, forgotten and reset password. */
class AuthTest : AppTest() {

    /**
     * Fills both fields and taps login; when called again on the same screen, each call overwrites
     * the previous input.
     */
    private fun SigninActivity.signInWith(phone: String, password: String) {
        findViewById<EditText>(R.id.txt_phone).setText(phone)
        findViewById<EditText>(R.id.txt_password).setText(password)
        findViewById<Button>(R.id.butt_login).performClick()
    }

    @Test
    fun launchShowsSignInAndSignUpThenSignUpOpensTheWebForm() {
        val splash = launch(SplashActivity::class.java)
        // Visibility is polled because the layout may only appear after work posted on the paused
        // main looper has run.
        waitUntil("sign in buttons") { splash.findViewById<View>(R.id.layout_login).visibility == View.VISIBLE }
        splash.findViewById<Button>(R.id.butt_sigUp).performClick()
        // nextStarted consumes the recorded intent, so the later check sees only the intent from
        // the sign-in tap.
        val web = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertTrue(web.dataString!!.endsWith("captainSignupForm"))
        splash.findViewById<Button>(R.id.butt_sigIn).performClick()
        assertEquals(SigninActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun launchSignedInGoesStraightToChooseCar() {
        // A stored session makes the splash move on without the sign-in buttons; awaitStarted is
        // used because the move happens asynchronously.
        signIn()
        launch(SplashActivity::class.java)
        assertEquals(ChooseCarActivity::class.java.name, awaitStarted())
    }

    @Test
    fun signInKeepsTheSessionAndOpensChooseCar() {
        val signin = launch(SigninActivity::class.java)
        signin.signInWith("0500000001", "secret12")
        assertEquals(ChooseCarActivity::class.java.name, awaitStarted())
        val prefs = SharedPrefManager(app)
        assertTrue(prefs.loginStatus)
        // Checks that the user from the server's answer, with id 7, is the one stored in
        // preferences.
        assertEquals(7, prefs.userData.id)
        assertEquals("true", prefs.getUserAvailable())
        assertFalse(prefs.getDeviceId().isNullOrEmpty())
    }

    @Test
    fun signInChecksFieldsNetworkAndPassword() {
        val signin = launch(SigninActivity::class.java)
        signin.signInWith("", "secret12")
        // Field errors are set synchronously on the tap, so these asserts need no wait.
        assertEquals(signin.getString(R.string.required), signin.findViewById<EditText>(R.id.txt_phone).error)
        signin.signInWith("0500000001", "")
        assertEquals(signin.getString(R.string.required), signin.findViewById<EditText>(R.id.txt_password).error)

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // With no active network, the screen is expected to show its no-network text; the original
        // info is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        signin.signInWith("0500000001", "secret12")
        waitUntil("no network text") { screenTexts(signin).contains(signin.getString(R.string.no_network_found_please_check_your_connection_and_try_again)) }

        // Restoring the saved network info lets the wrong password reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        signin.signInWith("0500000001", "wrong-password")
        // Matched with contains, because the refusal may appear inside a longer text on the
        // screen.
        waitUntil("server refusal") { screenTexts(signin).any { it.contains("كلمة المرور غير صحيحة") } }
        // A refused sign-in must leave no session behind and start no screen.
        assertFalse(SharedPrefManager(app).loginStatus)
        assertNull(nextStarted())
    }

    @Test
    fun forgotPasswordThenResetLetsTheNewPasswordSignIn() {
        val phone = launch(PhoneActivity::class.java)
        phone.findViewById<EditText>(R.id.txt_phone).setText("0500000001")
        phone.findViewById<Button>(R.id.butt_confirm).performClick()
        // The phone screen asks the server for a reset code first, and awaitStarted waits for that
        // answer before the test goes on.
        assertEquals(RecoveryActivity::class.java.name, awaitStarted())

        val recovery = launch(RecoveryActivity::class.java)
        // lastResetCode reads the code the backend issued for the request above, so the test types
        // the real code.
        recovery.findViewById<EditText>(R.id.txt_code).setText(server.lastResetCode())
        recovery.findViewById<EditText>(R.id.txt_new_password).setText("newpass99")
        recovery.findViewById<EditText>(R.id.txt_new_confirm_password).setText("newpass99")
        recovery.findViewById<Button>(R.id.butt_confirm).performClick()
        assertEquals(SigninActivity::class.java.name, awaitStarted())
        // Reading the backend's password confirms that the server itself changed it, not only the
        // screen flow.
        assertEquals("newpass99", server.password())

        val signin = launch(SigninActivity::class.java)
        // Signing in with the new password shows the reset took effect from end to end.
        signin.signInWith("0500000001", "newpass99")
        assertEquals(ChooseCarActivity::class.java.name, awaitStarted())
    }

    @Test
    fun forgotPasswordRefusesAnUnknownPhone() {
        val phone = launch(PhoneActivity::class.java)
        // An empty phone fails with a local field error before any request is made.
        phone.findViewById<Button>(R.id.butt_confirm).performClick()
        assertEquals(phone.getString(R.string.required), phone.findViewById<EditText>(R.id.txt_phone).error)
        phone.findViewById<EditText>(R.id.txt_phone).setText("0599999999")
        phone.findViewById<Button>(R.id.butt_confirm).performClick()
        // Waits for the exact toast text of the server's refusal.
        waitUntil("refusal toast") { ShadowToast.getTextOfLatestToast() == "رقم الجوال غير مسجل" }
        assertNull(nextStarted())
    }

    @Test
    fun resetChecksCodeLengthMatchAndTheServerCode() {
        val phone = launch(PhoneActivity::class.java)
        phone.findViewById<EditText>(R.id.txt_phone).setText("0500000001")
        phone.findViewById<Button>(R.id.butt_confirm).performClick()
        // Only waits for the phone step to finish; the started intent is consumed here and not
        // checked.
        waitUntil("recovery") { nextStarted() != null }
        val recovery = launch(RecoveryActivity::class.java)
        val code = recovery.findViewById<EditText>(R.id.txt_code)
        val password = recovery.findViewById<EditText>(R.id.txt_new_password)
        val confirm = recovery.findViewById<EditText>(R.id.txt_new_confirm_password)
        val send = recovery.findViewById<Button>(R.id.butt_confirm)
        // Each tap below fixes one more field, walking through the checks in order: code, password
        // length, confirmation, and then the server.
        send.performClick()
        assertEquals(recovery.getString(R.string.required), code.error)
        code.setText("0000")
        // Three characters is below the six-character minimum.
        password.setText("123")
        send.performClick()
        assertEquals(recovery.getString(R.string.password_at_least), password.error)
        password.setText("newpass99")
        confirm.setText("other")
        send.performClick()
        assertEquals(recovery.getString(R.string.not_matched), confirm.error)
        confirm.setText("newpass99")
        // Picks a code that is sure to differ from the issued one: "0001" if the backend issued
        // "0000", otherwise "0000".
        code.setText(if (server.lastResetCode() == "0000") "0001" else "0000")
        send.performClick()
        waitUntil("wrong code toast") { ShadowToast.getTextOfLatestToast() == "الرمز غير صحيح" }
        // The old password remains, so a wrong code changed nothing on the server.
        assertEquals("secret12", server.password())
        assertNull(nextStarted())
    }
}
