/*
 * Sends a responder's profile, position and availability to the given URL as a multipart form, and
 * ends the responder session when the server answers 200 and availability is "0". The constructor
 * only stores values. doInBackground builds and posts the form, then reads the reply's "Status"
 * and "Message" into fields. onPostExecute then acts on the stored status on the UI thread. The
 * session state it shares with the rest of the app is the "isResponderLoggedIn" flag in
 * SplashScreen.preferences. The context passed in must be an Activity, because it is cast to one
 * when the screen is finished.
 */
package net.talrolor.panic.button.async;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.SplashScreen;
import net.talrolor.panic.button.image.MultipartUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderLogoutAsync extends AsyncTask<Void, Void, Void> {

    HashMap<String, String> requestParams = new HashMap<>();
    String security_company, contact_no, password, url;
    private Context context;
    private String first_name, last_name, image, device_token, latitude, longitude, email, imei, isAvailable, distanceCovered, totalLogin, isRouteRequest, totalWorkingHr;
    private String response;
    private String message;
    /**
     * Stays 0 until a reply is parsed, so 0 means no usable reply and onPostExecute then takes no
     * action.
     */
    private int status;
    private static final String TAG = ResponderLogoutAsync.class.getSimpleName();
    private JSONObject jsonObject;

    public ResponderLogoutAsync(Context context, String url, String security_company, String contact_no,
                                String password, String first_name, String last_name,
                                String image, String device_token,
                                String latitude, String longitude, String email, String imei, String isAvailable,
                                String distanceCovered, String totalLogin, String isRouteRequest, String totalWorkingHr) {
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
        this.distanceCovered = distanceCovered;
        this.totalLogin = totalLogin;
        this.isRouteRequest = isRouteRequest;
        this.totalWorkingHr = totalWorkingHr;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A task cancelled before it runs sends nothing, and AsyncTask then calls onCancelled
        // instead of onPostExecute, so the session is left as it was.
        if (isCancelled()) {
            return null;
        }
        try {
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
            // Each optional value is added only when non-null, and text values are trimmed, so "
            // 12.5 " is sent as "12.5". The image path is read from disk and attached as a file
            // part.
            if (image != null)
                multipart.addFilePart("image", new File(image));
            if (first_name != null)
                multipart.addFormField("first_name", first_name.trim());
            if (last_name != null)
                multipart.addFormField("last_name", last_name.trim());
            if (password != null)
                multipart.addFormField("password", password.trim());
            if (contact_no != null)
                multipart.addFormField("contact_no", contact_no.trim());
            if (security_company != null)
                multipart.addFormField("security_company", security_company.trim());

            if (device_token != null)
                multipart.addFormField("device_token", device_token.trim());
            if (latitude != null)
                multipart.addFormField("lat", latitude.trim());
            if (longitude != null)
                multipart.addFormField("lang", longitude.trim());
            // device_type is always sent as "android"; email and imei are sent as given, without
            // trimming.
            multipart.addFormField("device_type", "android");
            if (email != null)
                multipart.addFormField("email", email);
            if (imei != null)
                multipart.addFormField("imei", imei);

            // is_available is added with no null check, and the same value decides in
            // onPostExecute whether the session ends.
            multipart.addFormField("is_available", isAvailable);

            Log.e(TAG, "**************************");
            Log.e(TAG, "RESPONDER LOGOUT:: lat="+latitude+" Long="+longitude+" isAvailable= "+isAvailable+ " IMEI= "+imei + "totalWorkingHR= "+totalWorkingHr+ "distance_covered= "+distanceCovered + " security_company ="+security_company);
            Log.e(TAG, "**************************");
            // finish() sends the request and returns the body. On IOException nothing is parsed,
            // so status stays 0 and onPostExecute does nothing.
            response = multipart.finish();
            Log.e(TAG, "ResponderLogoutAsync: RESPONSE" + response);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        try {
            // If the body is not JSON or has no integer "Status", status stays 0. A valid "Status"
            // with no "Message" still sets status and leaves message null.
            jsonObject = new JSONObject(response);
            status = jsonObject.getInt("Status");
            message = jsonObject.getString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Both conditions must hold: a 200 reply with isAvailable "1", for example, leaves the
        // screen as it is.
        if (status == 200) {
            if (isAvailable.equals("0")) {
                // commit() writes the flag synchronously, so the logged-out state is stored before
                // the current screen is finished and PressButton starts.
                SplashScreen.preferences.edit().putBoolean("isResponderLoggedIn", false).commit();

                ((Activity) context).finish();
                // The new screen is told through the FROM_RESPONDER extra that it was opened from
                // the responder flow.
                Intent mIntent = new Intent(context, PressButton.class);
                mIntent.putExtra("FROM_RESPONDER", true);
                context.startActivity(mIntent);
            }
        }
    }

    /**
     * Shows a non-cancellable alert holding msg with a single OK button that only dismisses it. It
     * must be called on the UI thread with a context that can host a dialog.
     */
    public void showDialog(Context context, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setMessage(msg);

        alertDialog.setCancelable(false);

        alertDialog.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
