/*
 * Checks the screens reached from the main activity against the test server: car choice, the home,
 * gate and profile tabs, and the recharge, share, settings, terms and language screens. Tests tap
 * views directly, then check either the next started activity through awaitStarted or nextStarted,
 * or what the screen and server show after waitUntil. Stored values in SharedPrefManager and
 * LanguagePrefManager are read back to confirm logout, availability and language. Failure paths
 * are driven by server.fail, by server.reset, and by loadBackend, which changes the backend data
 * before the next sign-in.
 */
package com.brareto.sa

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.sa.Pereferences.LanguagePrefManager
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Ui.Activity.AcceptanceRateActivity
import com.brareto.sa.Ui.Activity.ChooseCarActivity
import com.brareto.sa.Ui.Activity.IncentivesActivity
import com.brareto.sa.Ui.Activity.LanguageActivity
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Ui.Activity.NotificationsActivity
import com.brareto.sa.Ui.Activity.RateActivity
import com.brareto.sa.Ui.Activity.RechargeActivity
import com.brareto.sa.Ui.Activity.ReservationsTypeActivity
import com.brareto.sa.Ui.Activity.SettingActivity
import com.brareto.sa.Ui.Activity.ShareActivity
import com.brareto.sa.Ui.Activity.SplashActivity
import com.brareto.sa.Ui.Activity.TermsActivity
import com.brareto.sa.Ui.Activity.WorkHoursActivity
import com.brareto.sa.Ui.Fragment.CaptainGateFragment
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.brareto.sa.Ui.Fragment.ProfileFragment
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Choose car, the main screen and the screens it opens. */
class MainScreensTest : AppTest() {

    /**
     * Flattens each row into one string of its texts joined by spaces, so a check can find a value
     * anywhere in the row. Only rows currently laid out as children are included.
     */
    private fun rowTexts(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }

    @Test
    fun chooseCarListsTheCarsAndATapChoosesOne() {
        signIn()
        val screen = launch(ChooseCarActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_recycle)
        waitUntil("cars") { list.childCount == 2 }
        assertTrue(rowTexts(list)[0].contains("Toyota Camry"))
        assertTrue(rowTexts(list)[1].contains("XYZ 5678"))
        // Tapping a row chooses that car and goes on to MainActivity.
        list.getChildAt(1).performClick()
        assertEquals(MainActivity::class.java.name, awaitStarted())
    }

    @Test
    fun chooseCarShowsNoItemsAndLogsOutOnAStaleSession() {
        signIn()
        // The backend is reloaded with an empty cars array, and signIn runs again after the
        // change, before the screen opens.
        loadBackend { it.add("cars", JsonArray()) }
        signIn()
        val screen = launch(ChooseCarActivity::class.java)
        // With no cars, the list is hidden and the empty view is shown instead.
        waitUntil("no items view") { screen.findViewById<View>(R.id.lay_no_item).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_recycle).visibility)

