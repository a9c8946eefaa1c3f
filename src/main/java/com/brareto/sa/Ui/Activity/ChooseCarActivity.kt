/*
 * Lets a captain pick which of their cars to drive with. Once Dexter has checked the location
 * permissions, getCaptainsCar fetches the captain's cars with the stored bearer token and app
 * language and fills carsList, which CapCarsAdapter renders. A tap on a row goes through
 * onItemClick to chooseCar, which posts the car id and, on success, replaces the whole task with
 * MainActivity. Both requests show the progress bar before enqueueing and hide it first in each
 * callback. Each onResume also asks Play Core whether an immediate in-app update is available and
 * starts it if so.
 */
package com.brareto.sa.Ui.Activity

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Listeners.OnItemClickListener
import com.brareto.sa.Models.CaptainCarsResponse
import com.brareto.sa.Models.CarModel
import com.brareto.sa.Models.ChooseCarResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Ui.Adapter.CapCarsAdapter
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.MyAnimations
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.PermissionListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseCarActivity : ParentActivity() , OnItemClickListener{


    lateinit var carsAdapter: CapCarsAdapter
    /**
     * Backing list for the adapter. It is replaced with the server's list after a successful
     * fetch, and onItemClick indexes it, so it has to stay the same list the adapter is showing.
     */
    var carsList=ArrayList<CarModel>()

    override fun initializeComponents() {
        init()
    }

    private fun init() {


        // Fine, coarse and background location are requested together. The car list is loaded only
        // from the listener callbacks, so nothing is fetched until Dexter reports back.
        Dexter.withActivity(this)
                .withPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            .withListener(object : MultiplePermissionsListener, PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    getCaptainsCar()
                }


                // A denied permission closes the screen after a toast.
                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    CommonUtil.makeToast(mContext, "You must accept this permission");
                    finish()

                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    // Continuing without a custom rationale lets the system dialog appear straight
                    // away; the token is asserted non-null.
                    token!!.continuePermissionRequest()
                }

                // Receives one report covering all three permissions. The fetch runs without
                // inspecting it, so it also runs when some permissions were denied.
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    getCaptainsCar()

                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    token!!.continuePermissionRequest()

                }
            }).check()






        findViewById<TextView>(R.id.txt_barTitle).text=getString(R.string.choose_car)

        // The adapter starts with the empty carsList and is filled later by getCaptainsCar through
        // updateAll.
        rvRecycle!!.layoutManager = LinearLayoutManager(mContext)
        carsAdapter = CapCarsAdapter(mContext, carsList, R.layout.rv_card_custom_car)
        carsAdapter.setOnItemClickListener(this)
        rvRecycle!!.adapter = carsAdapter


        findViewById<ImageView>(R.id.butt_barBack).setOnClickListener {
            finish()
            MyAnimations.animateSlideDown(mContext)
        }

        // The Next button only shows a prompt. A car is actually selected by tapping a row, which
        // calls chooseCar directly.
        findViewById<Button>(R.id.butt_nextCustomCar).setOnClickListener {

            Snackbar.make(findViewById<RelativeLayout>(R.id.main_layout),
                getString(R.string.choose_car_first),Snackbar.LENGTH_SHORT).show()

            CommonUtil.showSnackBar(mContext,findViewById<RelativeLayout>(R.id.main_layout),
                getString(R.string.choose_car),R.color.colorPrimary,R.color.colorRed)

        }

    }

    private fun getCaptainsCar(){
        showMyProgressBar()
        // The Authorization value is Constant.Bearer prefixed to the saved user token. appLanguage
        // is asserted non-null, so a missing language throws before the request is built.
        val call = RetroWeb.getClient.getCaptainsCar(Constant.Bearer+mSharedPrefManager.userData.token,
        mLanguagePrefManager.appLanguage!!)
        call.enqueue(object : Callback<CaptainCarsResponse> {
            // On a failed call, the progress bar is hidden and the throwable is handed to
            // CommonUtil.handleException.
            override fun onFailure(call: Call<CaptainCarsResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<CaptainCarsResponse>, response: Response<CaptainCarsResponse>) {
                hideMyProgressBar()
                // A non-2xx response is dropped silently; only a successful body is inspected.
                if (response.isSuccessful)
                {
                    if (response.body()!!.isValue){
                        // An empty car list swaps the recycler for the no-items layout instead of
                        // updating the adapter.
                        if (response.body()!!.data.cars.isNotEmpty()){
                            // carsList is pointed at the fetched list before updateAll, so
                            // onItemClick looks up ids in the same items the rows display.
                            carsList = response.body()!!.data.cars
                            carsAdapter.updateAll(carsList)
                        }else{
                            rvRecycle!!.visibility = View.GONE
                            layNoItem!!.visibility = View.VISIBLE
                        }
                    }else{
                        // An error code of 419 logs the user out, clears the login flag and
                        // restarts from SplashActivity. The server message is still shown
                        // afterwards, for this and any other error body.
                        if (response.body()!!.code != null){
                            if (response.body()!!.code!! == 419){
                                mSharedPrefManager.Logout()
                                mSharedPrefManager.loginStatus = false
                                val intent = Intent(applicationContext, SplashActivity::class.java)
                                MyAnimations.animateDiagonal(mContext)
                                // finishAffinity closes every activity in this task before the
                                // splash screen starts, so Back cannot return here.
                                finishAffinity()
                                startActivity(intent)
                            }
                        }
                        CommonUtil.showSnackBar(mContext,findViewById<RelativeLayout>(R.id.main_layout),
                                response.body()!!.msg!!,R.color.colorPrimary,R.color.colorRed)
                    }
                }
            }

        })
    }


    private fun chooseCar(carId:Int){
        showMyProgressBar()
        // This request uses the same auth header and language as the list request, plus the chosen
        // car's id.
        val call = RetroWeb.getClient.chooseCar(Constant.Bearer+mSharedPrefManager.userData.token,
                mLanguagePrefManager.appLanguage!!,carId)
        call.enqueue(object : Callback<ChooseCarResponse> {
            override fun onFailure(call: Call<ChooseCarResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<ChooseCarResponse>, response: Response<ChooseCarResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful)
                {
                    // On success, MainActivity is started and the task is then cleared, so this
                    // selection screen does not stay on the back stack.
                    if (response.body()!!.isValue){

                        startActivity(
                                Intent(mContext,MainActivity::class.java)
                        )
                        MyAnimations.animateSlideUp(mContext)
                        finishAffinity()
                    }else{
                        CommonUtil.showSnackBar(mContext,findViewById<RelativeLayout>(R.id.main_layout),
                                response.body()!!.msg!!,R.color.colorPrimary,R.color.colorRed)
                    }
                }
            }

        })
    }

    /**
     * The position comes from the adapter and indexes carsList. For example, tapping the third row
     * sends carsList[2].id.
     */
    override fun onItemClick(view: View?, position: Int) {
       Log.e("Click action",carsList[position].model)
        chooseCar(carsList[position].id)
    }











    /**
     * The update check runs on every resume, so it runs again when the user returns from the
     * background.
     */
    override fun onResume() {
        super.onResume()
        checkForUpdateStore()
    }
    /**
     * Only an available update that allows the IMMEDIATE type starts the flow. A flexible-only
     * update or a failed query is ignored.
     */
    private fun checkForUpdateStore(){

        val appUpdateManager:AppUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask:Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo?) {
                if (appUpdateInfo!!.updateAvailability()==UpdateAvailability.UPDATE_AVAILABLE
                        &&  appUpdateInfo!!.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                    startUpdateFlow(appUpdateInfo,appUpdateManager)
                }
            }

        }).addOnFailureListener {  }

    }
    /**
     * Launches the full-screen Play update flow. A SendIntentException is only printed, which
     * leaves the user on this screen.
     */
    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo,appUpdateManager:AppUpdateManager) {

        try {
            // 99 is the request code of the update flow
            appUpdateManager!!.startUpdateFlowForResult(appUpdateInfo!!, AppUpdateType.IMMEDIATE,this,99)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_choose_car
    }


    /**
     * Among these screens, only this one answers true, and only this one uses rvRecycle.
     */
    override fun isRecycle(): Boolean {
        return true
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }
}
