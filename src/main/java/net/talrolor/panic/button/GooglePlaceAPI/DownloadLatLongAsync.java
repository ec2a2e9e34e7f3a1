/*
 * Runs the geocoding request on the AsyncTask background thread and hands the parsed coordinates
 * to onPostExecute on the main thread. Only the first result is used. A failed request or an empty
 * result list yields null, and onPostExecute then does nothing.
 */
package net.talrolor.panic.button.GooglePlaceAPI;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes an address. The result goes to the context when it is an OnGeocodeComplete, and is
 * marked on the map when there is one.
 */
public class DownloadLatLongAsync extends AsyncTask<String, Void, LatLng> {

    private static final String TAG = DownloadLatLongAsync.class.getSimpleName();
    private final Context context;
    private final GoogleMap map;

    /**
     * A screen that wants the coordinates implements this; onPostExecute finds it by casting the
     * context.
     */
    public interface OnGeocodeComplete {
        void onGeocodeComplete(Double lat, Double longi);
    }

    public DownloadLatLongAsync(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    @Override
    protected LatLng doInBackground(String... address) {
        // Uri.encode escapes the address for the query string, so a space becomes %20. The key
        // comes from the mapApiKey string resource.
        String body = new RestApi().getResponse(Constants.GOOGLE_API_URL + "geocode/json?address="
                + Uri.encode(address[0]) + "&key=" + context.getString(R.string.mapApiKey));
        try {
            // An empty body from RestApi or a missing results[0] throws JSONException, which is
            // caught below.
            JSONObject location = new JSONObject(body).getJSONArray("results").getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location");
            return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
        } catch (JSONException e) {
            Log.e(TAG, "no location for " + address[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (context instanceof OnGeocodeComplete) {
            ((OnGeocodeComplete) context).onGeocodeComplete(latLng.latitude, latLng.longitude);
        }
        // clear() removes earlier markers first, so the map shows only this result, zoomed to
        // level 15.
        if (map != null) {
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }
}