        // After server.reset, opening the screen again ends in the splash with loginStatus
        // cleared.
        server.reset()
        launch(ChooseCarActivity::class.java)
        assertEquals(SplashActivity::class.java.name, awaitStarted())
        assertFalse(SharedPrefManager(app).loginStatus)
    }

    @Test
    fun mainScreenJoinsTheSocketTogglesAvailabilityAndSwitchesTabs() {
        signIn()
        val main = launch(MainActivity::class.java)
        // Opening main sends a captainjoin socket event for captain 7, and home is the first tab.
        waitUntil("captainjoin") { server.socketEvents().any { it["event"].asString == "captainjoin" && it["captain_id"].asInt == 7 } }
        val fragments = main.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.main_fragment) is HomeFragment)
        val available = main.findViewById<TextView>(R.id.txt_available)
        assertEquals(main.getString(R.string.available), available.text.toString())

        // Tapping the availability layout flips the label and stores "false" as a string in the
        // preferences.
        main.findViewById<View>(R.id.layoutAvailable).performClick()
        waitUntil("not available") { available.text.toString() == main.getString(R.string.not_available) }
        assertEquals("false", SharedPrefManager(app).getUserAvailable())

        main.findViewById<View>(R.id.butt_gate).performClick()
        assertTrue(fragments.findFragmentById(R.id.main_fragment) is CaptainGateFragment)
        assertEquals(main.getString(R.string.cap_gate), main.findViewById<TextView>(R.id.txt_mainTitle2).text.toString())
        main.findViewById<View>(R.id.butt_profile).performClick()
        settle()
        assertTrue(fragments.findFragmentById(R.id.main_fragment) is ProfileFragment)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.butt_setting).visibility)
        main.findViewById<View>(R.id.butt_setting).performClick()
        assertEquals(SettingActivity::class.java.name, awaitStarted())
        // Back from the profile tab returns to home instead of closing the activity.
        main.onBackPressed()
        assertTrue(fragments.findFragmentById(R.id.main_fragment) is HomeFragment)

        main.findViewById<View>(R.id.notif_lay).performClick()
        assertEquals(NotificationsActivity::class.java.name, awaitStarted())
        main.onBackPressed()
        // On home, the first back only shows the toast and keeps the activity; the second back
        // finishes it.
        assertEquals(main.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun profileShowsTheCaptainAndItsRowsOpenTheirScreens() {
        signIn()
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.butt_profile).performClick()
        val name = main.findViewById<TextView>(R.id.txt_userName)
        // The profile fields come from the server's profile, with the balance shown as a double,
        // 120.0.
        waitUntil("profile") { name.text.toString() == "Omar Saleh" }
        assertEquals("C-1007", main.findViewById<TextView>(R.id.txt_userCode).text.toString())
        assertEquals("Gold", main.findViewById<TextView>(R.id.txt_category).text.toString())
        assertEquals("120.0", main.findViewById<TextView>(R.id.txt_balance).text.toString())
        main.findViewById<View>(R.id.layout_pay).performClick()
        assertEquals(RechargeActivity::class.java.name, awaitStarted())
        main.findViewById<View>(R.id.layout_recharge).performClick()
        // The recharge row opens the web payment page for captain 7 through an ACTION_VIEW intent,
        // not an app screen.
        val web = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertTrue(web.dataString!!.endsWith("/payment/7"))
        main.findViewById<View>(R.id.layout_promos).performClick()
        assertEquals(ShareActivity::class.java.name, awaitStarted())
    }

    @Test
    fun captainGateRowsOpenTheCaptainScreensWhichCloseWithBack() {
        signIn()
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.butt_gate).performClick()
        // Maps each gate row to the screen it starts and that screen's title. mapOf keeps
        // insertion order, so the rows are tried in the order written.
        val screens = mapOf(
            R.id.layout_acceptanceRate to (AcceptanceRateActivity::class.java to R.string.acc_rate),
            R.id.layout_incentives to (IncentivesActivity::class.java to R.string.incentives),
            R.id.layout_rate to (RateActivity::class.java to R.string.rate),
            R.id.layout_workHours to (WorkHoursActivity::class.java to R.string.work_hours),
            R.id.layout_reservationsType to (ReservationsTypeActivity::class.java to R.string.reservation_type))
        for ((row, screen) in screens) {
            main.findViewById<View>(row).performClick()
            assertEquals(screen.first.name, awaitStarted())
            // The screen is launched again on its own, because awaitStarted only yields the
            // started class name; the launched copy's title and back button are then checked.
            val opened = launch(screen.first)
            assertEquals(opened.getString(screen.second), opened.findViewById<TextView>(R.id.txt_barTitle).text.toString())
            opened.findViewById<View>(R.id.butt_barBack).performClick()
            assertTrue(opened.isFinishing)
        }
        // The reservations type screen also has a next button that leads to MainActivity.
        launch(ReservationsTypeActivity::class.java).findViewById<View>(R.id.butt_nextMain).performClick()
        assertEquals(MainActivity::class.java.name, awaitStarted())
    }

    @Test
    fun rechargeAddsACardOnceAndRefusesItAfter() {
        signIn()
        val screen = launch(RechargeActivity::class.java)
        val card = screen.findViewById<EditText>(R.id.txt_cardNumber)
        screen.findViewById<Button>(R.id.butt_charge).performClick()
        // An empty card number is refused with the required error.
        assertEquals(screen.getString(R.string.required), card.error)

        card.setText("1111222233334444")
        screen.findViewById<Button>(R.id.butt_charge).performClick()
        // A successful charge clears the field and raises the server balance to 170.00, which the
        // screen's message repeats.
        waitUntil("charged") { card.text.isEmpty() }
        assertEquals("170.00", server.balance())
        waitUntil("balance message") { screenTexts(screen).any { it.contains("170.00") } }

        card.setText("1111222233334444")
        screen.findViewById<Button>(R.id.butt_charge).performClick()
        // Using the same card again is refused with the server's message; the field keeps the
        // number and the balance stays unchanged.
        waitUntil("refusal") { screenTexts(screen).contains("تم استخدام البطاقة من قبل") }
        assertEquals("1111222233334444", card.text.toString())
        assertEquals("170.00", server.balance())
    }

    @Test
    fun shareShowsTheCodeAndBalanceThenSharesAndCopiesIt() {
        signIn()
        val screen = launch(ShareActivity::class.java)
        val code = screen.findViewById<EditText>(R.id.code)
        // The invite code and the 15 SAR reward both come from the server's invite data.
        waitUntil("invite data") { code.text.toString() == "OMAR7" }
        assertTrue(screen.findViewById<TextView>(R.id.obtain).text.contains("15 SAR"))
        assertTrue(screen.findViewById<TextView>(R.id.obtain_msg).text.contains("15 SAR"))
        screen.findViewById<View>(R.id.share_lay).performClick()
        // Sharing starts a chooser, so the send intent is the one wrapped in its EXTRA_INTENT,
        // carrying the code as plain text.
        val send = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("OMAR7", send.getStringExtra(Intent.EXTRA_TEXT))
        screen.findViewById<View>(R.id.save_btn).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The save button copies just the code to the system clipboard.
        assertEquals("OMAR7", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun shareAndTermsTellAFailedRequest() {
        signIn()
        server.fail("api/inviteClientBalance")
        server.fail("api/terms")
        val share = launch(ShareActivity::class.java)
        val error = share.getString(R.string.connection_error)
        // The exact toast counts make sure each screen shows its own error, rather than one toast
        // being counted twice.
        waitUntil("share's error") { ShadowToast.shownToastCount() == 1 && ShadowToast.getTextOfLatestToast() == error }
        launch(TermsActivity::class.java)
        waitUntil("terms' error") { ShadowToast.shownToastCount() == 2 && ShadowToast.getTextOfLatestToast() == error }
    }

    @Test
    fun settingsOpenTermsAndLanguageAndLogoutAsksFirst() {
        signIn()
        val screen = launch(SettingActivity::class.java)
        screen.findViewById<View>(R.id.layout_terms).performClick()
        assertEquals(TermsActivity::class.java.name, awaitStarted())
        screen.findViewById<View>(R.id.layout_lang).performClick()
        assertEquals(LanguageActivity::class.java.name, awaitStarted())

        screen.findViewById<View>(R.id.layout_logout).performClick()
        // The logout dialog's no button closes it and leaves the captain signed in; the yes button
        // logs out and starts the splash.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.butt_no).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(SharedPrefManager(app).loginStatus)

        screen.findViewById<View>(R.id.layout_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.butt_yes).performClick()
        assertEquals(SplashActivity::class.java.name, awaitStarted())
        assertFalse(SharedPrefManager(app).loginStatus)
    }

    @Test
    fun termsShowTheServerTextAndLanguageSwitchRestartsMain() {
        signIn()
        val terms = launch(TermsActivity::class.java)
        waitUntil("terms text") { terms.findViewById<TextView>(R.id.terms).text.startsWith("يلتزم الكابتن") }

        val language = launch(LanguageActivity::class.java)
        // Choosing English stores "en", restarts MainActivity and finishes the language screen.
        // App resources then resolve in English, so app_name reads Captain.
        language.findViewById<RadioButton>(R.id.radio_en).performClick()
        assertEquals("en", LanguagePrefManager(app).appLanguage)
        assertEquals(MainActivity::class.java.name, awaitStarted())
        assertTrue(language.isFinishing)
        assertEquals("Captain", app.getString(R.string.app_name))
    }
}
