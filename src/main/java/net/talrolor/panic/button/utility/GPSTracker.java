/*
 * Wraps GPSLocationService's lastKnownLocation. getLocation and canGetLocation each refresh the
 * cached location, and the coordinate getters read that cache, so call one of the first two before
 * them. Until then, or when no fix exists, the getters return 0.
 */
package net.talrolor.panic.button.utility;

import android.content.Context;
import android.location.Location;

import net.talrolor.panic.button.GPSLocationService;

/**
 * Reads the newest fix the device already has, without starting location updates.
 */
public class GPSTracker {

    private final GPSLocationService gpsLocationService;
    private Location location;

    public GPSTracker(Context context) {
        gpsLocationService = new GPSLocationService(context);
    }

    public boolean canGetLocation() {
        return getLocation() != null;
    }

    public Location getLocation() {
        location = gpsLocationService.lastKnownLocation();
        return location;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
