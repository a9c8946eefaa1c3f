/*
 * Stand-in for the Google Maps SDK, a renderer that is not served here. It draws no map: it keeps
 * what it is given (markers, polylines, camera) so that the app runs and what it shows can be read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, null, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter(), bounds, 0);
    }
}
