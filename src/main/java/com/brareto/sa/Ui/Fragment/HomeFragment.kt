/*
 * Runs a captain's home map screen through the whole life of an order. The screen tracks the
 * device location, sends each fix over the socket, and once per session also reports it to the
 * server and draws the captain marker. An order id can arrive in three ways: the "order"
 * broadcast, the shared tripId LiveData, or the near-orders call. displayOrder then fetches the
 * order's details, draws its route and shows an offer dialog with a 25-second countdown. Accepting
 * or refusing chains Retrofit calls and dialogs: on the way, arrival, start or food pickup,
 * finish, cash collection or rating. The chain ends in goHome or refuseOrder, which restart
 * MainActivity, and companion fields share the current position, order id and instance with other
 * classes.
 */
package com.brareto.sa.Ui.Fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brareto.sa.Base.BaseFragment
import com.brareto.sa.Models.BaseResponse
import com.brareto.sa.Models.FinishOrderModel
import com.brareto.sa.Models.FinishOrderResponse
import com.brareto.sa.Models.NearOrdersResponse
import com.brareto.sa.Models.OrderDetailsModel
import com.brareto.sa.Models.OrderDetailsResponse
import com.brareto.sa.Models.UpdateUserLocalResponse
import com.brareto.sa.Models.UserSocketModel
import com.brareto.sa.Models.base_order_trip.BaseOrderModel
import com.brareto.sa.Models.route_model.Routes
import com.brareto.sa.MyLocationService
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.Network.SocketConnection
import com.brareto.sa.R
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Ui.Activity.MainActivity.Companion.DISPLAY_ORDER
import com.brareto.sa.Ui.Activity.MainActivity.Companion.bottomBar
import com.brareto.sa.Ui.Activity.MainActivity.Companion.floatButton
import com.brareto.sa.Ui.Activity.MainActivity.Companion.tripId
import com.brareto.sa.Ui.Activity.TripDetailsActivity
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.MyAnimations
import com.brareto.sa.Uitls.PermissionUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.nex3z.notificationbadge.NotificationBadge
import com.thefinestartist.movingbutton.MovingButton
import com.thefinestartist.movingbutton.enums.ButtonPosition

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnMapReadyCallback, so the getMapAsync call in initializeComponents delivers the map
 * to onMapReady. Also implements OnMapClickListener, registered there with an empty handler.
 */
class HomeFragment : BaseFragment(), OnMapReadyCallback, GoogleMap.OnMapClickListener {
    /**
     * Set in onMapReady. Every marker, route and camera method reads it, so they throw
     * UninitializedPropertyAccessException if they run before the map is ready.
     */
    private lateinit var mapGoogle: GoogleMap

    /**
     * Created in updateLocation, which runs only after the location permission is granted.
     * onDestroy therefore checks isInitialized before removing updates.
     */
    lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Built by setLocationChange in onActivityCreated, which comes before onResume can reach
     * updateLocation and hand it to the location client.
     */
    private lateinit var locationCallback: LocationCallback
    /**
     * Filled by createLocationRequest; updateLocation calls that first, so the request exists when
     * it is registered.
     */
    private lateinit var locationRequest: LocationRequest
    /**
     * Records the last swipe on the offer dialog: true after an accept, false after a refuse.
     */
    var accept = false
    /**
     * Runs the offer dialog's 25-second progress. Its end listener tears the offer down, and a
     * cancelled ValueAnimator still reports onAnimationEnd, so cancelling it ends the offer as
     * well.
     */
    private var animator: ValueAnimator? = null
    /**
     * Host activity, taken from the context in onViewCreated. It is used for UI-thread posting,
     * inflating the marker view and registering the receiver.
     */
    private lateinit var act: Activity

    /**
     * Holds the current one-minute round of myTimer; each new round replaces it, so a cancel
     * always reaches the running round. inWay and onDestroy cancel it.
     */
    var myCountDown: CountDownTimer? = null
    /**
     * Order most recently loaded by displayOrder. placeMarkerOnMap redraws this order's route, so
     * it needs displayOrder to have succeeded at least once.
     */
    lateinit var mOrder: OrderDetailsModel
    /**
     * Sent as the conv_id extra whenever this screen opens TripDetailsActivity.
     */
    var convId: Int = 0
    /**
     * Built in initializeComponents and registered in onStart under the "order" action. It is
     * still null if onStart runs before the view is set up.
     */
    var messageReceiver: BroadcastReceiver? = null
    private var myContext: Context? = null
    /**
     * Supplies the fragment_home layout to BaseFragment.
     */
    override fun getLayoutResource(): Int {
        return R.layout.fragment_home
    }

