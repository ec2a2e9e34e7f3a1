/*
 * Wraps the fused location provider so an Activity can start and stop periodic high-accuracy
 * location updates and read the latest fix. The Context constructor builds the clients, the
 * callback and a 10 s / 5 s high-accuracy request. startLocationUpdates checks the device settings
 * against that request and only then subscribes, and stopLocationUpdates unsubscribes the same
 * callback. The callback is the only writer of mCurrentLocation and mLastUpdateTime, and
 * startLocationUpdates returns whatever mCurrentLocation holds at the moment it is called.
 */
package net.talrolor.panic.button;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DateFormat;
import java.util.Date;

public class LocationUtility {

    // all constants here
    private static final String TAG = "TAG";
    /**
     * Request code handed to startResolutionForResult; the Activity's onActivityResult receives it
     * back after the user answers the settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;


    // Location related objects to get current location
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    private Boolean mRequestingLocationUpdates;
    /**
     * Stays null until the first update reaches mLocationCallback.
     */
    private Location mCurrentLocation;
    private String mLastUpdateTime;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half the normal interval, 5000 ms: updates that other apps trigger sooner still arrive, but
     * never more often than this.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private Context context;

    /**
     * Leaves context and every client unset; start and stop use fields that only the Context
     * constructor assigns.
     */
    public LocationUtility() {
    }

    /**
     * The context must be an Activity, because startLocationUpdates and stopLocationUpdates cast
     * it to scope their task listeners.
     */
    public LocationUtility(Context context){
        this.context = context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // location is received
                mCurrentLocation = locationResult.getLastLocation();
                // Records when the update arrived, formatted as a time of day in the default
                // locale.
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            }
        };
        mRequestingLocationUpdates = false;

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings request is built once from the same LocationRequest, so the settings check
        // matches exactly what requestLocationUpdates later asks for.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * The settings check and the subscription finish asynchronously, after this method has already
     * read mCurrentLocation. The result is the fix from an earlier update, or a location at
     * latitude and longitude 0.0 when none has arrived yet.
     */
    public Location startLocationUpdates() {
        // Listeners tied to an Activity are removed when that Activity stops, so a result that
        // arrives afterwards is dropped.
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");
                        // Updates need the fine location permission; without it none are requested.
                        if (!checkPermissions()) {
                            return;
                        }

                        Toast.makeText(context,"Started location updates!", Toast.LENGTH_SHORT).show();

                        // Looper.myLooper() is the looper of the thread running this listener, the
                        // main thread for these listeners, so mCallback results are delivered
                        // there.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                                Looper.myLooper());
                    }
                })
                .addOnFailureListener((Activity) context, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // The device can fix this itself: the exception carries a dialog that
                            // asks the user to turn on the needed settings.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult((Activity) context, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            // Nothing can be resolved in the app, so the user is told to change
                            // settings by hand. Other status codes match no case and are ignored.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);

                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });

        if (mCurrentLocation != null) {

            return mCurrentLocation;
        }
        Location location = new Location("");
        location.setLatitude(0.0d);
        location.setLongitude(0.0d);

        return location;

    }

    public void stopLocationUpdates() {
        // Removing the same callback instance that startLocationUpdates registered ends its
        // updates. The toast appears once the removal task completes, whether it succeeded or
        // failed.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener((Activity)context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Toast.makeText(context, "Location updates stopped!", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private boolean checkPermissions() {
        // Only fine location counts; coarse location alone returns false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
