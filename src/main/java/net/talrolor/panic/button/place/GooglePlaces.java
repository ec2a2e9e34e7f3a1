package net.talrolor.panic.button.place;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;

/**
 * Blocking client of the Google Places web service; call it off the main thread.
 */
public class GooglePlaces {

    private final String apiKey;

    public GooglePlaces(Context context) {
        apiKey = context.getString(R.string.mapApiKey);
    }

    /**
     * Places of the given types within radius metres of the point.
     */
    public PlacesList search(double latitude, double longitude, double radius, String types) {
        return get("place/nearbysearch/json?location=" + latitude + "," + longitude + "&radius=" + radius
                + "&types=" + Uri.encode(types), PlacesList.class);
    }

    public PlaceDetails getPlaceDetails(String reference) {
        return get("place/details/json?reference=" + Uri.encode(reference), PlaceDetails.class);
    }

    private <T> T get(String path, Class<T> type) {
        String body = new RestApi().getResponse(Constants.GOOGLE_API_URL + path + "&key=" + apiKey);
        return new Gson().fromJson(body, type);
    }
}