    override fun isRecycle(): Boolean {
        return false
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    /**
     * Cancels the offer countdown before removing its listeners. The cancel still runs the end
     * listener once, which dismisses the offer dialog, restores the bars and clears the map.
     */
    override fun onDetach() {
        super.onDetach()
        myContext = null
        animator?.cancel()
        animator?.removeAllListeners()

    }

    /**
     * The cast assumes the host context is an Activity. act must be set here, before onStart
     * registers the receiver on it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        act = context as Activity
    }

    /**
     * Publishes this fragment through the companion instance, then starts the embedded map and
     * builds the broadcast receiver. The receiver turns an "order" broadcast carrying an orderId
     * string into a call to displayOrder.
     */
    override fun initializeComponents(view: View?) {
        instance = this
        // MapView needs its lifecycle forwarded by hand. Here onCreate and onResume are called
        // once, not mirrored from the fragment's own callbacks, and the map itself arrives later
        // in onMapReady.
        view!!.findViewById<MapView>(R.id.map).onCreate(mSavedInstanceState)
        view.findViewById<MapView>(R.id.map).onResume()
        view.findViewById<MapView>(R.id.map).getMapAsync(this)
        Log.e("MY_ID", "" + mSharedPrefManager!!.userData.id)

        // Opens trip details for whatever order orderId_Socket currently names, which may be 0
        // when no order is active.
        view.findViewById<ImageButton>(R.id.butt_conf_nav_orderDetails).setOnClickListener {
            startActivity(Intent(activity, TripDetailsActivity::class.java).putExtra("conv_id", convId).putExtra("id", orderId_Socket))

            Log.e("order_id", "" + orderId_Socket)
        }
        messageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Example: an extra of "42" becomes 42 and is shown. An extra of "abc", or no
                // extra at all, returns before orderId_Socket is touched.
                val orderId = intent.getStringExtra("orderId")?.toIntOrNull() ?: return
                orderId_Socket = orderId
                displayOrder(view, orderId_Socket)
            }
        }
    }

    /**
     * Connects the socket that updateMyLatLng emits on. It registers the same receiver twice, with
     * LocalBroadcastManager and as a context receiver, so "order" broadcasts from either path
     * reach displayOrder; onStop removes both.
     */
    override fun onStart() {
        super.onStart()
        SocketConnection.connect()
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(messageReceiver!!, IntentFilter("order"))
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this registration.
        ContextCompat.registerReceiver(act, messageReceiver, IntentFilter("order"), ContextCompat.RECEIVER_NOT_EXPORTED)

    }

    /**
     * Sets DISPLAY_ORDER to 1 and checks fine location through Dexter on every resume. A grant
     * starts updates in updateLocation and a denial only shows a toast. When a rationale is due,
     * the request continues straight to the system prompt with no explanation shown.
     */
    override fun onResume() {
        super.onResume()
        DISPLAY_ORDER = 1

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        updateLocation()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        CommonUtil.makeToast(activity, "You must accept this permission")
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                        token!!.continuePermissionRequest();
                    }
                })
                .check()

    }


    /**
     * Unregisters both receiver registrations made in onStart and cancels the offer countdown. It
     * also resets tripId to 0 and drops this fragment's observers on it. setTripObserv, reached
     * from onMapReady, is the only place that adds those observers back.
     */
    override fun onStop() {
        super.onStop()
        act.unregisterReceiver(messageReceiver)
        tripId.value = 0
        tripId.removeObservers(this)

        animator?.cancel()

        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(messageReceiver!!)
    }


    /**
     * Runs when getMapAsync delivers the map, and again from onActivityResult after the location
     * prompt is accepted. Each run stores the map, draws the captain marker if a position is known
     * and attaches the notification and tripId observers.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        MapsInitializer.initialize(activity)
        mapGoogle = googleMap
        mapGoogle.mapType = GoogleMap.MAP_TYPE_NORMAL
        mapGoogle.setOnMapClickListener(this)
        getCurrentLocation()
        setTripObserv()
    }

    /**
     * Builds the location callback before onResume can start updates. If a position is already in
     * the companion from an earlier screen, the near-orders lookup runs now instead of waiting for
     * a fresh fix.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setLocationChange()

        currentLatLng?.let {
            getCapNearOrder(it.latitude, it.longitude)
        }

    }

    /**
     * Attaches two observers tied to this fragment's lifecycle. A positive notification count is
     * written to the activity's badge, if the badge exists. A positive tripId becomes
     * orderId_Socket and is shown through displayOrder. Zero, which onStop and the offer teardown
     * write to tripId, is ignored by the check below.
     */
    private fun setTripObserv() {
        notifCount.observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int?) {
                if (integer!! > 0) {
                    activity?.findViewById<NotificationBadge>(R.id.badge)?.setText(integer.toString(), true)

                }
            }

        })
        // The tripId observer is added only while attached to an activity; the badge observer
        // above has no such check.
        if (activity != null) {
            tripId.observe(this, object : Observer<Int> {
                override fun onChanged(t: Int?) {
                    if (t!! > 0) {
                        orderId_Socket = t
                        Log.e("order_id_obs", orderId_Socket.toString() + "," + t)
                        displayOrder(view, t)
                    }
                }

            })

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request code 100 with a data intent. RESULT_OK reruns onMapReady with the
        // map already held. RESULT_CANCELED shows the location settings request again, and other
        // codes are ignored.
        if (requestCode == 100 && data != null) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    onMapReady(mapGoogle)
                }
                Activity.RESULT_CANCELED -> {
                    PermissionUtils.displayLocationSettingsRequest(activity, activity)
                }
            }
        }
    }

    /**
     * Posts to the UI thread because the first call draws on the map. Each fix is stored in
     * currentLatLng and emitted on the socket as "updatelocation" with lat, lng, captain_id and
     * time_zone.
     */
    fun updateMyLatLng(lat: Double, lng: Double) {
        act.runOnUiThread {
            run {
                currentLatLng = LatLng(lat, lng)

                Log.e("LOCATION_UPDATE", "lat = " + lat + "  ---  lng = " + lng)
                val userSocketLocalModel = UserSocketModel(currentLatLng!!.latitude,
                        currentLatLng!!.longitude, mSharedPrefManager?.userData!!.id, mSharedPrefManager?.userData!!.timeZone, orderId_Socket)
                val jsonModel = JSONObject()
                // Each value is first turned into JSON text by Gson and then stored as a string.
                // So 24.7 is put as the string "24.7", while a String such as the time zone keeps
                // its JSON quotes inside the value.
                jsonModel.put("lat", Gson().toJson(currentLatLng!!.latitude))
                jsonModel.put("lng", Gson().toJson(currentLatLng!!.longitude))
                jsonModel.put("captain_id", Gson().toJson(mSharedPrefManager?.userData!!.id))
                jsonModel.put("time_zone", Gson().toJson(mSharedPrefManager?.userData!!.timeZone))
                SocketConnection.getMSocket()!!.emit("updatelocation", jsonModel)
                Log.e("userSocketModel", Gson().toJson(userSocketLocalModel))

                // The captain marker and the server location are only sent once per session
                if (!sendLocal) {
                    sendLocal = !sendLocal
                    // Runs only on the first fix while sendLocal is false. It clears the map to
                    // the captain marker, then reports the position through updateMyLocal, which
                    // chains into getCapNearOrder.
                    putCaptainMarker()
                    Log.e("sent", "true")
                    updateMyLocal(lat, lng)

                } else {
                    Log.e("sent", "false")
                }

            }
        }
    }

    /**
     * Clears every marker and polyline before adding the captain's icon, so any drawn route
     * disappears too. The marker title is the address looked up for currentLatLng, and the camera
     * zooms to level 12 on it. currentLatLng and an attached activity are required.
     */
    private fun putCaptainMarker() {
        mapGoogle.clear()
        val options = MarkerOptions()
                .position(currentLatLng!!)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.loccation))
                .title(CommonUtil.getCurrentAddress(activity!!, currentLatLng!!.latitude, currentLatLng!!.longitude))
        mapGoogle.addMarker(options)
        mapGoogle.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12f))
    }

    /**
     * Turns on the map's own location layer, which needs the fine location permission already
     * granted. If location services are on, the captain marker is drawn only when a fix is known.
     * If they are off, the settings request is shown instead.
     */
    private fun getCurrentLocation() {
        mapGoogle.isMyLocationEnabled = true
        if (PermissionUtils.isLocationEnabled(activity!!)) {
            if (currentLatLng != null) {
                putCaptainMarker()
            }
        } else {
            PermissionUtils.displayLocationSettingsRequest(activity, activity)
        }

    }

    /**
     * Asks the server for the captain's state at the given position. A valid answer stores
     * currentOrderId as the current order and posts a positive notification count to the badge
     * observer. Any captainStatus other than "pending" restores that order's step through
     * getOrderStep. Failures go to handleException; HTTP errors and invalid answers are dropped
     * without a message.
     */
    fun getCapNearOrder(lat: Double, lng: Double) {
        RetroWeb.getClient.captainNearOrder(Constant.Bearer + mSharedPrefManager!!.userData.token
                , mLanguagePrefManager!!.appLanguage!!, lat, lng).enqueue(object : Callback<NearOrdersResponse> {
            override fun onFailure(call: Call<NearOrdersResponse>, t: Throwable) {
                CommonUtil.handleException(activity!!, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<NearOrdersResponse>, response: Response<NearOrdersResponse>) {
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {
                        orderId_Socket = response.body()!!.data.currentOrderId.toInt()
                        if (response.body()?.data?.num_notifications!! > 0)
                            notifCount.postValue(response.body()?.data?.num_notifications)
                        if (response.body()!!.data.captainStatus != "pending") {
                            getOrderStep(response.body()!!.data.currentOrderId.toInt(), lat, lng, response.body()!!.data.captainStatus)

                        }

                    }

                }
            }
        })

    }

    /**
     * Fetches directions between the two points with the captain's key on an IO thread and handles
     * the answer on the main thread. An empty route list draws nothing. Errors show a connection
     * toast from doOnError. The empty error handler in subscribe keeps RxJava from reporting the
     * error as unhandled.
     */
    fun drawSrcDist(startLat: Double, startLng: Double, endLat: Double, endLng: Double, order: OrderDetailsModel) {
        RetroWeb.getClientMap.getRouts("$startLat,$startLng", "$endLat,$endLng", mSharedPrefManager!!.userData.googlekey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DrawSrcDistConsumer)
                .doOnError { Toast.makeText(activity, getString(R.string.error_connection), Toast.LENGTH_SHORT).show() }
                .subscribe({ routesResponse ->
                    if (!routesResponse.routes.isEmpty()) {
                        val directionPolylines = getDirectionPolylines(routesResponse.routes)
                        // Skips drawing when the fragment has been detached while the request ran.
                        activity?.apply {
                            drawRouteOnMap(this, mapGoogle, directionPolylines, order)
                        }
                    }
                }, { /* doOnError has shown the toast */ })
    }

    /**
     * Flattens routes, then legs, then steps into one list, in that order, by decoding each step's
     * polyline. Several routes are joined back to back into one line. A step with a null polyline
     * or null points throws from the !! checks.
     */
    fun getDirectionPolylines(routes: List<Routes>): List<LatLng> {
        val directionList: MutableList<LatLng> = ArrayList()
        for (route in routes) {
            val legs = route.legs
            for (leg in legs) {
                val steps = leg.steps
                for (step in steps) {
                    val polyline = step.polyline
                    val points = polyline!!.points
                    for (latLng in decodePoly(points!!)) {
                        directionList.add(latLng)
                    }
                }
            }
        }
        return directionList
    }

    // Decodes a Google encoded polyline string into coordinates
    private fun decodePoly(encoded: String): List<LatLng> {
        // Latitude and longitude deltas alternate in the string, and each is added to a running
        // total. Both start at 0, so the first pair is absolute and the rest are offsets from the
        // previous point.
        val poly: MutableList<LatLng> = ArrayList()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Each character minus 63 gives a chunk. Its low 5 bits are placed at the next
                // 5-bit shift, and a chunk of 0x20 or more means another chunk follows. Example: a
                // character with code 95 gives 32, which continues and adds nothing.
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // The lowest bit holds the sign. Odd results are negative, so 3 gives (1).inv() = -2,
            // while 4 gives 2.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lat += dlat
            shift = 0
            result = 0
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng
            // Totals are in units of 1e-5 degrees, so a total of 3850000 becomes 38.5.
            val p = LatLng(lat / 1E5,
                    lng / 1E5)
            poly.add(p)
        }
        return poly
    }


    /**
     * Adds the route as a 5-pixel geodesic polyline in the accent colour, without clearing what is
     * already drawn. It then passes the first and last points to drawMarkers as start and end. The
     * list must be non-empty and hold no nulls.
     */
    fun drawRouteOnMap(context: Context, map: GoogleMap, positions: List<LatLng?>, order: OrderDetailsModel) {
        val options = PolylineOptions().width(5f).color(ContextCompat.getColor(context, R.color.colorAccent)).geodesic(true)
        options.addAll(positions)
        map.addPolyline(options)

        drawMarkers(map, positions, positions[0]!!.latitude, positions[0]!!.longitude,
                positions.last()!!.latitude, positions.last()!!.longitude, order)

    }

    /**
     * Adds a default marker at the route start, titled with the order's start address. An end
     * marker, titled with the end address, is added only when both end coordinates are above zero,
     * so a destination at longitude -0.1 or at 0,0 gets none. The camera then fits every route
     * point with 50 pixels of padding, over a 100-pixel bottom padding set on mapGoogle.
     */
    private fun drawMarkers(mMap: GoogleMap, positions: List<LatLng?>, from_lat: Double, from_lng: Double, to_lat: Double, to_lng: Double, order: OrderDetailsModel) {
        val builder = LatLngBounds.Builder()
        val options = MarkerOptions()
        options.position(LatLng(from_lat, from_lng))
        options.title(order.startAddress)

        mMap.addMarker(options)

        if (to_lat > 0 && to_lng > 0) {
            val options3 = MarkerOptions()
            options3.position(LatLng(to_lat, to_lng))
            options3.title(order.endAddress)
            mMap.addMarker(options3)

        }

        for (point in positions) builder.include(point!!)
        val bounds = builder.build()
        mapGoogle.setPadding(0, 0, 0, 100)


        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))

    }

    /**
     * Restores the screen for an order already in progress, based on captainStatus, through
     * OrderStepCallback. A status that matches no branch gets the route drawn but no dialog.
     */
    private fun getOrderStep(orderId: Int, lat: Double, lng: Double, status: String) {
        showMyProgressBar()
        // Uses the same orderDetails endpoint as displayOrder. The status from getCapNearOrder
        // goes to the callback, which picks the step.
        RetroWeb.getClient.orderDetails(Constant.Bearer + mSharedPrefManager!!.userData.token
                , mLanguagePrefManager!!.appLanguage!!, orderId, lat, lng).enqueue(OrderStepCallback(this, status))
    }


    /**
     * Acts only on captain_finished_no_payment. A cash order opens the cash collection dialog, any
     * other payment type the rating dialog, and every other status does nothing.
     */
    fun navigateOrderNotConfirmedPayment(orderDetailsModel: OrderDetailsModel) {
        if (orderDetailsModel.captainStatus == "captain_finished_no_payment") {
            if (orderDetailsModel.paymentType == "cash") {
                dialogSendFinishOrder(mapOrderToFinishOrder(orderDetailsModel))
            } else {
                showDialogRateVisa(mapOrderToFinishOrder(orderDetailsModel))

            }
        }
    }

    /**
     * Copies the order's fields by position into FinishOrderModel, so the argument order must
     * match that constructor. The client id comes from the first client, or is 0 when the list is
     * empty.
     */
    fun mapOrderToFinishOrder(orderDetailsModel: OrderDetailsModel): FinishOrderModel {
        return FinishOrderModel(orderDetailsModel.appPercentage, orderDetailsModel.clientAvatar, orderDetailsModel.captainPercentage, if (orderDetailsModel.clients.isNotEmpty()) orderDetailsModel.clients[0].clientId else 0, orderDetailsModel.distance, orderDetailsModel.endAddress, orderDetailsModel.endLat, orderDetailsModel.endLong, orderDetailsModel.clients[0].name, orderDetailsModel.id, orderDetailsModel.paymentType, orderDetailsModel.period, orderDetailsModel.price, orderDetailsModel.requiredPrice, orderDetailsModel.startAddress, orderDetailsModel.startLat, orderDetailsModel.startLong)

    }

    /**
     * Reports the position unless either coordinate is exactly 0.0. A valid answer stores the
     * returned availability, sets DISPLAY_ORDER to 1 and calls getCapNearOrder with the same
     * position, so the first fix also restores a pending order. An HTTP error is only logged.
     */
    private fun updateMyLocal(lat: Double, lng: Double) {
        if (lat != 0.0 && lng != 0.0) {
            RetroWeb.getClient.updateUserLocal(Constant.Bearer + (mSharedPrefManager!!.userData.token)
                    , mLanguagePrefManager!!.appLanguage!!, lat, lng).enqueue(object : Callback<UpdateUserLocalResponse> {
                override fun onFailure(call: Call<UpdateUserLocalResponse>, t: Throwable) {
                    CommonUtil.handleException(activity!!, t)
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<UpdateUserLocalResponse>, response: Response<UpdateUserLocalResponse>) {
                    if (response.isSuccessful) {
                        if (response.body()!!.isValue) {
                            mSharedPrefManager!!.setUserAvailable(response.body()!!.data.available)
                            DISPLAY_ORDER = 1
                            getCapNearOrder(lat, lng)
                        }
                    } else {
                        Log.e("ERROR YA BEH", "SHOFF EH EL REASON")
                    }
                }
            })
        }
    }

    /**
     * Inflates info_window_map with the given text. The text is compared with the arrive string: a
     * match picks the loccation_g background, anything else picks loccation. The view is rendered
     * to a bitmap for the marker icon. The map is cleared first, then mOrder's route is drawn
     * again over the new marker.
     */
    fun placeMarkerOnMap(location: LatLng, markerText: String) {
        val inflater = act.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.info_window_map, null)

        layout.findViewById<TextView>(R.id.txt_time_).text = markerText
        if (markerText == getString(R.string.arrive))
            layout.findViewById<ImageView>(R.id.image_background).setImageResource(R.drawable.loccation_g)
        else
            layout.findViewById<ImageView>(R.id.image_background).setImageResource(R.drawable.loccation)


        mapGoogle.clear()
        val options = MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromBitmap(CommonUtil.createDrawableFromView(context!!, layout)))
        mapGoogle.addMarker(options)

        mapGoogle.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 12f))
        drawSrcDist(mOrder.startLat.toDouble(), mOrder.startLong.toDouble(), mOrder.endLat.toDouble(), mOrder.endLong.toDouble(), mOrder)

    }

    // Counts down one minute per round, starting from the minutes given in the text
    private fun myTimer(time: String, textView: TextView, buttCancel: Button) {
        // Only the digits are kept, so "5 min" becomes 5. The first round then shows 4 as its
        // minute count.
        var num = time.replace(Regex("[^0-9]"), "").toInt() - 1
        // Each round lasts 60 seconds and ticks every second. The tick shows minutes then seconds,
        // in reverse order when the app language is "ar", and hides the cancel button on every
        // tick.
        myCountDown = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (mLanguagePrefManager!!.appLanguage!! == "ar")
                    textView.setText((millisUntilFinished / 1000).toString() + " : " + num.toString())
                else
                    textView.setText(num.toString() + " : " + millisUntilFinished / 1000)
                buttCancel.visibility = View.GONE

            }

            // A positive count starts another round by calling myTimer with that count as text,
            // which subtracts one again. Tracing "5 min": the rounds show 4, 3, 2, 1 and 0. The
            // end of the round showing 0 displays time_out and brings back the cancel button,
            // after five minutes in all.
            override fun onFinish() {
                if (num > 0) {
                    myTimer("$num", textView, buttCancel)
                } else if (num == 0) {
                    textView.setText(getString(R.string.time_out))
                    buttCancel.visibility = View.VISIBLE
                }

            }
        }.start()

    }


    /**
     * Tells the server the captain is heading to the client. A valid answer stops the countdown,
     * slides the after-accept panel down, opens the arrival dialog and launches navigation to the
     * order's start. An invalid answer only shows the server message, and an HTTP error only hides
     * the progress bar.
     */
    fun inWay(orderDetailsModel: OrderDetailsModel) {
        showMyProgressBar()

        RetroWeb.getClient.wayToClient(Constant.Bearer + (mSharedPrefManager!!.userData.token)
                , mLanguagePrefManager!!.appLanguage!!, orderDetailsModel.id).enqueue(object : Callback<BaseOrderModel> {
            override fun onFailure(call: Call<BaseOrderModel>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(activity!!, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<BaseOrderModel>, response: Response<BaseOrderModel>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {
                        myCountDown?.cancel()
                        CommonUtil.makeToast(context!!, response.body()!!.msg)
                        MyAnimations.hideViewWithAnimation(context!!, view!!.findViewById<LinearLayout>(R.id.layout_afterAccept), R.anim.slide_down_dialog)
                        dialogForConfirmArrival(orderDetailsModel)
                        goToGoogleMap(orderDetailsModel.startLat.toDouble(), orderDetailsModel.startLong.toDouble(), orderDetailsModel.startAddress)
                    } else {
                        CommonUtil.makeToast(activity!!, response.body()!!.msg)
                    }

                }
            }
        })


    }

    /**
     * The request needs currentLatLng, so an order that comes before the first fix is not shown.
     * orderId_Socket is replaced by the id the server returns.
     */
    private fun displayOrder(view: View?, orderId: Int) {
        Log.e("exc", orderId.toString() + currentLatLng?.latitude.toString() + "," + currentLatLng?.longitude.toString())
        val position = currentLatLng ?: return
        RetroWeb.getClient.orderDetails(Constant.Bearer + mSharedPrefManager!!.userData.token,
                mLanguagePrefManager!!.appLanguage!!,
                orderId, position.latitude, position.longitude).enqueue(object : Callback<OrderDetailsResponse> {
            override fun onFailure(call: Call<OrderDetailsResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(activity!!, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<OrderDetailsResponse>, response: Response<OrderDetailsResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {
                        // Hides the activity's bottom bar and floating button while the offer is
                        // up. The offer's end and refuse paths show them again.
                        bottomBar!!.visibility = View.GONE
                        floatButton!!.visibility = View.GONE
                        mOrder = response.body()!!.data
                        orderId_Socket = mOrder.id
                        // Draws the route over whatever is already on the map, without clearing it
                        // first.
                        drawSrcDist(mOrder.startLat.toDouble(), mOrder.startLong.toDouble(), mOrder.endLat.toDouble(), mOrder.endLong.toDouble(), mOrder)
                        dialogForDisplayOrder(mOrder)

                    } else {
                        CommonUtil.makeToast(activity!!, response.body()!!.msg)
                    }
                } else {
                    CommonUtil.makeToast(activity!!, getString(R.string.connection_error))
                }
            }

        })

    }

    /**
     * AcceptOrderCallback handles the answer: the after-accept panel, or for a scheduled order the
     * near orders again. On failure the server message is shown.
     */
    private fun acceptOrder(orderDetailsModel: OrderDetailsModel) {
        showMyProgressBar()
        RetroWeb.getClient.acceptOrder(Constant.Bearer + mSharedPrefManager!!.userData.token,
                mLanguagePrefManager!!.appLanguage!!, orderDetailsModel.id).enqueue(AcceptOrderCallback(this, orderDetailsModel))
    }

    /**
     * Marks the captain unavailable and shows a bottom sheet that back or an outside touch cannot
     * close. Food orders get store wording for the prompt and the map button. The buttons open
     * trip details, navigate to the start point, confirm arrival through
     * ArrivalConfirmClickListener, or withdraw the order through refuseOrder.
     */
    fun dialogForConfirmArrival(orderDetailsModel: OrderDetailsModel) {
        mSharedPrefManager!!.setUserAvailable("false")

        val dialog = Dialog(activity!!)
        dialog.setContentView(R.layout.poup_confirm_arrival)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (orderDetailsModel.order_type == "food") {
            dialog.findViewById<TextView>(R.id.dist_tv).text = getString(R.string.confirm_arrival_store)
            dialog.findViewById<Button>(R.id.butt_map).setText(getString(R.string.store_location))
        }
        dialog.findViewById<ImageButton>(R.id.butt_conf_orderDetails).setOnClickListener {
            startActivity(Intent(activity, TripDetailsActivity::class.java).putExtra("conv_id", convId).putExtra("id", orderId_Socket))

        }

        dialog.findViewById<Button>(R.id.butt_map).setOnClickListener {
            goToGoogleMap(orderDetailsModel.startLat.toDouble(), orderDetailsModel.startLong.toDouble(), orderDetailsModel.startAddress)

        }

        dialog.findViewById<Button>(R.id.butt_confirmArrival).setOnClickListener(ArrivalConfirmClickListener(this, orderDetailsModel, dialog))

        dialog.findViewById<Button>(R.id.butt_refuse).setOnClickListener {
            refuseOrder(orderDetailsModel)
        }
        dialog.show()
    }


    /**
     * Shows the incoming offer as a transparent, untitled dialog pinned to the bottom, and does
     * nothing when the fragment is detached. It shows a do-not-disturb row, expected arrival time,
     * rush-hour percentage, car type and, for scheduled orders, date and time. The first client's
     * rating is shown, or hidden when there are no clients. The payment label reads cash, stc or
     * electronic for anything else. The trip type is the package type for external orders,
     * otherwise food or trip.
     */
    private fun dialogForDisplayOrder(orderDetails: OrderDetailsModel) {
        if (activity != null) {
            val dialog = Dialog(activity!!, android.R.style.Theme_Black_NoTitleBar)

            dialog.setContentView(R.layout.poup_display_order)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)

            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val window = dialog.window!!
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()

            if (orderDetails.disturb)
                dialog.findViewById<LinearLayout>(R.id.layout_noun_talk).visibility = View.VISIBLE
            else
                dialog.findViewById<LinearLayout>(R.id.layout_noun_talk).visibility = View.GONE

            dialog.findViewById<TextView>(R.id.txt_time).text = orderDetails.captainInwayExpectedPeriod
            dialog.findViewById<TextView>(R.id.txt_percentage).text = orderDetails.rushHourPercentage
            if (orderDetails.clients.isNotEmpty())
                dialog.findViewById<AppCompatRatingBar>(R.id.userRating).rating = orderDetails.clients[0].rate
            else
                dialog.findViewById<AppCompatRatingBar>(R.id.userRating).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.txt_tripArrive).text = orderDetails.cartype
            if (orderDetails.paymentType == "cash") {
                dialog.findViewById<TextView>(R.id.txt_payType).text = activity!!.getString(R.string.cash)

            } else if (orderDetails.paymentType == "stc") {
                dialog.findViewById<TextView>(R.id.txt_payType).text = activity!!.getString(R.string.stc_payment)

            } else {
                dialog.findViewById<TextView>(R.id.txt_payType).text = activity!!.getString(R.string.electronic_payment)

            }
            if (orderDetails.order_src == "external")
                dialog.findViewById<TextView>(R.id.tv_trip_type).text = orderDetails.package_type
            else if (orderDetails.order_type == "food") {
                dialog.findViewById<TextView>(R.id.tv_trip_type).text = activity!!.getString(R.string.food)
            } else
                dialog.findViewById<TextView>(R.id.tv_trip_type).text = activity!!.getString(R.string.trip)


            if (orderDetails.later) {
                dialog.findViewById<TextView>(R.id.tv_later).visibility = View.VISIBLE

                dialog.findViewById<TextView>(R.id.tv_later).text = orderDetails.laterOrderDate + " " + orderDetails.laterOrderTime

            }


            // Animates from 0 to the progress bar's max over 25 seconds, with
            // DisplayOrderAnimatorListener receiving each update. Whether it times out or is
            // cancelled, the end listener drops the offer.
            animator = ValueAnimator.ofInt(0, dialog.findViewById<ProgressBar>(R.id.progressBar).getMax())

            // Any dismiss cancels the animator, and that cancel runs the end listener below.
            dialog.setOnDismissListener { animator?.cancel() }
            animator!!.duration = 25000
            animator!!.addUpdateListener(DisplayOrderAnimatorListener(dialog))


            animator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // Slides the offer layout in only when it starts hidden, and hides the bars
                    // again at that moment.
                    if (dialog.findViewById<LinearLayout>(R.id.layout_displayOrder).visibility == View.GONE) {
                        Log.e("<<<<<<<<<<", "<<<GONE")
                        dialog.findViewById<LinearLayout>(R.id.layout_displayOrder).visibility = View.VISIBLE
                        dialog.findViewById<LinearLayout>(R.id.layout_displayOrder).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up_dialog))
                        bottomBar!!.visibility = View.GONE
                        floatButton!!.visibility = View.GONE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    dialog.dismiss()
                    dialog.cancel()
                    bottomBar!!.visibility = View.VISIBLE
                    floatButton!!.visibility = View.VISIBLE
                    // Resetting tripId to 0 means a later observer is not handed this order again;
                    // the observer ignores 0.
                    tripId.value = 0

                    animator?.cancel()

                    // Removes the route and markers drawn for this offer.
                    mapGoogle.clear()
                }
            })
            animator!!.start()

            // The moving button reports a position and a progress. Only progress 2 acts: UP
            // accepts the offer and DOWN refuses it.
            dialog.findViewById<MovingButton>(R.id.butt_acceptOrder).setOnPositionChangedListener { progress, buttonPosition ->

                if (buttonPosition === ButtonPosition.UP) {
                    if (progress == 2) {
                        Log.e("ACTION UP", "ACTION UP")
                        accept = true

                        // Update listeners are removed first so the bar stops. The dismiss then
                        // cancels through the dismiss listener, so the end listener runs here: the
                        // bars come back, tripId becomes 0 and the map is cleared before
                        // acceptOrder is sent.
                        animator?.removeAllUpdateListeners()
                        dialog.dismiss()
                        animator?.cancel()

                        acceptOrder(orderDetails)
                    }
                } else if (buttonPosition === ButtonPosition.DOWN) {
                    if (progress == 2) {
                        Log.e("ACTION DOWN", "ACTION DOWN")
                        // The same teardown as accept happens through the dismiss, then the order
                        // is withdrawn. refuseOrder restarts MainActivity whether the server
                        // accepts the withdrawal or not.
                        dialog.dismiss()
                        accept = false
                        animator?.removeAllUpdateListeners()

                        tripId.value = 0

                        refuseOrder(orderDetails)
                        bottomBar!!.visibility = View.VISIBLE
                        floatButton!!.visibility = View.VISIBLE
                        animator?.cancel()

                    }

                }
            }
        }
    }

    /**
     * Shown once the captain has arrived. It marks them unavailable and places the arrive marker
     * at the start, which also redraws mOrder's route. The dialog shows the client's name (or
     * user_name when there are no clients), rating and destination. A five-minute waiting
     * countdown runs with the cancel button hidden until it times out. Food orders hide the
     * waiting row and relabel the main button.
     */
    fun dialogForStartOrder(orderDetailsModel: OrderDetailsModel) {
        mSharedPrefManager!!.setUserAvailable("false")

        placeMarkerOnMap(LatLng(orderDetailsModel.startLat.toDouble(), orderDetailsModel.startLong.toDouble()), getString(R.string.arrive))

        val dialog = Dialog(activity!!, android.R.style.Theme_Black_NoTitleBar)

        dialog.setContentView(R.layout.poup_start_order)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (!orderDetailsModel.clients.isEmpty())
            dialog.findViewById<TextView>(R.id.txt_dialogName).text = orderDetailsModel.clients[0].name
        else
            dialog.findViewById<TextView>(R.id.txt_dialogName).text = orderDetailsModel.user_name
        if (orderDetailsModel.clients.isNotEmpty())
            dialog.findViewById<AppCompatRatingBar>(R.id.dialogUserRating).rating = orderDetailsModel.clients[0].rate
        else
            dialog.findViewById<AppCompatRatingBar>(R.id.dialogUserRating).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.txt_endAddress).text = orderDetailsModel.endAddress
        myTimer("5 min", dialog.findViewById(R.id.dialogTime), dialog.findViewById(R.id.butt_cancel))

        if (orderDetailsModel.order_type == "food") {
            dialog.findViewById<LinearLayout>(R.id.wait_time_lay).visibility = View.GONE
            dialog.findViewById<Button>(R.id.butt_startOrder).setText(getString(R.string.recieve_order))
        }
        // Starts navigation to the order's destination.
        dialog.findViewById<LinearLayout>(R.id.butt_start).setOnClickListener {
            goToGoogleMap(orderDetailsModel.endLat.toDouble(), orderDetailsModel.endLong.toDouble(), orderDetailsModel.endAddress)
        }
        // Dismisses this dialog. A food order reports the pickup at once; any other order is asked
        // for confirmation first.
        dialog.findViewById<Button>(R.id.butt_startOrder).setOnClickListener {
            dialog.dismiss()
            if (orderDetailsModel.order_type == "food")
                sendRequestRecievedFood(orderDetailsModel)
            else
                dialogForConfirmStartOrder(orderDetailsModel)

        }

        dialog.findViewById<ImageButton>(R.id.butt_orderDetails).setOnClickListener {
            startActivity(Intent(activity, TripDetailsActivity::class.java).putExtra("conv_id", convId).putExtra("id", orderId_Socket))

        }
        dialog.show()
    }

    /**
     * Reports that the food was picked up through startJourney; ReceivedFoodCallback then opens the
     * finish panel.
     */
    private fun sendRequestRecievedFood(orderDetailsModel: OrderDetailsModel) {
        showMyProgressBar()
        RetroWeb.getClient.startJourney(Constant.Bearer + mSharedPrefManager!!.userData.token,
                mLanguagePrefManager!!.appLanguage!!, orderDetailsModel.id).enqueue(ReceivedFoodCallback(this, orderDetailsModel))
    }

    /**
     * Asks for confirmation before starting the trip, naming the first client, or user_name when
     * there are no clients. The refuse button withdraws the order through refuseOrder.
     */
    private fun dialogForConfirmStartOrder(orderDetailsModel: OrderDetailsModel) {

        val dialog = Dialog(activity!!)
        dialog.setContentView(R.layout.poup_confirm_start_order)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        if (!orderDetailsModel.clients.isEmpty()) {

            dialog.findViewById<TextView>(R.id.txt_ready).text = getString(R.string.sure_startOrder) + " " + orderDetailsModel.clients[0].name
        } else {
            dialog.findViewById<TextView>(R.id.txt_ready).text = getString(R.string.sure_startOrder) + " " + orderDetailsModel.user_name

        }

        // On success StartOrderClickListener dismisses this dialog and opens the finish panel.
        dialog.findViewById<Button>(R.id.butt_startOrder).setOnClickListener(StartOrderClickListener(this, orderDetailsModel, dialog))
        dialog.findViewById<Button>(R.id.butt_refuse).setOnClickListener {
            refuseOrder(orderDetailsModel)
        }
        dialog.show()
    }

    /**
     * Withdraws the order. A valid answer makes the captain available again, resets the current
     * order id to 0 and DISPLAY_ORDER to 1, and shows the server message. Valid or not,
     * MainActivity then restarts with the windmill transition, and finishAffinity closes this
     * activity and those below it with the same affinity. An HTTP error only hides the progress
     * bar.
     */
    private fun refuseOrder(orderDetailsModel: OrderDetailsModel) {
        showMyProgressBar()
        RetroWeb.getClient.withdrawOrder(Constant.Bearer + (mSharedPrefManager!!.userData.token)
                , mLanguagePrefManager!!.appLanguage!!, orderDetailsModel.id).enqueue(object : Callback<BaseOrderModel> {
            override fun onFailure(call: Call<BaseOrderModel>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(activity!!, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<BaseOrderModel>, response: Response<BaseOrderModel>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {
                        mSharedPrefManager!!.setUserAvailable("true")
                        CommonUtil.makeToast(context!!, response.body()!!.msg)
                        orderId_Socket = 0
                        DISPLAY_ORDER = 1
                        startActivity(Intent(activity, MainActivity::class.java))

                        MyAnimations.animateWindmill(activity!!)
                        activity!!.finishAffinity()

                    } else {
                        CommonUtil.makeToast(activity!!, response.body()!!.msg)
                        startActivity(Intent(activity, MainActivity::class.java))

                        MyAnimations.animateWindmill(activity!!)
                        activity!!.finishAffinity()
                    }

                }
            }
        })
    }

    /**
     * Marks the captain unavailable and shows the finish sheet. Orders whose order_src is
     * "external" finish through finishExternalOrder, all others through finishOrder. Both calls
     * dismiss this dialog themselves on success.
     */
    fun dialogForConfirmFinishOrder(orderDetailsModel: OrderDetailsModel) {
        mSharedPrefManager!!.setUserAvailable("false")

        val dialog = Dialog(activity!!)
        dialog.setContentView(R.layout.poup_arrive_and_finish_order)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


        dialog.findViewById<Button>(R.id.butt_finishOrder).setOnClickListener {
            if (orderDetailsModel.order_src == "external")
                sendRequestFinishExternalOrder(orderDetailsModel, dialog)
            else
                sendRequestFinishOrder(orderDetailsModel, dialog)
        }
        dialog.findViewById<Button>(R.id.butt_refuse).setOnClickListener(FinishOrderClickListener)
        dialog.show()
    }

    /**
     * Finishes an external order at the current position, so currentLatLng must be set. Success
     * hides the navigation panel and goes home with the server message; no payment or rating step
     * follows. An invalid answer shows the message and leaves the dialog open.
     */
    fun sendRequestFinishExternalOrder(orderDetailsModel: OrderDetailsModel, dialog: Dialog? = null) {
        showMyProgressBar()

        RetroWeb.getClient.finishExternalOrder(Constant.Bearer + (mSharedPrefManager!!.userData.token)
                , mLanguagePrefManager!!.appLanguage!!, orderDetailsModel.id,
                currentLatLng!!.latitude, currentLatLng!!.longitude)
                .enqueue(object : Callback<FinishOrderResponse> {
                    override fun onFailure(call: Call<FinishOrderResponse>, t: Throwable) {
                        hideMyProgressBar()
                        CommonUtil.handleException(activity!!, t)
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<FinishOrderResponse>, response: Response<FinishOrderResponse>) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            if (response.body()!!.isValue) {
                                view!!.findViewById<LinearLayout>(R.id.layout_startNavigation).visibility = View.GONE
                                dialog?.dismiss()
                                goHome(dialog, response.body()!!.msg)
                            } else {
                                CommonUtil.makeToast(activity!!, response.body()!!.msg)
                            }

                        }
                    }
                })
    }

    /**
     * Finishes a regular order at the current position, so currentLatLng must be set. The
     * FinishOrderModel in the answer picks the next step: cash opens the cash collection dialog,
     * and any other payment type goes straight to rating.
     */
    fun sendRequestFinishOrder(orderDetailsModel: OrderDetailsModel, dialog: Dialog? = null) {
        showMyProgressBar()

        RetroWeb.getClient.finishOrder(Constant.Bearer + (mSharedPrefManager!!.userData.token)
                , mLanguagePrefManager!!.appLanguage!!
                , orderDetailsModel.id,
                currentLatLng!!.latitude,
                currentLatLng!!.longitude)
                .enqueue(object : Callback<FinishOrderResponse> {
                    override fun onFailure(call: Call<FinishOrderResponse>, t: Throwable) {
                        hideMyProgressBar()
                        CommonUtil.handleException(activity!!, t)
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<FinishOrderResponse>, response: Response<FinishOrderResponse>) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            if (response.body()!!.isValue) {
                                val finishOrderModel = response.body()!!.data
                                view!!.findViewById<LinearLayout>(R.id.layout_startNavigation).visibility = View.GONE
                                dialog?.dismiss()

                                if (finishOrderModel.paymentType == "cash") {
                                    dialogSendFinishOrder(finishOrderModel)
                                } else
                                    showDialogRateVisa(finishOrderModel)
                            }
                            else
                                CommonUtil.makeToast(activity!!, response.body()!!.msg)

                        }
                    }
                })
    }

    /**
     * Centred dialog for non-cash orders. Confirming sends the rating read from this layout's
     * rateClient bar.
     */
    private fun showDialogRateVisa(finishOrderModel: FinishOrderModel) {
        val dialog = Dialog(activity!!, android.R.style.Theme_Black_NoTitleBar)

        dialog.setContentView(R.layout.dialog_visa_rate)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.findViewById<Button>(R.id.butt_confirmFinish).setOnClickListener { sendRateRequest(finishOrderModel, dialog) }
        dialog.show()
    }

    /**
     * Asks for the cash collected, showing the client's name and the required price with the sar
     * label, both in the total and in the input hint. SendFinishOrderClickListener receives the
     * send click together with this dialog and the finish model.
     */
    private fun dialogSendFinishOrder(finishOrderModel: FinishOrderModel) {
        val dialog = Dialog(activity!!, android.R.style.Theme_Black_NoTitleBar)

        dialog.setContentView(R.layout.poup_collect_amount)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<TextView>(R.id.txt_amountFrom).text = getString(R.string.from) + " " + finishOrderModel.name
        dialog.findViewById<TextView>(R.id.txt_totalAmount).text = finishOrderModel.requiredPrice + " " + getString(R.string.sar)
        dialog.findViewById<EditText>(R.id.txt_collectedAmount).hint = getString(R.string.required_price) + " " + finishOrderModel.requiredPrice + " " + getString(R.string.sar)
        dialog.findViewById<Button>(R.id.butt_send).setOnClickListener(SendFinishOrderClickListener(this, dialog, finishOrderModel))

        dialog.show()
    }


    /**
     * Rating dialog that also breaks down the amounts: the cash entered, the app's share, the
     * captain's share and the total price. The arrow toggles that breakdown, sliding it up when
     * hidden and down when shown, and swaps its own icon to match.
     */
    fun dialogRateUserAndFinishOrder(finishOrderModel: FinishOrderModel, cashAmount: String) {
        val dialog = Dialog(activity!!, android.R.style.Theme_Black_NoTitleBar)

        dialog.setContentView(R.layout.poup_rating_finish_order)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<ImageView>(R.id.image_arrow).setOnClickListener {
            if (dialog.findViewById<LinearLayout>(R.id.layout_amountDetails).visibility == View.GONE) {
                MyAnimations.openViewWithAnimation(activity!!, dialog.findViewById<LinearLayout>(R.id.layout_amountDetails), R.anim.slide_up_dialog)
                dialog.findViewById<ImageView>(R.id.image_arrow).setImageResource(R.drawable.arrow_point_to_right)

            } else {
                MyAnimations.hideViewWithAnimation(activity!!, dialog.findViewById<LinearLayout>(R.id.layout_amountDetails), R.anim.slide_down_dialog)
                dialog.findViewById<ImageView>(R.id.image_arrow).setImageResource(R.drawable.arrow_point_down)
            }
        }
        dialog.findViewById<TextView>(R.id.txt_amountClient).text = cashAmount
        dialog.findViewById<TextView>(R.id.txt_amountAdmin).text = finishOrderModel.appPercentage
        dialog.findViewById<TextView>(R.id.txt_amountCap).text = finishOrderModel.captainPercentage
        dialog.findViewById<TextView>(R.id.txt_totalAmountRate).text = finishOrderModel.price
        dialog.findViewById<Button>(R.id.butt_confirmFinish).setOnClickListener {
            sendRateRequest(finishOrderModel, dialog)
        }

        dialog.show()
    }


    /**
     * Sends the rating from the dialog's rateClient bar for the order's client id, with a literal
     * true flag. Only a valid answer leaves the screen through goHome. An invalid answer or HTTP
     * error hides the progress bar and keeps the dialog open.
     */
    private fun sendRateRequest(finishOrderModel: FinishOrderModel, dialog: Dialog) {

        showMyProgressBar()

        RetroWeb.getClient.rateClient(Constant.Bearer + (mSharedPrefManager!!.userData.token)
                , mLanguagePrefManager!!.appLanguage!!, finishOrderModel.clientId, dialog.findViewById<AppCompatRatingBar>(R.id.rateClient).rating, true)
                .enqueue(object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        hideMyProgressBar()
                        CommonUtil.handleException(activity!!, t)
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            if (response.body()!!.isValue) {
                                goHome(dialog, msg = response.body()!!.msg)
                            }

                        }
                    }
                })
    }

    /**
     * Registers two consumers for the same request: the fragment's callback on the main looper,
     * and a broadcast to MyLocationService. It is reached from Dexter's grant callback, so the
     * fine location permission is held when it runs.
     */
    private fun updateLocation() {

        createLocationRequest()

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        // Fixes from this registration arrive on the main thread. onDestroy removes only this
        // callback registration.
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                Looper.getMainLooper())
        // The same fixes go to MyLocationService as broadcasts, also while no screen is up. The
        // location client fills the intent in, so it must be mutable.
        fusedLocationClient.requestLocationUpdates(locationRequest, PendingIntent.getBroadcast(activity, 0,
                Intent(activity, MyLocationService::class.java).setAction(MyLocationService.getACTION_PROCESS_UPDATE()),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))


    }

    /**
     * Requests high-accuracy fixes about every 10 seconds. Fixes are accepted as often as every 5
     * seconds when other requests on the device produce them sooner.
     */
    fun createLocationRequest() {
        locationRequest = LocationRequest.create().apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

    }


    /**
     * Takes the first location of each batch. Batches are ordered oldest first, so when several
     * fixes are queued this is the oldest one. The fix is stored and forwarded to updateMyLatLng;
     * a null result is skipped.
     */
    private fun setLocationChange() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult ?: return

                val lat = locationResult.locations[0].latitude
                val lng = locationResult.locations[0].longitude
                currentLatLng = LatLng(locationResult.locations[0].latitude, locationResult.locations[0].longitude)

                Log.e("LOCATION_UPDATE_No_SOCK", lat.toString())
                updateMyLatLng(lat, lng)
            }
        }
    }

    /**
     * Map taps have no effect.
     */
    override fun onMapClick(latLng: LatLng?) {

    }

    /**
     * Opens driving directions to the point in the Google Maps app, with the address in
     * parentheses as the destination label. setPackage limits the intent to that app instead of
     * any handler for the link.
     */
    fun goToGoogleMap(lat: Double, lng: Double, address: String) {

        val uri = "http://maps.google.com/maps?daddr=$lat,$lng ($address)&directionsmode=driving"
        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(uri))
        intent.setPackage("com.google.android.apps.maps")
        startActivity(intent)
    }

    /**
     * Ends the order flow. It marks the captain available, shows msg unless it is blank, sets
     * DISPLAY_ORDER to 1 and dismisses the dialog. Clearing sendLocal makes the next fix redraw
     * the captain marker and report the position again. Finally it restarts MainActivity with the
     * diagonal transition and finishes the affinity's activities. msg must not be null.
     */
    fun goHome(dialog: Dialog? = null, msg: String? = "") {
        mSharedPrefManager!!.setUserAvailable("true")

        if (msg!!.isNotBlank())
            CommonUtil.makeToast(activity, msg)
        DISPLAY_ORDER = 1
        dialog?.dismiss()

        startActivity(Intent(activity, MainActivity::class.java))
        sendLocal = false

        MyAnimations.animateDiagonal(activity!!)
        activity!!.finishAffinity()
    }

    /**
     * Static state shared across fragment instances. instance is set in initializeComponents and
     * cleared when that fragment is destroyed; mainInstance throws while it is null.
     * orderId_Socket is 0 when there is no current order. sendLocal is cleared only by goHome.
     */
    companion object {
        var instance: HomeFragment? = null
        var orderId_Socket: Int = 0
        /**
         * Latest fix, kept across fragment instances. It stays null until the first fix;
         * displayOrder returns early while it is null, and both finish calls read it with !!.
         */
        var currentLatLng: LatLng? = null
        var sendLocal = false
        /**
         * getCapNearOrder writes it with postValue, which may come from any thread. The observer
         * in setTripObserv copies positive counts to the badge.
         */
        var notifCount = MutableLiveData<Int>()

        val mainInstance: HomeFragment
            get() = instance!!

    }

    /**
     * Closes the socket connected in onStart and stops the waiting countdown. It clears the shared
     * instance only if it still points here, so a newer fragment stays published. Location updates
     * are removed only if the client was ever created.
     */
    override fun onDestroy() {
        SocketConnection.onClose()
        myCountDown?.cancel()
        if (instance == this) instance = null
        if (::fusedLocationClient.isInitialized)
            fusedLocationClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }


}
