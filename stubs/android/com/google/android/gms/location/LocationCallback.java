/*
 * Stand-in for Google Play services location, which needs the device's Google services and is not
 * served here. It rests on android.location.LocationManager, so fixes come from the platform (under
 * Robolectric, from its location shadow).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
