/*
 * Stand-in for the Google Maps SDK, a renderer that is not served here. It draws no map: it keeps
 * what it is given (markers, polylines, camera) so that the app runs and what it shows can be read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraUpdate camera;
    private int mapType;
    private boolean myLocationEnabled;

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        return options;
    }

    public PolylineOptions addPolyline(PolylineOptions options) {
        polylines.add(options);
        return options;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public CameraUpdate getCamera() {
        return camera;
    }
}
