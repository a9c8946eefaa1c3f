/*
 * Stand-in for the Google Maps SDK, a renderer that is not served here. It draws no map: it keeps
 * what it is given (markers, polylines, camera) so that the app runs and what it shows can be read.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
