/*
 * Reports the end of location following to Constants.PANIC_DEACTIVATE_URL. It sends the same keys
 * as the activation request, plus alert_type "follow me" and the device's local time as
 * deactivation_time. onPreExecute creates the map and sets the URL before doInBackground fills it
 * and posts it through RestApi. The reply's "success" field is read, but the task returns true
 * unless an exception other than JSONException is thrown.
 */
package net.talrolor.panic.button.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class StopLocationTrack extends AsyncTask<String, Integer, Boolean> {

    private HashMap<String, String> pair;
    private String url;
    private JSONObject jsonObject;
    private String successCode;
    private Context context;

    public StopLocationTrack(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected void onPreExecute() {
        pair = new HashMap<>();
        url = Constants.PANIC_DEACTIVATE_URL;
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {

            // params must hold the IMEI, latitude, longitude and security company name in that
            // order; a shorter array throws before anything is sent.
            pair.put("imei", params[0]);
            pair.put("latitude", String.valueOf(params[1]).trim());
            pair.put("longitude", String.valueOf(params[2]).trim());
            pair.put("security_company_name", params[3].trim());
            pair.put("new", "1");
            pair.put("isPanic", "0");
            pair.put("is_medical_emergency", "0");
            pair.put("is_first_alert", "1");
            pair.put("alert_type", "follow me");

            // HH uses a 24-hour clock, so a quarter to ten at night is written as 21:45:00 after
            // the year-month-day part.
            String cDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            pair.put("deactivation_time", cDate.trim());

            Log.e("PAIR", "StopPanicAlert-link:" + url + "--------" + pair.toString());

            RestApi restApi = new RestApi();

            String response = restApi.getResponseNew(url, pair);

            Log.e("response", "--SendActivationIMEI taask------" + response);

            jsonObject = new JSONObject(response);
            successCode = jsonObject.getString("success");

            if (successCode.equals("0")) {
                jsonObject.getString("error").equals("User not Found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The base method does nothing, so the returned value is not acted on.
        super.onPostExecute(aBoolean);
    }
}
