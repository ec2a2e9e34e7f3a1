/*
 * Sends a responder's IMEI, security company name and coordinates to
 * Constants.RESPONDER_NOTIFY_URL. On success it stores the returned "responder-distance" in the
 * static ResponderDistanceTask.distance, where other code can read it. onPreExecute sets the URL
 * before doInBackground builds and posts the request through RestApi.
 */
package net.talrolor.panic.button.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderPanicTask extends AsyncTask<String, Integer, Boolean> {

    private HashMap<String, String> pair;
    private String TAG = ResponderPanicTask.class.getSimpleName(), url, message;
    private JSONObject jsonObject;
    private String successCode;

    private Context context;

    public ResponderPanicTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params must hold at least four values in this order: IMEI, company name, latitude,
            // longitude. The longitude is sent under the key "lang".
            pair = new HashMap<>();

            pair.put("imei", params[0]);
            pair.put("security_company_name", params[1]);
            pair.put("lat", params[2]);
            pair.put("lang", params[3]);

            Log.e("PAIR", "URL:" + url + "--------" + pair.toString());
            RestApi restApi = new RestApi();
            String response = restApi.getResponseNew(url, pair);

            Log.e("response", TAG + ": " + response);

            jsonObject = new JSONObject(response);

            successCode = jsonObject.getString("Status");
            // A "Status" of "success" stores the distance and returns true, and "503" or "400"
            // keep the server's Message and return false. Any other status, or a JSONException,
            // reaches the final return true.
            if (successCode.equalsIgnoreCase("success")) {

                ResponderDistanceTask.distance = jsonObject.getString("responder-distance");

                this.message = jsonObject.getString("responder-distance");
                return true;
            } else if (successCode.equalsIgnoreCase("503")) {
                //error
                this.message = jsonObject.getString("Message");
                return false;
            } else if(successCode.equalsIgnoreCase("400")){
                this.message = jsonObject.getString("Message");
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        Log.e(TAG, "onPreExecute: ");
        url = Constants.RESPONDER_NOTIFY_URL;
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // super is called only for true, and the base method does nothing, so no UI reacts to
        // either result.
        if (aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }
}
