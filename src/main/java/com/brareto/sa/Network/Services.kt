/*
 * Declares the captain app's HTTP API as a Retrofit interface that RetroWeb turns into an
 * implementation. Every endpoint is a POST, and most carry a token in the Authorization header
 * plus a lang header. Form-encoded methods send their arguments as body fields; the others put
 * them in the query string. Methods returning Call are run by the caller with execute or enqueue,
 * while the Flowable and Observable methods rely on the RxJava2 adapter and mostly default lang to
 * Util.language. getRouts is the only path aimed at the maps host rather than the app's own API.
 */
package com.brareto.sa.Network

import com.brareto.sa.Models.BaseResponse
import com.brareto.sa.Models.CaptainCarsResponse
import com.brareto.sa.Models.ChangeAvailableResponse
import com.brareto.sa.Models.ChatModel
import com.brareto.sa.Models.ChooseCarResponse
import com.brareto.sa.Models.FinishOrderResponse
import com.brareto.sa.Models.InvitaionModel
import com.brareto.sa.Models.NearOrdersResponse
import com.brareto.sa.Models.OrderDetailsResponse
import com.brareto.sa.Models.SigninResponse
import com.brareto.sa.Models.UpdateUserLocalResponse
import com.brareto.sa.Models.base_order_trip.BaseOrderModel
import com.brareto.sa.Models.notifications_model.SystemModel
import com.brareto.sa.Models.reset_model.ResetModel
import com.brareto.sa.Models.route_model.MyRouteModel
import com.brareto.sa.Models.terms_model.TermsModel
import com.brareto.sa.Uitls.Util
import io.reactivex.Flowable
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface Services {

    /**
     * Sends no body or query, only the two headers.
     */
    @POST("myProfile")
    fun getMyProfile(@Header("Authorization") token: String
                     , @Header("lang") lang: String
    ): Call<SigninResponse>

    /**
     * device_id goes with the logout request as a form field.
     */
    @POST("logout")
    @FormUrlEncoded
    fun logout(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("device_id") device_id: String
    ): Call<BaseResponse>

    /**
     * Coordinates go in the form body as fields named lat and long.
     */
    @POST("updateUserlocale")
    @FormUrlEncoded
    fun updateUserLocal(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("lat") lat: Double,
        @Field("long") longitude: Double
    ): Call<UpdateUserLocalResponse>

    @POST("captainCars")
    fun getCaptainsCar(
        @Header("Authorization") token: String
        ,
        @Header("lang") lang: String
    ): Call<CaptainCarsResponse>

    @POST("chooseCaptainCar")
    @FormUrlEncoded
    fun chooseCar(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("car_id") carId: Int
    ): Call<ChooseCarResponse>

    /**
     * Uses the same lat and long field names as updateUserLocal; the position goes in the form
     * body.
     */
    @POST("CaptainNearOrders")
    @FormUrlEncoded
    fun captainNearOrder(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("lat") lat: Double,
        @Field("long") longitude: Double
    ): Call<NearOrdersResponse>

    /**
     * Like wayToClient, arriveToClient, startJourney and withdrawOrder, this sends only order_id
     * as a form field and parses the reply as BaseOrderModel.
     */
    @POST("CaptainAcceptOrder")
    @FormUrlEncoded
    fun acceptOrder(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("order_id") order_id: Int
    ): Call<BaseOrderModel>

    /**
     * Not form-encoded, so order_id, lat and long travel in the query string of a POST with an
     * empty body.
     */
    @POST("orderDetails")
    fun orderDetails(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Query("order_id") orderId: Int,

        @Query("lat") lat: Double,
        @Query("long") longitude: Double
    ): Call<OrderDetailsResponse>

    @POST("CaptainInWayToOrderClient")
    @FormUrlEncoded
    fun wayToClient(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("order_id") order_id: Int
    ): Call<BaseOrderModel>


    @POST("CaptainArrivedToOrderClient")
    @FormUrlEncoded
    fun arriveToClient(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("order_id") order_id: Int
    ): Call<BaseOrderModel>

    @POST("CaptainStartJourney")
    @FormUrlEncoded
    fun startJourney(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("order_id") order_id: Int
    ): Call<BaseOrderModel>

    /**
     * Takes the same arguments as finishExternalOrder; only the path differs,
     * CaptainFinishSimpleOrder here versus CaptainFinishOrder.
     */
    @POST("CaptainFinishSimpleOrder")
    @FormUrlEncoded
    fun finishOrder(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("order_id") order_id: Int,
        @Field("lat") lat: Double,
        @Field("long") longitude: Double
    ): Call<FinishOrderResponse>
    @POST("CaptainFinishOrder")
    @FormUrlEncoded
    fun finishExternalOrder(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("order_id") order_id: Int,
        @Field("lat") lat: Double,
        @Field("long") longitude: Double
    ): Call<FinishOrderResponse>

    /**
     * amount is a String query parameter, so the caller must format the number; nothing is
     * converted here.
     */
    @POST("CaptainConfirmFinishSimpleOrder")
    fun confirmFinishOrder(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Query("order_id") order_id: Int,
        @Query("amount") amount: String
    ): Call<BaseOrderModel>

    @POST("CaptainWithdrawOrder")
    @FormUrlEncoded
    fun withdrawOrder(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("order_id") order_id: Int
    ): Call<BaseOrderModel>

    /**
     * Takes no token; device_id, device_type and uuid go as form fields alongside the phone and
     * password.
     */
    @POST("captainSignIn")
    @FormUrlEncoded
    fun signIn(
        @Header("lang") lang: String,
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String,
        @Field("uuid") uuid: String
    ): Call<SigninResponse>

    /**
     * Needs only lang and phone, with no token.
     */
    @POST("forgetPassword")
    @FormUrlEncoded
    fun forgetPass(
        @Header("lang") lang: String,
        @Field("phone") phone: String
    ): Call<SigninResponse>

    /**
     * Retrofit maps parameters by their annotations, so listing the fields before the headers
     * still sends each to the body or headers respectively.
     */
    @POST("resetPassword")
    @FormUrlEncoded
    fun resetPass(@Field("code") code: String
                  , @Field("password") password: String
                  , @Header("Authorization") token: String
                  , @Header("lang") lang: String
    ): Call<SigninResponse>
    /**
     * The Float parameter named lat is sent as the rating field, and is_client is written as the
     * text true or false.
     */
    @POST("ratingUser")
    @FormUrlEncoded
    fun rateClient(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Field("user_id") user_id: Int,
        @Field("rating") lat: Float,
        @Field("is_client") is_client: Boolean
    ): Call<BaseResponse>

    /**
     * The charge card code goes in the query string, not the body.
     */
    @POST("addChargeCard")
    fun recharge(
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
        @Query("code") code: String
    ): Call<BaseResponse>

    /**
     * Sends headers only; the new availability arrives in ChangeAvailableResponse.
     */
    @POST("changeAvailable")
    fun changeAvailable(
        @Header("Authorization") token: String
        , @Header("lang") lang: String
    ): Call<ChangeAvailableResponse>

    /**
     * conversation_id is a String query parameter, placed before the headers in the argument list.
     */
    @POST("conversation")
    fun chat(
        @Query("conversation_id") conversation_id: String,
        @Header("Authorization") token: String
        , @Header("lang") lang: String,
    ): Call<ChatModel>
    ///////////Rx
    @POST("get_notifications")
    fun getNotifications(
        @Query("page") page: String,
        @Header("Authorization") token: String,
        @Header("lang") lang: String = Util.language
    ): Flowable<Response<SystemModel>>
    /**
     * lang defaults to Util.language, read at each call that omits it. Unlike getNotifications,
     * whose Flowable wraps Response so HTTP error codes arrive as values, this Observable emits
     * the parsed body once or fails with an error.
     */
    @POST("deleteNotification")
    fun delete_notif(
        @Query("id") notification_id: Int,
        @Header("Authorization") token: String,
        @Header("lang") lang: String = Util.language
    ):Observable<ResetModel>

    /**
     * The sensor=true query is fixed in the path, and origin, destination and key are appended
     * after it. This resolves against Urls.MAPURL only when the service comes from
     * RetroWeb.getClientMap.
     */
    @POST("maps/api/directions/json?sensor=true")
    fun getRouts(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("key") key: String,
        ):Observable<MyRouteModel>

    /**
     * Sends no token, only lang; the terms text arrives in TermsModel.data.terms.
     */
    @POST("terms")
    fun terms(
        @Header("lang") lang: String = Util.language
    ):Observable<TermsModel>

    /**
     * Requires a token, while lang falls back to Util.language when omitted.
     */
    @POST("inviteClientBalance")
    fun invitationData(
        @Header("Authorization") token: String,
        @Header("lang") lang: String = Util.language
    ):Observable<InvitaionModel>

}
