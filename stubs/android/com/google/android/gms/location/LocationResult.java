/*
 * Stand-in for Google Play services location, which needs the device's Google services and is not
 * served here. It rests on android.location.LocationManager, so fixes come from the platform (under
 * Robolectric, from its location shadow).
 * A result that travels in a broadcast carries its locations under EXTRA_LOCATIONS.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import java.util.ArrayList;
import java.util.List;

public final class LocationResult {
    public static final String EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(new ArrayList<>(locations));
    }

    /** The result carried by the intent, or null when it carries no location. */
    public static LocationResult extractResult(Intent intent) {
        ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return locations == null || locations.isEmpty() ? null : new LocationResult(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
