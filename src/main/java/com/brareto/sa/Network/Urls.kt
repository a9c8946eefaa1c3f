/*
 * Collects the server addresses and endpoint names that the network layer uses. The three base
 * addresses can be overridden with JVM system properties and otherwise fall back to fixed
 * defaults; the rest are compile-time constants.
 */
package com.brareto.sa.Network

object Urls {
    /**
     * Must end with a slash so Retrofit can append relative paths such as myProfile; any override
     * must keep the slash.
     */
    val BASE_URL: String = System.getProperty("captain.base_url", "https://cp.captain-service.example/api/")



    /**
     * These names repeat the paths in the Services annotations, so a rename must change both
     * places.
     */
    const val SIGN_IN: String = "captainSignIn"

    const val PROFILE: String = "myProfile"
    const val LOG_OUT: String = "logout"
    const val UPDATE_LOCAL: String = "updateUserlocale"
    val SOCKET_LINK: String = System.getProperty("captain.socket_url", "https://cp.captain-service.example:4457/")
    const val CAP_CARS: String = "captainCars"
    const val CHOOSE_CAR: String = "chooseCaptainCar"
    const val CAP_NEAR_ORDER: String = "CaptainNearOrders"
    const val ACCEPT_ORDER: String = "CaptainAcceptOrder"
    const val ORDER_DETAILS: String = "orderDetails"
    const val WAY_TO_CLIENT: String = "CaptainInWayToOrderClient"
    const val ARRIVE_TO_CLIENT: String = "CaptainArrivedToOrderClient"
    const val START_JOURNEY: String = "CaptainStartJourney"
    const val FINISH_ORDER: String = "CaptainFinishSimpleOrder"
    const val FINISH_ORDER_EXTERNAL: String = "CaptainFinishOrder"
    const val CONFIRM_FINISH_ORDER: String = "CaptainConfirmFinishSimpleOrder"
    const val WITHDRAW_ORDER: String = "CaptainWithdrawOrder"
    const val FORGET_PASSWORD: String = "forgetPassword"
    const val REST_PASSWORD: String = "resetPassword"
    const val RATE_USER: String = "ratingUser"
    const val ADD_CHARGE_CARD: String = "addChargeCard"
    const val CHANGE_AVAILABLE: String = "changeAvailable"
    const val CHAT: String = "conversation"
    const val NOTIFICATIONS: String = "get_notifications"
    /**
     * The web view addresses are constants and ignore the system property overrides.
     */
    const val CAPTAIN_GATE_WEB_VIEW: String = "https://cp.captain-service.example/captainPerformance/"
    const val CAPTAIN_SIGN_UP_WEB_VIEW: String = "https://cp.captain-service.example/captainSignupForm"
    const val PAYMENT_URL_WEB_VIEW: String = "https://cp.captain-service.example/payment"
    const val ROUTES:String = "maps/api/directions/json?sensor=true"
    /**
     * Base address for getClientMap, used for the directions request named in ROUTES.
     */
    val MAPURL: String = System.getProperty("captain.map_url", "https://maps.googleapis.com/")
}
