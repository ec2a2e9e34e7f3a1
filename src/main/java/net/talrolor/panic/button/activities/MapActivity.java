/*
 * Gathers map markers from two sources, a push-alert intent and the server's crime list, and shows
 * them on a Google map. The map arrives asynchronously through onMapReady while the crime request
 * runs on the shared Volley queue, so either may finish first. To cover both orders, addMarker
 * records every marker in the markers list and places it on the map only once the map exists, and
 * onMapReady replays the whole list. The point named by the intent becomes focus, and the camera
 * zooms to it when the map is ready.
 */
package net.talrolor.panic.button.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.talrolor.panic.button.MyFirebaseMessagingService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map of the alerts and crimes reported to the user's security company. Started from a "##" push
 * message it also marks, and centres on, the point the message names.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    private static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Every marker to show; they are added to the map once it is ready.
     */
    final List<MarkerOptions> markers = new ArrayList<>();
    private GoogleMap map;
    /**
     * Point taken from the notification intent; it stays null when the activity was not started by
     * one, and onMapReady then leaves the camera alone.
     */
    private LatLng focus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // This runs before the map can be ready, so the alert marker is only queued in markers
        // here and drawn later by onMapReady.
        showNotifiedPoint(getIntent());
        getCrimes();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes a later getIntent return the newest alert rather than
        // the one that first started the activity.
        setIntent(intent);
        showNotifiedPoint(intent);
    }

    private void showNotifiedPoint(Intent intent) {
        if (intent.getBooleanExtra("isStartedByNotification", false)) {
            // Falls back to the static coordinates held by MyFirebaseMessagingService when either
            // extra is absent.
            focus = new LatLng(intent.getDoubleExtra("latNotify", MyFirebaseMessagingService.latNotify),
                    intent.getDoubleExtra("longNotify", MyFirebaseMessagingService.longNotify));
            addMarker(new MarkerOptions().position(focus).title(getString(R.string.alert_location)));
        }
    }

    private void addMarker(MarkerOptions marker) {
        markers.add(marker);
        // Before onMapReady, map is null and the marker waits in the list for the replay there.
        if (map != null) {
            map.addMarker(marker);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        for (MarkerOptions marker : markers) {
            map.addMarker(marker);
        }
        if (focus != null) {
            // Zoom level 15 frames the streets around the alert point.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(focus, 15));
        }
    }

    private void getCrimes() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.GET_CRIMES_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply is an encrypted token that must decrypt to JSON holding
                            // data.crimes as an array; otherwise the failure is logged and no
                            // crime marker is added.
                            JSONArray crimes = new JSONObject(new AESBase64Wrapper().decodeAndDecrypt(response))
                                    .getJSONObject("data").getJSONArray("crimes");
                            for (int i = 0; i < crimes.length(); i++) {
                                // A crime missing lat, lng, type, description, date or time throws
                                // and ends the loop, but the markers already added stay on the
                                // map.
                                JSONObject crime = crimes.getJSONObject(i);
                                addMarker(new MarkerOptions()
                                        .position(new LatLng(crime.getDouble("lat"), crime.getDouble("lng")))
                                        .title(crime.getString("type"))
                                        .snippet(crime.getString("description") + " (" + crime.getString("date") + " " + crime.getString("time") + ")"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getCrimes: bad reply", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a toast; any alert marker is still shown.
                Toast.makeText(MapActivity.this, "Alerts not available", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    // PressButton.imei is read when Volley builds the request body, not when
                    // getCrimes runs.
                    json.put("imei", PressButton.imei);
                    json.put("security_company_name", PreferenceManager.getDefaultSharedPreferences(MapActivity.this)
                            .getString("company_name", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body carries one form field, token, holding the JSON encrypted and
                // Base64-encoded by AESBase64Wrapper; after a JSONException the partly filled
                // object is still sent.
                params.put("token", new AESBase64Wrapper().encryptAndEncode(json.toString()));
                return params;
            }
        };
        MyVolley.getInstance(this).addToRequestQueue(request);
    }
}
