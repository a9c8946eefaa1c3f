/*
 * Captain gate tab: initializeComponents wires five rows of fragment_captain_gate through open.
 * Each tap starts that row's activity and then calls the slide-right animation helper.
 */
package com.brareto.sa.Ui.Fragment

import android.content.Intent
import android.view.View
import com.brareto.sa.Base.BaseFragment
import com.brareto.sa.R
import com.brareto.sa.Ui.Activity.AcceptanceRateActivity
import com.brareto.sa.Ui.Activity.IncentivesActivity
import com.brareto.sa.Ui.Activity.RateActivity
import com.brareto.sa.Ui.Activity.ReservationsTypeActivity
import com.brareto.sa.Ui.Activity.WorkHoursActivity
import com.brareto.sa.Uitls.MyAnimations

/**
 * The captain gate tab: one row for each of the captain's performance screens.
 */
class CaptainGateFragment : BaseFragment() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_captain_gate
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents(view: View?) {
        // view must not be null here, and the calls below rely on the smart cast that this line
        // makes.
        open(view!!, R.id.layout_acceptanceRate, AcceptanceRateActivity::class.java)
        open(view, R.id.layout_incentives, IncentivesActivity::class.java)
        open(view, R.id.layout_rate, RateActivity::class.java)
        open(view, R.id.layout_workHours, WorkHoursActivity::class.java)
        open(view, R.id.layout_reservationsType, ReservationsTypeActivity::class.java)
    }

    private fun open(view: View, rowId: Int, screen: Class<*>) {
        view.findViewById<View>(rowId).setOnClickListener {
            startActivity(Intent(activity, screen))
            // activity!! throws if a tap arrives after the fragment has been detached from its
            // activity.
            MyAnimations.animateSlideRight(activity!!)
        }
    }
}
