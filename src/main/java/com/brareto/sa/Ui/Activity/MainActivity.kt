/*
 * Hosts the captain's main screen, where a bottom bar swaps one content slot (main_fragment)
 * between the home, profile and gate fragments and updates the titles, button tints and
 * availability badge to match. On start-up it makes the saved app language the default locale,
 * reads a trip id from a "trip" intent, joins the socket room with the user's id, shows the home
 * fragment and paints the availability badge from preferences. Tapping the badge asks the server
 * to flip availability, then stores and repaints the value it returns. The socket connects on each
 * start and is disconnected and closed on destroy, and companion fields share screen visibility,
 * the current tab and the bar views with other code.
 */
package com.brareto.sa.Ui.Activity

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Fcm.MyFirebaseMessagingService
import com.brareto.sa.Models.ChangeAvailableResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.Network.SocketConnection
import com.brareto.sa.R
import com.brareto.sa.Ui.Fragment.CaptainGateFragment
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.brareto.sa.Ui.Fragment.ProfileFragment
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.MyAnimations
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : ParentActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }


    /**
     * Process-wide state other classes can read. isScreenVisible follows onStart and onStop.
     * DISPLAY_ORDER is 1 while the home tab is selected and 2 for profile or gate. The bar views
     * are kept statically so code outside this activity can reach them, and they keep pointing at
     * this activity's views until the next initializeComponents replaces them.
     */
    companion object {
        var isScreenVisible: Boolean = false
        var DISPLAY_ORDER = 0
        var bottomBar: BottomAppBar? = null
        var floatButton: FloatingActionButton? = null
        /**
         * Observers receive the trip id from the launching intent, and it stays unset unless the
         * action is "trip".
         */
        var tripId: MutableLiveData<Int> = MutableLiveData()
        var topBar: RelativeLayout? = null


    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun isRecycle(): Boolean {
        return false
    }


    /**
     * Set by the first back press on the home tab and cleared by a delayed task two seconds later.
     */
    private var doubleClickToExit = false
    /**
     * Tags that loadFragment receives for each tab.
     */
    private val HOME = "home"
    private val PROFILE = "profile"
    private val GATE = "gate"


    override fun initializeComponents() {
        // Runs first so the saved language is already the default locale before the home fragment
        // is created.
        setUpMapLocale()

        bottomBar = findViewById(R.id.bottom_appBar)
        floatButton = findViewById(com.brareto.ezzkcaptain.R.id.butt_main)
        topBar = findViewById(R.id.layoutBar)

        // A missing trip_id extra publishes -1, so observers must treat -1 as no trip.
        if (this.intent.action == "trip")
            tripId.value = this.intent.getIntExtra("trip_id", -1)


        // init loads the first fragment and joins the socket, and only then does iconAction wire
        // the click listeners.
        init()

        iconAction()

    }


    /**
     * On the home tab, back opens a two-second exit window. On any other tab it returns to home
     * instead of leaving, restoring the home title, availability badge and untinted bar icons, the
     * same steps as the main button listener.
     */
    override fun onBackPressed() {
        // Relies on the content slot always holding a fragment once init has loaded home.
        val fragment = mActivity.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
        if (fragment is HomeFragment) {
            // A second back press within two seconds leaves the app
            if (doubleClickToExit) {
                super.onBackPressed()
                return
            }
            this.doubleClickToExit = true
            CommonUtil.makeToast(mContext, getString(R.string.click_back_again))
            // Example: a press at 0 s shows the toast, a second press at 1.5 s exits, but a second
            // press at 2.5 s only shows the toast again because the flag was already reset.
            Handler().postDelayed({ doubleClickToExit = false }, 2000)

        } else {
            DISPLAY_ORDER = 1
            // Reapplies the language configuration before the home strings are read.
            CommonUtil.setConfig(mLanguagePrefManager.appLanguage, mContext)
            txt_mainTitle2.setText("")
            txt_mainTitle.setText(getString(R.string.main))
            butt_setting.visibility = View.GONE
            MyAnimations.openViewWithAnimation(mContext, layoutAvailable, R.anim.scale)
            butt_profile.setTextColor(ContextCompat.getColor(mContext, R.color.titleTextColor))
            butt_profile.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.noun_profil,
                0,
                0
            )
            butt_gate.setTextColor(ContextCompat.getColor(mContext, R.color.titleTextColor))
            butt_gate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.noun_menu_, 0, 0)

            loadFragment(HomeFragment(), HOME)
        }

    }

    override fun onStart() {
        super.onStart()
        isScreenVisible = true
        // Reconnects each time the screen becomes visible. onStop does not disconnect, so the
        // socket stays open in the background until onDestroy.
        SocketConnection.getMSocket()?.connect()
    }

    override fun onStop() {
        super.onStop()
        isScreenVisible = false

    }

    private fun init() {
        // Joins using the stored user id. The socket is asserted non-null here, while onStart and
        // onDestroy use null-safe calls.
        SocketConnection.getMSocket()!!.emit("captainjoin", mSharedPrefManager.userData.id)
        DISPLAY_ORDER = 1
        loadFragment(HomeFragment(), HOME)
        val available: String? = mSharedPrefManager.getUserAvailable()
        if (available != null) {
            Log.e("AVAILABLE", available)
        }
        Log.e("DISPLAY_ORDER", "$DISPLAY_ORDER")
        // The stored flag is asserted non-null, and checkAvailable only recognises the strings
        // "true" and "false".
        checkAvailable(mSharedPrefManager.getUserAvailable()!!)
    }

    override fun onDestroy() {
        SocketConnection.getMSocket()?.disconnect()
        SocketConnection.getMSocket()?.close()
        super.onDestroy()
    }

    /**
     * Paints the badge from a string flag. "true" gives the green border and available text, while
     * "false" and any other value both fall back to the gray not-available look.
     */
    fun checkAvailable(available: String) {
        if (available == "false") {
            txt_available!!.text = getString(R.string.not_available)
            image_available!!.setImageResource(R.drawable.noun_switch)
            layoutAvailable.background = resources.getDrawable(R.drawable.border_gray_background)
        } else if (available == "true") {
            txt_available!!.text = getString(R.string.available)
            image_available!!.setImageResource(R.drawable.noun_switc)
            layoutAvailable.background = resources.getDrawable(R.drawable.border_green_background)
        } else {
            Log.e("HHHH", "HHHH")
            txt_available!!.text = getString(R.string.not_available)
            image_available!!.setImageResource(R.drawable.noun_switch)
            layoutAvailable.background = resources.getDrawable(R.drawable.border_gray_background)
        }
    }


    private fun iconAction() {
        // Logs the messaging token only when one is stored.
        var token: String? = MyFirebaseMessagingService.getToken(mContext)
        if (token != null) {
            Log.e("DEVICE_ID", token)
        }
        notif_lay.setOnClickListener {
            // Clears the notification count before opening the notifications list.
            HomeFragment.notifCount.value = 0
            startActivity(Intent(applicationContext, NotificationsActivity::class.java))
        }

        // Sets DISPLAY_ORDER to 2 even when profile is already shown, but changes the UI and
        // fragment only when another fragment fills the slot. It shows the settings button and
        // hides the availability badge.
        butt_profile.setOnClickListener {
            CommonUtil.setConfig(mLanguagePrefManager.appLanguage, mContext)
            DISPLAY_ORDER = 2
            val fragment =
                mActivity.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
            if (fragment !is ProfileFragment) {
                txt_mainTitle.setText("")
                txt_mainTitle2.setText(getString(R.string.profile))
                MyAnimations.openViewWithAnimation(mContext, butt_setting, R.anim.scale)
                layoutAvailable.visibility = View.GONE
                butt_profile.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                butt_profile.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.noun_profilee,
                    0,
                    0
                )
                butt_gate.setTextColor(ContextCompat.getColor(mContext, R.color.titleTextColor))
                butt_gate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.noun_menu_, 0, 0)
                loadFragment(ProfileFragment(), PROFILE)
            }
        }

        // Follows the profile pattern but hides both the settings button and the badge. Unlike
        // profile and main, it does not reapply the language configuration.
        butt_gate.setOnClickListener {
            DISPLAY_ORDER = 2
            val fragment =
                mActivity.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
            if (fragment !is CaptainGateFragment) {
                txt_mainTitle.setText("")
                txt_mainTitle2.setText(getString(R.string.cap_gate))
                butt_setting.visibility = View.GONE
                layoutAvailable.visibility = View.GONE
                butt_profile.setTextColor(ContextCompat.getColor(mContext, R.color.titleTextColor))
                butt_profile.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.noun_profil,
                    0,
                    0
                )
                butt_gate.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                butt_gate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.noun_menuu, 0, 0)
                loadFragment(CaptainGateFragment(), GATE)
            }
        }

        // Repeats the non-home branch of onBackPressed, so back and this button return to home the
        // same way.
        butt_main.setOnClickListener {
            CommonUtil.setConfig(mLanguagePrefManager.appLanguage, mContext)
            DISPLAY_ORDER = 1
            val fragment =
                mActivity.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
            if (fragment !is HomeFragment) {
                txt_mainTitle2.setText("")
                txt_mainTitle.setText(getString(R.string.main))
                butt_setting.visibility = View.GONE
                MyAnimations.openViewWithAnimation(mContext, layoutAvailable, R.anim.scale)
                butt_profile.setTextColor(ContextCompat.getColor(mContext, R.color.titleTextColor))
                butt_profile.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.noun_profil,
                    0,
                    0
                )
                butt_gate.setTextColor(ContextCompat.getColor(mContext, R.color.titleTextColor))
                butt_gate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.noun_menu_, 0, 0)
                loadFragment(HomeFragment(), HOME)
            }
        }

        // Toggles the captain's availability on the server
        layoutAvailable.setOnClickListener {


            // The request sends only the bearer token and language, and the server decides the new
            // state. Its data.available string is both saved to preferences and passed to
            // checkAvailable, which keeps the stored flag and the badge in step. Every callback
            // path hides the progress bar.
            showMyProgressBar()
            RetroWeb.getClient.changeAvailable(
                Constant.Bearer + mSharedPrefManager.userData.token,
                mLanguagePrefManager.appLanguage!!
            )
                .enqueue(object : Callback<ChangeAvailableResponse> {
                    override fun onFailure(call: Call<ChangeAvailableResponse>, t: Throwable) {
                        hideMyProgressBar()
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()
                    }

                    override fun onResponse(
                        call: Call<ChangeAvailableResponse>,
                        response: Response<ChangeAvailableResponse>
                    ) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            // isValue false means the server refused the change. Its msg appears
                            // in a red snackbar and the stored flag stays untouched. A non-2xx
                            // response shows a generic connection error instead.
                            if (response.body()!!.isValue) {
                                mSharedPrefManager.setUserAvailable(response.body()!!.data.available)
                                checkAvailable(response.body()!!.data.available)
                            } else {
                                CommonUtil.showSnackBar(
                                    mContext,
                                    main_layout,
                                    response.body()!!.msg!!,
                                    R.color.colorRed,
                                    R.color.colorPrimary
                                )

                            }
                        } else {
                            CommonUtil.showSnackBar(
                                mContext,
                                main_layout,
                                getString(R.string.connection_error),
                                R.color.colorRed,
                                R.color.colorPrimary
                            )
                        }
                    }
                })
        }

        butt_setting.setOnClickListener {
            startActivity(Intent(mContext, SettingActivity::class.java))
            MyAnimations.animateSlideRight(mContext)
        }
    }

    /**
     * Hands results to whichever fragment currently fills main_fragment, so fragments that start
     * activities through this host still get their results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.main_fragment)
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * With no saved state, a fragment already registered under the tag but not added goes into
     * R.id.container. Otherwise the new fragment replaces main_fragment without a tag. With saved
     * state, the new fragment replaces main_fragment under the tag. executePendingTransactions
     * applies the change at once, so the findFragmentById checks in the click listeners see the
     * new fragment on the next tap.
     */
    private fun loadFragment(fragment: Fragment, tag: String) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        var current: Fragment? = supportFragmentManager.findFragmentByTag(tag)
        if (savedInstanceState == null) {
            if (current != null && !current.isAdded) {
                transaction
                    .replace(R.id.container, current)
                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_out_right)
                transaction.commitAllowingStateLoss()
            } else if (!fragment.isAdded) {
                transaction.replace(R.id.main_fragment, fragment)
            }
        } else {
            transaction.replace(R.id.main_fragment, fragment, tag)
        }
        transaction.commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Builds a Locale from the saved language code, which is asserted non-null, and sets it as
     * both the JVM default and the locale of the base context's configuration.
     */
    private fun setUpMapLocale() {
        Log.i("setUpMapLocale", "setUpMapLocale: " + mLanguagePrefManager.appLanguage)
        val locale: Locale = Locale(mLanguagePrefManager.appLanguage!!)
        Locale.setDefault(locale)
        baseContext.resources.configuration.setLocale(locale)
    }





}
