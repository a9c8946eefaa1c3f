/*
 * Stand-in for Google Play services location, which needs the device's Google services and is not
 * served here. It rests on android.location.LocationManager, so fixes come from the platform (under
 * Robolectric, from its location shadow).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** The app's broadcast and callback requests, kept for the app as a whole as the location service does. */
    private static final Map<PendingIntent, LocationListener> broadcasts = new HashMap<>();
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private final Context context;
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each fix of the GPS provider reaches the callback as a one-location result. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f, listener, looper);
    }

    /**
     * Each fix of the GPS provider is sent through the intent, filled in with the fix under the extra
     * that LocationResult.extractResult reads; a new request with an equal intent replaces the old.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        LocationListener old = broadcasts.remove(intent);
        if (old != null) manager.removeUpdates(old);
        LocationListener listener = location -> {
            try {
                intent.send(context, 0, new Intent().putParcelableArrayListExtra(
                        LocationResult.EXTRA_LOCATIONS, new ArrayList<>(Collections.singletonList(location))));
            } catch (PendingIntent.CanceledException e) {
                manager.removeUpdates(broadcasts.remove(intent));
            }
        };
        broadcasts.put(intent, listener);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f, listener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
    }
}
