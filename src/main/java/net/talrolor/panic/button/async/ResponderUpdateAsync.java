/*
 * Sends a responder's changed profile to the server. An optional image goes as a file part, and a
 * "token" field holds every other non-null value as JSON encrypted by AESBase64Wrapper. The
 * decrypted reply's "data" object gives Status and Message. On status 200 with isAvailable "0",
 * onPostExecute clears the "isResponderLoggedIn" preference, opens PressButton with FROM_RESPONDER
 * and finishes the calling Activity, so context must be an Activity. The same task therefore
 * updates details or, with availability "0", logs the responder out.
 */
package net.talrolor.panic.button.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.SplashScreen;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.utility.AESBase64Wrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderUpdateAsync extends AsyncTask<Void, Void, Void> {

    HashMap<String, String> requestParams = new HashMap<>();
    String security_company, contact_no, password, url;
    private Context context;
    private String first_name, last_name, image, device_token, latitude, longitude, email, imei, isAvailable, totalLogin, isRouteRequest;
    private String response;
    private String message;
    /**
     * Stays 0 unless the reply's data object holds an integer "Status"; only the value 200 leads
     * to any action.
     */
    private int status;
    private static final String TAG = ResponderUpdateAsync.class.getSimpleName();
    private JSONObject jsonObject;
    private static final String NOTIFICATION_CHANNEL_ID = "BullHorn One2Many";

    public ResponderUpdateAsync(Context context, String url, String security_company, String contact_no,
                                String password, String first_name, String last_name,
                                String image, String device_token,
                                String latitude, String longitude, String email, String imei, String isAvailable,
                                String totalLogin, String isRouteRequest) {
        this.url = url;
        this.security_company = security_company;
        this.contact_no = contact_no;
        this.password = password;
        this.context = context;
        this.first_name = first_name;
        this.last_name = last_name;
        this.image = image;
        this.device_token = device_token;
        this.longitude = longitude;
        this.latitude = latitude;
        this.email = email;
        this.imei = imei;
        this.isAvailable = isAvailable;
        this.totalLogin = totalLogin;
        this.isRouteRequest = isRouteRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A cancelled task sends nothing, and AsyncTask then skips onPostExecute.
        if (isCancelled()) {
            return null;
        }
        try {
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");

            JSONObject jsonObject = new JSONObject();
            // The image file is the only value sent outside the encrypted token.
            if (image != null)
                multipart.addFilePart("image", new File(image));

            try {
                // A key is added only when its value is non-null, so a caller can pass null for
                // fields it is not changing. Text values are trimmed, except email, imei and the
                // login, route and availability values.
                if (first_name != null)
                    jsonObject.put("first_name", first_name.trim());
                if (last_name != null)
                    jsonObject.put("last_name", last_name.trim());
                if (password != null)
                    jsonObject.put("password", password.trim());
                if (contact_no != null)
                    jsonObject.put("contact_no", contact_no.trim());
                if (security_company != null)
                    jsonObject.put("security_company", security_company.trim());

                if (device_token != null)
                    jsonObject.put("device_token", device_token.trim());
                if (latitude != null)
                    jsonObject.put("lat", latitude.trim());
                if (longitude != null)
                    jsonObject.put("lang", longitude.trim());
                jsonObject.put("device_type", "android");
                if (email != null)
                    jsonObject.put("email", email);
                if (imei != null)
                    jsonObject.put("imei", imei);
                if (totalLogin != null)
                    jsonObject.put("total_login", totalLogin);
                if (isRouteRequest != null)
                    jsonObject.put("is_route_request", isRouteRequest);
                if (isAvailable != null)
                    jsonObject.put("is_available", isAvailable);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e(TAG, "**************************");

            String token = new AESBase64Wrapper().encryptAndEncode(jsonObject.toString());
            Log.e(TAG, "**************************");
            multipart.addFormField("token", token);

            Log.e(TAG, "**************************");
            response = multipart.finish();
            try {
                // If decryption throws, response keeps the raw body, and parsing below is tried on
                // that.
                response = new AESBase64Wrapper().decodeAndDecrypt(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e(TAG, "ResponderUpdateAsync: RESPONSE" + response);

        } catch (IOException ex) {
            // No reply to parse: status stays 0 and onPostExecute does nothing.
            ex.printStackTrace();
            return null;
        }
        Log.e(TAG, "doInBackground: Response " + response);

        try {
            // A body that is not JSON, or lacks "data" or an integer "Status", leaves status 0. A
            // missing "Message" leaves message null but keeps the status.
            jsonObject = new JSONObject(response);
            JSONObject object = jsonObject.getJSONObject("data");
            status = object.getInt("Status");
            message = object.getString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A 200 reply with isAvailable null, or any value other than "0", is a plain update and
        // leaves the screen unchanged.
        if (status == 200) {
            if (isAvailable != null) {
                if (isAvailable.equals("0")) {
                    // apply() updates the in-memory value at once and writes to disk later, so
                    // reads made after this line already see false.
                    SplashScreen.preferences.edit().putBoolean("isResponderLoggedIn", false).apply();
                    Intent mIntent = new Intent(context, PressButton.class);
                    mIntent.putExtra("FROM_RESPONDER", true);
                    context.startActivity(mIntent);
                    ((Activity) context).finish();
                }
            }
        }
    }

}
