/*
 * Stand-in for Google's Firebase SDK, which needs Google's cloud and is not served here.
 * Firebase delivers messages by calling onMessageReceived; here a caller does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
