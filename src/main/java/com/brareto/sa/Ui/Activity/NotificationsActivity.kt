/*
 * Shows the signed-in user's notifications as a list that loads more pages on scroll, and keeps a
 * shared current location updated while the screen is open. Page numbers pushed into a
 * PublishProcessor become API calls, run one at a time. Each non-empty page is appended to an
 * accumulated list that the adapter redraws. The loading LiveData gates further page requests and
 * drives a small progress indicator. Swipe-to-refresh tears down that chain and starts again from
 * page 1. Separately, once fine-location permission is granted, fused location updates write the
 * latest coordinates into HomeFragment.currentLatLng until the activity is destroyed.
 */
package com.brareto.sa.Ui.Activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.notifications_model.Notification
import com.brareto.sa.Models.notifications_model.SystemModel
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Ui.Adapter.SystemMsgsAdapter
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.Util
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_notifications.*
import retrofit2.Response

class NotificationsActivity : ParentActivity() {
    private val compositeDisposable = CompositeDisposable()
    /**
     * Each emitted Int is a page number to fetch; it is a var because a refresh replaces it with a
     * new processor.
     */
    private var paginator = PublishProcessor.create<Int>()
    /**
     * True while a page request is outstanding; it has no value until the first page response sets
     * one.
     */
    var loading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Last page requested; the scroll listener increments it before emitting it.
     */
    private var pageNumber = 1
    private val VISIBLE_THRESHOLD = 1
    /**
     * Holds the most recent non-empty page as delivered by the server, apart from the accumulated
     * list.
     */
    private var lst: MutableList<Notification> = mutableListOf()
    /**
     * Every notification received since the last refresh, in page order; this is the list handed
     * to the adapter.
     */
    private val data: MutableList<Notification> = mutableListOf()
    private lateinit var adapter: SystemMsgsAdapter
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest
    override fun initializeComponents() {
        setLocationChange()
        setPermission()
        // The first callback removes the tapped item from the adapter at once and then sends the
        // server delete without waiting for its answer. The second receives a trip id and passes
        // it to MainActivity under the "trip" action, closing this screen.
        adapter = SystemMsgsAdapter({pos,model->
            adapter.removeItem(pos,model)
        sendDeleteRequest(model)
        }, {
            val intent = Intent(this, MainActivity::class.java)
            intent.action="trip"
            intent.putExtra("trip_id",it)
            startActivity(intent)
            finish()
        })
        iv_back.setOnClickListener {
            onBackPressed()
        }

        layoutManager = LinearLayoutManager(this)
        main_recycler.layoutManager = layoutManager
        main_recycler.adapter = adapter
        subscribeForData()
        setUpLoadMoreListener()
        swipe?.setOnRefreshListener {
            pageNumber=1
            // A fresh processor is needed so that subscribeForData builds a new chain starting
            // again from page 1. The previous chain is disposed, so a page still on its way can't
            // land in the cleared list.
            compositeDisposable.clear()
            paginator= PublishProcessor.create<Int>()
            data.clear()
            lst.clear()
            // The swipe spinner is hidden straight away because subscribeForData shows the
            // full-screen progress view instead.
            swipe.isNestedScrollingEnabled=false
            swipe.isRefreshing=false
            subscribeForData()
        }
    }
    private fun setLocationChange() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.let {
                    // Only the first location of each result is used; it goes into a static field
                    // on HomeFragment so other screens can read it.
                    HomeFragment.currentLatLng=LatLng(locationResult.locations[0].latitude,locationResult.locations[0].longitude)
                }
            }
        }
    }

    private fun setPermission() {
        Dexter.withActivity(this)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    updateLocation()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    // Continuing lets the system permission dialog appear again without a separate
                    // explanation step.
                    token!!.continuePermissionRequest()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    CommonUtil.makeToast(mContext, "You must accept this permission")
                }
            }).check()
    }

    private fun updateLocation() {
        createLocationRequest()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext!!)
        // requestLocationUpdates needs location permission, so it is checked again here; either
        // fine or coarse is enough to proceed.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Updates arrive on the main thread in locationCallback and keep coming until onDestroy
        // removes them.
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    private fun sendDeleteRequest(model: Notification) {
        // The request authenticates with Constant.Bearer followed by the stored user token; the
        // notification id must be non-null.
        RetroWeb.getClient.delete_notif(model.id!!,Constant.Bearer+mSharedPrefManager.userData.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A value other than "1" means the server refused, and its msg is shown. The item
                // stays removed from the list either way.
                if (it.value!="1"){
                    mToaster?.makeToast(it.msg)
                }
            }, { CommonUtil.handleException(mContext, it) })
    }

    fun createLocationRequest() {
        locationRequest = LocationRequest.create()
        // Asks for a fix about every 10 s, never more often than every 5 s, at high accuracy.
        locationRequest.interval = (10 * 1000).toLong()
        locationRequest.fastestInterval = (5 * 1000).toLong()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
    private fun setUpLoadMoreListener() {

        // Request the next page once the end of the list comes into view
        main_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                Log.e("total", "${totalItemCount},${lastVisibleItem + VISIBLE_THRESHOLD}")

                // With VISIBLE_THRESHOLD 1, take 20 items. If the last visible position is 19,
                // then 20 <= 20 holds and page 2 is requested. At position 18, 20 <= 19 fails.
                // Setting loading to true blocks repeat requests from later scroll events until a
                // response resets it.
                if (!loading.value!! && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                    pageNumber += 1
                    paginator.onNext(pageNumber)
                    loading.value = true
                }
            }
        })

        // Only the small load_progress indicator follows this flag; the full-screen views are
        // switched by the show methods.
        loading.observe(this, Observer { isLoading ->
            if (isLoading) {
                load_progress.visibility = View.VISIBLE
            } else {
                load_progress.visibility = View.INVISIBLE
            }

        })
    }



    private fun subscribeForData() {

        // onBackpressureDrop discards page numbers emitted while a request is still running.
        // concatMap runs one getNotifications at a time, so pages are appended in the order
        // requested.
        val disposable = paginator
            .onBackpressureDrop()
            .concatMap { page ->
                getNotifications(page)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // This runs on each subscription, both at start and after a refresh, so the
                // full-screen progress shows before the first page.
                showProgress()
            }
            .doOnNext {
                // Marks loading as each response arrives. The subscriber then posts false, which
                // lands after this synchronous true.
                loading.setValue(true)
            }
            .doOnError {
                showError()
                it.message?.let { it1 -> Log.e("exc", it1) }
            }

            .subscribe(

                {

                    // An HTTP failure and a body value other than "1" both show the error view;
                    // only the HTTP failure branch also clears loading.
                    if (it.isSuccessful)
                    {

                        if (it.body()!!.value == "1"){
                            show_successResults()

                            // A non-empty page is appended and the adapter redrawn. An empty page
                            // ends paging and shows the empty view only if nothing was loaded
                            // before.
                            if (it.body()!!.data!!.isNotEmpty()){
                                lst=it.body()!!.data!! as MutableList<Notification>
                                data.addAll(it.body()!!.data!!)
                                adapter.swapData(data!!)
                                adapter.notifyDataSetChanged()
                                loading.postValue(false)

                            }else{
                                loading.postValue(false)
                                if (data!!.isEmpty()){
                                    showEmpty()
                                }
                            }

                        }
                        else{
                            showError()
                        }

                    } else {
                        showError()
                        loading.postValue(false)
                    }
                }, {
                    // doOnError has shown the error view.
                    loading.postValue(false)
                })
        compositeDisposable.add(disposable)

        // Emitted after subscribing because a PublishProcessor does not replay earlier items; this
        // starts the request for the current page.
        paginator.onNext(pageNumber)
    }

    /**
     * Each of these four methods makes exactly one of the no-internet, empty, progress and list
     * views visible and hides the other three.
     */
    private fun showProgress() {
        lay_no_internet.visibility = View.GONE
        lay_empty.visibility=View.GONE
        lay_progress.visibility = View.VISIBLE
        main_recycler.visibility = View.GONE
    }

    private fun show_successResults() {
        lay_no_internet.visibility = View.GONE
        lay_empty.visibility=View.GONE
        lay_progress.visibility = View.GONE
        main_recycler.visibility = View.VISIBLE
    }


    private fun showError() {
        lay_no_internet.visibility = View.VISIBLE
        lay_empty.visibility=View.GONE
        lay_progress.visibility = View.GONE
        main_recycler.visibility = View.GONE
    }

    internal fun showEmpty() {
        lay_no_internet.visibility = View.GONE
        lay_empty.visibility=View.VISIBLE
        lay_progress.visibility = View.GONE
        main_recycler.visibility = View.GONE
    }




    /**
     * Fetches one page, passing the page number as text, the bearer token and the current
     * language. The call runs on the io scheduler and delivers on the main thread.
     */
    private fun getNotifications(page: Int): Flowable<Response<SystemModel>>
    { return RetroWeb.getClient.getNotifications(page.toString(),Constant.Bearer+mSharedPrefManager.userData.token,Util.language) .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
    override fun onDestroy() {
        // Disposing stops an in-flight page request from touching the views after the activity is
        // gone.
        compositeDisposable.dispose()
        // The location client exists only once the permission was granted.
        if (::fusedLocationClient.isInitialized) fusedLocationClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    override fun isRecycle() = false
    override fun getLayoutResource()= R.layout.activity_notifications
    override fun hideInputType() = false
    override fun isEnableBack() = true
    override fun isEnableToolbar() = false
    override fun isFullScreen() = false
}
