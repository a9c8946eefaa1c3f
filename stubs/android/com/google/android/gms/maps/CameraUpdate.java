/*
 * Stand-in for the Google Maps SDK, a renderer that is not served here. It draws no map: it keeps
 * what it is given (markers, polylines, camera) so that the app runs and what it shows can be read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final LatLng target;
    public final LatLngBounds bounds;
    public final float zoom;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
    }
}
