/*
 * Abstract base for fragments. onCreateView inflates the subclass's layout, builds the preference
 * managers from the host activity, and looks up a shared set of list-state views if the subclass
 * opts in through isRecycle. Only then does it hand the view to initializeComponents. It also
 * holds the two kinds of loading dialog it shows, so the matching hide method can dismiss them
 * later.
 */
package com.brareto.sa.Base

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brareto.ezzkcaptain.R
import com.brareto.sa.Pereferences.LanguagePrefManager
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.DialogUtil
import com.pnikosis.materialishprogress.ProgressWheel

abstract class BaseFragment : Fragment() {

    lateinit var mSharedPrefManager: SharedPrefManager
    lateinit var mLanguagePrefManager: LanguagePrefManager
        protected set
    protected var mContext: Context? = null
    var mSavedInstanceState: Bundle? = null
    protected var layProgress: RelativeLayout? = null
    protected var progressWheel: ProgressWheel? = null
    protected var layNoInternet: RelativeLayout? = null
    protected var ivNoInternet: ImageView? = null
    protected var layNoItem: RelativeLayout? = null
    protected var ivNoItem: ImageView? = null
    protected var tvNoContent: TextView? = null
    protected var rvRecycle: RecyclerView? = null
    private var mDialog: Dialog? = null
    private var mProgressDialog: ProgressDialog? = null


    @LayoutRes
    protected abstract fun getLayoutResource(): Int

    protected abstract fun isRecycle(): Boolean


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(getLayoutResource(), container, false)
        // activity!! throws if the fragment is not attached. Both managers are built before
        // initializeComponents, so subclasses can use them there.
        mSharedPrefManager = SharedPrefManager(activity!!)
        mLanguagePrefManager= LanguagePrefManager(activity!!)
        mSavedInstanceState = savedInstanceState
        // ConfigRecycle must run before initializeComponents so the view fields are already set.
        // When isRecycle returns false, they stay null for the fragment's life.
        if (isRecycle())
            ConfigRecycle(view)
        initializeComponents(view)

        return view
    }

    protected abstract fun initializeComponents(view: View?)

    /**
     * Show My Progress Bar
     */

    fun showMyProgressBar() {
        mDialog = DialogUtil.showMyProgressBar(activity)
    }

    /**
     * Hide My Progress Bar
     */
    fun hideMyProgressBar() {

        // Does nothing if no dialog was ever shown. The reference is kept after dismissal, so a
        // later call dismisses that same dialog again.
        if (mDialog != null)
            mDialog!!.dismiss()
    }

    /**
     * Show Progress Dialog
     */
    protected fun showProgressDialog(msg: String) {
        // Passes false as the third argument, and the returned dialog is stored so
        // hideProgressDialog can dismiss it.
        mProgressDialog = DialogUtil.showProgressDialog(activity, msg, false)
    }

    /**
     * Hide Progress Dialog
     */
    protected fun hideProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog!!.dismiss()
    }


    /**
     * Finds each view by id in the inflated layout. Any id the layout lacks leaves its field null,
     * so subclasses must null-check these views.
     */
    private fun ConfigRecycle(view: View) {
        CommonUtil.PrintLogE("Initialize Views")
        layProgress = view.findViewById(R.id.lay_progress)
        progressWheel = view.findViewById(com.brareto.sa.R.id.progress_wheel)
        layNoInternet = view.findViewById(R.id.lay_no_internet)
        ivNoInternet = view.findViewById(com.brareto.sa.R.id.iv_no_internet)
        layNoItem = view.findViewById(com.brareto.sa.R.id.lay_no_item)
        ivNoItem = view.findViewById(com.brareto.sa.R.id.iv_no_item)
        tvNoContent = view.findViewById(com.brareto.sa.R.id.tv_no_content)
        rvRecycle = view.findViewById(com.brareto.sa.R.id.rv_recycle)
    }

}
