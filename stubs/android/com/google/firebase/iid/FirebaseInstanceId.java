/*
 * Stand-in for Google's Firebase SDK, which needs Google's cloud and is not served here.
 * The instance id gives a per-install token, made once and kept in preferences.
 */
package com.google.firebase.iid;

import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The install's token; null until FirebaseApp.initializeApp has run. */
    public String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) return null;
        SharedPreferences pref = app.getApplicationContext().getSharedPreferences("firebase_iid", 0);
        String token = pref.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            pref.edit().putString("token", token).apply();
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        InstanceIdResult result = () -> token;
        return new Task<>(() -> result);
    }
}
