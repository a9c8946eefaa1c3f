/*
 * Serves as a base activity that subclasses steer through abstract hooks. onCreate turns on crash
 * reporting, builds the preference managers, applies the stored app language, hides the soft
 * keyboard, optionally hides the system bars and inflates the subclass layout. It then sets up the
 * toolbar and list-state views before it calls initializeComponents. Because that call comes last,
 * subclass setup can rely on mContext, the preference managers and any views looked up earlier.
 * The options menu comes from a stored resource id that the framework rebuilds on request, and
 * progress dialogs are kept in fields so the matching hide methods can dismiss them.
 */
package com.brareto.sa.Base

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.brareto.ezzkcaptain.R
import com.brareto.sa.Pereferences.LanguagePrefManager
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.DialogUtil
import com.brareto.sa.Uitls.Toaster
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pnikosis.materialishprogress.ProgressWheel

import java.util.Locale

abstract class ParentActivity : AppCompatActivity() {
    protected lateinit var mActivity: AppCompatActivity
    protected var mSavedInstanceState: Bundle? = null
    protected var mToaster: Toaster? = null
    lateinit var mContext: Context
        protected set
    lateinit var mSharedPrefManager: SharedPrefManager
        protected set
    private var mDialog: Dialog? = null
    private var mProgressDialog: ProgressDialog? = null
    lateinit var mLanguagePrefManager: LanguagePrefManager
        protected set
    /**
     * Menu resource id for onCreateOptionsMenu; 0 means no menu is inflated.
     */
    private var menuId = 0
    var toolbar: Toolbar? = null
    var savedInstanceState: Bundle? = null

    /**
     * Assigned only when isRecycle() returns true, and stay null otherwise.
     */
    protected var rvRecycle: RecyclerView? = null
    protected var progressWheel: ProgressWheel? = null
    protected var layProgress: RelativeLayout? = null
    protected var layNoInternet: RelativeLayout? = null
    protected var ivNoInternet: ImageView? = null
    protected var layNoItem: RelativeLayout? = null
    protected var ivNoItem: ImageView? = null
    protected var tvNoContent: TextView? = null


    /**
     * The layout must contain R.id.toolbar when isEnableToolbar() is true, because
     * configureToolbar asserts the action bar with !!.
     */
    protected abstract fun getLayoutResource(): Int
    protected abstract fun initializeComponents()
    protected abstract fun isEnableBack(): Boolean
    protected abstract fun isEnableToolbar(): Boolean
    protected abstract fun isFullScreen(): Boolean
    protected abstract fun isRecycle(): Boolean
    protected abstract fun hideInputType(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        mContext = this@ParentActivity
        mActivity = this@ParentActivity
        mSharedPrefManager = SharedPrefManager(mContext)
        mLanguagePrefManager = LanguagePrefManager(mContext)
        // Runs before setContentView, so whatever configuration it applies is already in place
        // when the layout is inflated.
        CommonUtil.setConfig(mLanguagePrefManager.appLanguage, mContext)
        mToaster = Toaster(mContext)
        // Keeps the keyboard closed when the activity opens, even if a text field takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        if (isFullScreen()) {
            val decorView: View = window.decorView
            // Hides both the navigation bar and the status bar; with no immersive flag, the system
            // shows them again on the next user interaction.
            val uiOptions: Int =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        }
        setContentView(getLayoutResource())
        // Stored under two names so subclasses can read it from either field inside
        // initializeComponents.
        this.savedInstanceState = savedInstanceState
        mSavedInstanceState = savedInstanceState
        // These lookups must follow setContentView, since findViewById only searches the inflated
        // layout.
        if (isEnableToolbar()) configureToolbar()
        if (isRecycle()) ConfigRecycle()
        initializeComponents()
    }

    private fun configureToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The title is hidden; the up arrow enabled here is handled in onOptionsItemSelected,
        // which finishes the activity.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        if (isEnableBack()) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun ConfigRecycle() {
        layProgress = findViewById(R.id.lay_progress)
        progressWheel = findViewById(com.brareto.sa.R.id.progress_wheel)
        layNoInternet = findViewById(R.id.lay_no_internet)
        ivNoInternet = findViewById(com.brareto.sa.R.id.iv_no_internet)
        layNoItem = findViewById(com.brareto.sa.R.id.lay_no_item)
        ivNoItem = findViewById(com.brareto.sa.R.id.iv_no_item)
        tvNoContent = findViewById(com.brareto.sa.R.id.tv_no_content)
        rvRecycle = findViewById(com.brareto.sa.R.id.rv_recycle)
    }


    /**
     * Stores the id and invalidates the menu so onCreateOptionsMenu runs again and inflates it; a
     * later removeOptionsMenu() resets the id to 0 and leaves the bar empty.
     */
    fun createOptionsMenu(menuId: Int) {
        Log.e("test", "test")
        this.menuId = menuId
        invalidateOptionsMenu()
    }

    fun removeOptionsMenu() {
        menuId = 0
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Returns true even when menuId is 0, so the menu is still shown, just empty.
        if (menuId != 0) menuInflater.inflate(menuId, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Uses the focused view's window token; when nothing has focus there is no window token to
     * pass, so it does nothing.
     */
    fun hideInputTyping() {
        if (getCurrentFocus() != null) {
            val inputManager: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(getCurrentFocus()?.getWindowToken(), 0)
        }
    }

    fun showMyProgressBar() {
        mDialog = DialogUtil.showMyProgressBar(mContext)
    }

    /**
     * Dismisses only the dialog from the latest showMyProgressBar call; before any call the field
     * is null and this does nothing.
     */
    fun hideMyProgressBar() {
        mDialog?.dismiss()
    }

    protected fun showProgressDialog(message: String?) {
        mProgressDialog = DialogUtil.showProgressDialog(this, message, false)
    }

    protected fun hideProgressDialog() {
        mProgressDialog?.dismiss()
    }

    /**
     * FULLSCREEN and FORCE_NOT_FULLSCREEN are always put in opposite states, so the window never
     * carries both.
     */
    fun fullScreen(state: Boolean) {
        if (state) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Updates this activity's resources in place; views that are already inflated keep their text
     * until they are created again.
     */
    fun setLocale(lang: String?) {
        val locale = Locale(lang)
        val res = resources
        val dm: DisplayMetrics = res.getDisplayMetrics()
        val conf: Configuration = res.getConfiguration()
        conf.setLocale(locale)
        res.updateConfiguration(conf, dm)
    }


}
