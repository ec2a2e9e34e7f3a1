/*
 * Keeps one Location per instance. onLocationChanged feeds it, and getLocation() also replaces it
 * with a provider's last known fix when that fix is newer. The updating flag keeps repeated
 * getLocation() calls from registering the listener again. stopLocationUpdates() clears the flag,
 * so the next call registers afresh. The settingsShown flag lets the settings screen open at most
 * once per instance.
 */
package net.talrolor.panic.button;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * Location through the platform LocationManager. getLocation() starts updates from the enabled
 * GPS and network providers on its first call and returns the newest fix so far, or a Location
 * at 0,0 before any, which the screens read as no fix. With both providers off it opens the
 * location settings once, for result 20001, which the screens handle in onActivityResult.
 */
public class GPSLocationService implements LocationListener {

    /**
     * Passed to requestLocationUpdates as the minimum interval, 10 000 ms, and with the next
     * constant the minimum distance, 10 m, between updates.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;
    private static final int REQUEST_LOCATION_SETTINGS = 20001;
    /**
     * Request code for the permission prompt; nothing here reads the answer, so the next
     * getLocation() call simply checks the permission again.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 200;
    /**
     * Both providers are tried in this order, and a fix from either can win on its time.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private Location location;
    private boolean updating;
    private boolean settingsShown;

    public GPSLocationService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // Without permission it asks only when the context is an Activity, since
        // requestPermissions needs one, and returns what it already holds without touching
        // LocationManager.
        if (!hasPermission()) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
            // A Location made with the no-argument-like constructor has latitude, longitude and
            // time all 0, the value the screens read as no fix.
            return location != null ? location : new Location("");
        }
        boolean enabled = false;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                enabled = true;
                // The listener is registered only while not already updating, so a provider
                // switched on while updating is true is added only after stopLocationUpdates()
                // resets the flag.
                if (!updating) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
            }
        }
        // Taken from this call's check: with both providers off, the flag drops, and a later call
        // registers again once one comes back.
        updating = enabled;
        // settingsShown is never reset, so declining the settings screen does not reopen it on
        // later calls.
        if (!enabled && !settingsShown && context instanceof Activity) {
            settingsShown = true;
            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    REQUEST_LOCATION_SETTINGS);
        }
        Location last = lastKnownLocation();
        // Compares fix times. A stored fix at time 5000 is replaced by a last known one at 6000
        // but is kept against one at 4000.
        if (last != null && (location == null || last.getTime() > location.getTime())) {
            location = last;
        }
        return location != null ? location : new Location("");
    }

    /**
     * The newest fix the enabled providers already hold, without starting updates; null without
     * the location permission or a fix.
     */
    @SuppressLint("MissingPermission")
    public Location lastKnownLocation() {
        Location newest = null;
        if (hasPermission()) {
            for (String provider : PROVIDERS) {
                // Disabled providers are skipped, so a fix from a switched-off provider is not
                // used.
                Location last = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        }
        return newest;
    }

    public void stopLocationUpdates() {
        // removeUpdates drops every provider registration made with this listener.
        locationManager.removeUpdates(this);
        updating = false;
    }

    private boolean hasPermission() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update replaces the stored fix, whatever its time or provider.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
