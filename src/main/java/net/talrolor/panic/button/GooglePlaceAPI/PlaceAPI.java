package net.talrolor.panic.button.GooglePlaceAPI;

import android.content.Context;
import android.net.Uri;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Blocking client of the Places autocomplete web service; call it off the main thread.
 */
public class PlaceAPI {

    /**
     * The descriptions of the places that match input; empty when there are none or the call
     * fails.
     */
    public ArrayList<String> autocomplete(Context context, String input) {
        ArrayList<String> descriptions = new ArrayList<>();
        String body = new RestApi().getResponse(Constants.GOOGLE_API_URL + "place/autocomplete/json?input="
                + Uri.encode(input) + "&key=" + context.getString(R.string.mapApiKey));
        try {
            JSONArray predictions = new JSONObject(body).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                descriptions.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return descriptions;
    }
}
