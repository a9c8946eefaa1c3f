/*
 * Receives Firebase Cloud Messaging data messages and acts on those whose "key" entry matches one
 * of five cases: a chat notification, an admin or order notification, a broadcast to the running
 * app, a forced logout, or an order cancellation. onMessageReceived builds the language and
 * shared-preference managers on every message, stores the localized body in the msg field, then
 * dispatches on the key. The notification builders read msg as their content text, so it must be
 * assigned before any of them runs. Order handling also reads and writes static state on
 * MainActivity and HomeFragment, and the companion's getToken prefers a token saved in private
 * preferences over the Firebase instance-id token.
 */
package com.brareto.sa.Fcm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.brareto.sa.Pereferences.LanguagePrefManager
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.R
import com.brareto.sa.Ui.Activity.ChatActivity
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Ui.Activity.NotificationsActivity
import com.brareto.sa.Ui.Activity.SplashActivity
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import kotlin.random.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Body text for the next notification; onMessageReceived overwrites it with message_en or
     * message_ar on every message, and every notification builder here uses it as content text.
     */
    private var msg: String? = ""
    /**
     * Null until the first message arrives, because onMessageReceived creates it anew each time;
     * the !! uses there depend on that assignment coming first.
     */
    var mSharedPrefManger: SharedPrefManager? = null
    var mLanguagePrefManager: LanguagePrefManager? = null
    /**
     * The local of the same name declared in onMessageReceived shadows this field, so the when
     * there reads the local value.
     */
    var notificationKey: String? = null

    /**
     * The token passed in is not saved by this method; the success listener's lambda only
     * evaluates instanceIdResult.token as its result.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { instanceIdResult -> instanceIdResult.token }
    }
    /**
     * Posts a chat notification that opens the caller's intent, titled by the title argument and
     * with msg as its text.
     */
    private fun sendNormalNotification(message: String?, title: String, intent:Intent) {

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a tap after the first launch
        // does nothing. A random request code gives each notification a PendingIntent of its own,
        // with its own extras.
        val pendingIntent = PendingIntent.getActivity(applicationContext, Random.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        // This builder sound applies before Android O; from O on, the channel's sound set below is
        // used instead.
        val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // No channel id is given here; on O and later it is attached by setChannelId below, and
        // without it the notification would not show there.
        val notificationBuilder = NotificationCompat.Builder(applicationContext)
                .setSound(notificationSoundUri)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist from API 26. Recreating a channel with an existing id keeps its earlier
        // sound, vibration and light settings, so changes to these values reach only fresh
        // installs or a new id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // A channel id of its own, apart from the one used by showNotifications, so chat
            // alerts can be set or muted separately by the user.
            val conChannel = NotificationChannel("Ezzak3", "EzzakChannel3", NotificationManager.IMPORTANCE_HIGH)
            conChannel.enableLights(true)

            conChannel.setShowBadge(true)
            conChannel.setSound(
                Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.notify)
                ,AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            )

            conChannel.lightColor = Color.RED
            conChannel.enableVibration(true)

            // Alternating off and on durations in milliseconds, starting with a wait before the
            // first vibration.
            conChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationBuilder.setChannelId("Ezzak3")
            notificationManager.createNotificationChannel(conChannel)

        }
        // A random id makes each message a separate notification instead of replacing the previous
        // one.
        notificationManager.notify(Random.nextInt(), notificationBuilder.build())
    }

    /**
     * Dispatches on the payload's key. Example: data {key: "new_message", conversation_id: "42",
     * title: "Chat", message_en: "Hi"} with app language "en" sets msg to "Hi" and posts a
     * notification that opens ChatActivity with conv_id 42.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        mSharedPrefManger = SharedPrefManager(applicationContext)
        mLanguagePrefManager = LanguagePrefManager(applicationContext)

        // Logs the whole data payload at error level.
        Log.e("fcm", Gson().toJson(remoteMessage.data))

        notificationKey = remoteMessage.data["key"]
        val notificationMessageAr = remoteMessage.data["message_ar"]
        val notificationMessageEn = remoteMessage.data["message_en"]
        val notificationKey = remoteMessage.data["key"]
        val title = remoteMessage.data["title"]

        // Any language value other than "ar", including null, picks the English text; a missing
        // message key leaves msg null.
        msg = if(mLanguagePrefManager?.appLanguage!="ar")
            notificationMessageEn
        else
            notificationMessageAr

        // A key matching none of the cases, or no key at all, does nothing.
        when(notificationKey){
            "from_admin" -> {
                Log.e("IS_IN_BACK",isAppIsInBackground(applicationContext).toString())
                val intent = Intent(applicationContext, MainActivity::class.java)
                intent.putExtra("type",1)
                // The !! calls throw if appLanguage is null or the title or chosen message key is
                // absent, ending the handler before any notification is posted.
                if(mLanguagePrefManager!!.appLanguage!!.equals("ar")){
                    showNotifications(remoteMessage.data["title"]!!, remoteMessage.data["message_ar"]!!,"other")
                }else {
                    showNotifications(remoteMessage.data["title"]!!, remoteMessage.data["message_en"]!!,"other")
                }
            }

            "new_message" -> {
                    val conversationId = remoteMessage.data["conversation_id"]
                    val intent = Intent(this, ChatActivity::class.java)
                    // conversation_id must be present and an integer string; otherwise a
                    // NullPointerException or NumberFormatException ends the handler.
                    intent.putExtra("conv_id",conversationId!!.toInt())
                    // If ChatActivity is already in the back stack, activities above it are closed
                    // and it is brought to the top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    sendNormalNotification(msg,title.orEmpty(),intent)
            }

            "newOrder" -> {
                // Value 1 shows an order notification only while the user is marked available;
                // value 2 only logs; any other value resets HomeFragment.sendLocal and notifies
                // without the availability check.
                if (MainActivity.DISPLAY_ORDER == 1 || MainActivity.DISPLAY_ORDER == 1) {

                    Log.e("IS_IN_BACK",isAppIsInBackground(applicationContext).toString())
                    if (mSharedPrefManger!!.getUserAvailable().equals("true")) {
                        // In the background only a notification is posted; in the foreground the
                        // app is also told through a broadcast before the same notification.
                        if (isAppIsInBackground(this) && !MainActivity.isScreenVisible) { // for app is in background
                            if(mLanguagePrefManager!!.appLanguage!!.equals("ar")){
                                showNotifications(remoteMessage.data["title_ar"]!!, remoteMessage.data["message_ar"]!!,"new")
                            }else {
                                showNotifications(remoteMessage.data["title_en"]!!, remoteMessage.data["message_en"]!!,"new")
                            }
                        } else {
                            // An implicit broadcast with action "order"; order_id is passed as a
                            // String and is null when absent from the payload.
                            val intent = Intent("order")
                            intent.putExtra("orderId", remoteMessage.data["order_id"])
                            sendBroadcast(intent)
                            if(mLanguagePrefManager!!.appLanguage!!.equals("ar")){
                                showNotifications(remoteMessage.data["title_ar"]!!, remoteMessage.data["message_ar"]!!,"new")
                            }else {
                                showNotifications(remoteMessage.data["title_en"]!!, remoteMessage.data["message_en"]!!,"new")
                            }
                        }
                    }
                } else if (MainActivity.DISPLAY_ORDER == 2) {
                    Log.e("IS_IN_BACK",isAppIsInBackground(applicationContext).toString())
                } else {

                    Log.e("IS_IN_BACK__",isAppIsInBackground(applicationContext).toString())
                    Log.e("IS_IN_ORDER",MainActivity.DISPLAY_ORDER.toString())
                    HomeFragment.sendLocal=false
                    if(mLanguagePrefManager!!.appLanguage!!.equals("ar")){
                        showNotifications(remoteMessage.data["title_ar"]!!, remoteMessage.data["message_ar"]!!,"other")
                    }else {
                        showNotifications(remoteMessage.data["title_en"]!!, remoteMessage.data["message_en"]!!,"other")
                    }
                }
            }
            "exit_user" ->{
                // Clears the stored session, then restarts at SplashActivity. NEW_TASK is needed
                // to start an activity from a Service context, and CLEAR_TASK removes the
                // activities already in the task.
                mSharedPrefManger?.Logout()
                mSharedPrefManger?.loginStatus = false
                val intent = Intent(this, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

            "cancelOrder" ->{
                HomeFragment.sendLocal=false
                // Marks the user available again, so the next newOrder with DISPLAY_ORDER 1 passes
                // the "true" check above.
                mSharedPrefManger!!.setUserAvailable("true")
                // In the foreground with the main screen visible, a notification is posted and
                // MainActivity is relaunched in a cleared task; otherwise only the notification is
                // posted.
                if (!isAppIsInBackground(applicationContext) && MainActivity.isScreenVisible) { // app is in the foreground with the main screen shown
                    if(mLanguagePrefManager!!.appLanguage!!.equals("ar")){
                        showNotificationsCancel(remoteMessage.data["title_ar"]!!, remoteMessage.data["message_ar"]!!,"other")
                    }else {
                        showNotificationsCancel(remoteMessage.data["title_en"]!!, remoteMessage.data["message_en"]!!,"other")
                    }
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // This assignment replaces the flags set on the previous line, so only
                    // NEW_TASK and CLEAR_TASK take effect.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)

                } else {
                    if(mLanguagePrefManager!!.appLanguage!!.equals("ar")){
                        showNotificationsCancel(remoteMessage.data["title_ar"]!!, remoteMessage.data["message_ar"]!!,"other")
                    }else {
                        showNotificationsCancel(remoteMessage.data["title_en"]!!, remoteMessage.data["message_en"]!!,"other")
                    }
                }
            }
        }
    }

    /**
     * Returns false when this package is found in a foreground-importance process, true otherwise.
     * KITKAT_WATCH is API 20, so API 21 and later scan running processes, while older versions
     * check the package of the top activity in the most recent task.
     */
    fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses = am.runningAppProcesses
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // A process can host several packages, so every package name in its list is
                    // compared with this app's.
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        } else {
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo?.packageName == context.packageName) {
                isInBackground = false
            }
        }

        return isInBackground
    }
    /**
     * Posts an order or admin notification whose tap opens NotificationsActivity in a cleared
     * task, titled by the title argument with msg as its text.
     */
    private fun showNotifications(title:String,content:String,key:String) {
        val intent = Intent(applicationContext, NotificationsActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Overwrites the CLEAR_TOP flag from the line above; NEW_TASK is needed because the
        // PendingIntent starts the activity outside an existing task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(this, Random.nextInt() /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(applicationContext)
            .setSound(notificationSoundUri)
            .setContentTitle(title)
            .setContentText(msg)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.logo)
            .setPriority(Notification.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id and its settings are also used by showNotificationsCancel; whichever
            // runs first creates the channel, and later calls leave its settings as they are.
            val conChannel = NotificationChannel("Ezzak", "EzzakChannel2", NotificationManager.IMPORTANCE_HIGH)
            conChannel.enableLights(true)
            conChannel.setShowBadge(true)
            conChannel.setSound(
                Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.notify)
                ,AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            )
            conChannel.lightColor = Color.RED
            conChannel.enableVibration(true)
            conChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationBuilder.setChannelId("Ezzak")
            notificationManager.createNotificationChannel(conChannel)

        }
        notificationManager.notify(Random.nextInt(), notificationBuilder.build())
    }
    /**
     * Matches showNotifications except that a tap opens MainActivity in a cleared task instead of
     * NotificationsActivity.
     */
    private fun showNotificationsCancel(title:String,content:String,key:String) {
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(this, Random.nextInt() /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(applicationContext)
            .setSound(notificationSoundUri)
            .setContentTitle(title)
            .setContentText(msg)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.logo)
            .setPriority(Notification.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val conChannel = NotificationChannel("Ezzak", "EzzakChannel2", NotificationManager.IMPORTANCE_HIGH)
            conChannel.enableLights(true)
            conChannel.setShowBadge(true)
            conChannel.setSound(
                Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.notify)
                ,AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            )
            conChannel.lightColor = Color.RED
            conChannel.enableVibration(true)
            conChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationBuilder.setChannelId("Ezzak")
            notificationManager.createNotificationChannel(conChannel)

        }
        notificationManager.notify(Random.nextInt(), notificationBuilder.build())
    }
    companion object {

        // Shared Prefrence Variable
        private var SHARED_PREF = "ezzak_firebase"

        private const val ANDROID_CHANNEL_ID = "com.brareto.ezzak.ANDROID"

        /**
         * Returns the saved regId when it is non-empty; if it is empty or missing, returns the
         * Firebase instance-id token, which can be null before registration finishes. Example: a
         * stored regId "abc" returns "abc" without using the Firebase token.
         */
        fun getToken(context: Context): String? {
            FirebaseApp.initializeApp(context)

            val token : String? = FirebaseInstanceId.getInstance().token
            val pref = context.getSharedPreferences(SHARED_PREF, 0) // 0 - for private mode
            // The empty-string default makes a missing regId fall through to the Firebase token,
            // the same as an empty one.
            val insref = if (pref.getString("regId", "")!=""){
                pref.getString("regId", "")
            }else
                token

            return insref
        }
    }
}
