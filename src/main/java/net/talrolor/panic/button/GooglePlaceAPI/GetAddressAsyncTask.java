/*
 * Does the network call and the JSON parsing on the background thread and touches the text view
 * only in onPostExecute on the main thread. A bad url, a failed fetch or an empty result list
 * leaves the text view unchanged.
 */
package net.talrolor.panic.button.GooglePlaceAPI;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reverse geocodes: fetches the geocoding url (relative to Constants.GOOGLE_API_URL unless
 * absolute) and writes the first address it returns into the text view.
 */
public class GetAddressAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = GetAddressAsyncTask.class.getSimpleName();
    private final Context context;
    private final AutoCompleteTextView textView;

    public GetAddressAsyncTask(Context context, AutoCompleteTextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    protected String doInBackground(String... url) {
        try {
            // new URL(base, spec) resolves url[0] against the base. An absolute url[0] replaces
            // the base entirely, and a relative one is resolved by the usual URL rules.
            String body = new RestApi().getResponse(new URL(new URL(Constants.GOOGLE_API_URL), url[0]).toString());
            return new JSONObject(body).getJSONArray("results").getJSONObject(0).getString("formatted_address");
        } catch (MalformedURLException | JSONException e) {
            Log.e(TAG, "no address from " + url[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String address) {
        // null means the lookup failed; the current text is kept.
        if (address != null) {
            textView.setText(address);
        }
    }
}
