/*
 * Registers a responder. Every profile field is packed into one JSON object, which
 * AESBase64Wrapper encrypts and encodes into a single "token" form field posted through
 * MultipartUtility. The reply goes back through decodeAndDecrypt, and its nested "data" object
 * supplies Status and Message. The caller's progress bar is shown in onPreExecute and hidden in
 * onPostExecute. Any server message appears in a dialog whose OK button finishes the calling
 * Activity, so context must be an Activity.
 */
package net.talrolor.panic.button.async;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.HashMap;

import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.utility.AESBase64Wrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderRegisterAsync extends AsyncTask<Void, Void, Void> {

    HashMap<String, String> requestParams = new HashMap<>();
    String security_company, contact_no, password, url;
    private Context context;
    private String first_name, last_name, image, device_token, latitude, longitude, email, imei;
    private String response,idNumber,securityEmployer,cpfMember,psiraCertified,psiraNumber,carryFirearm,tranport,releventInfo,nickName;
    private String message;
    private int status;
    private static final String TAG = ResponderRegisterAsync.class.getSimpleName();
    private JSONObject jsonObject;
    /**
     * Owned by the caller; this task only switches its visibility on and off around the request.
     */
    private ProgressBar progressBar;


    public ResponderRegisterAsync(Context context, String url, String security_company, String contact_no,
                                  String password, String first_name, String last_name,
                                  String image, String device_token, String latitude,
                                  String longitude, String email, ProgressBar prBar, String imei,String idNumber,String securityEmployer,
                                  String cpfMember,String psiraCertified,String psiraNumber,String carryFirearm,String tranport,String releventInfo,
                                  String nickName) {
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
        this.progressBar = prBar;
        this.imei = imei;
        this.idNumber = idNumber;
        this.securityEmployer = securityEmployer;
        this.cpfMember = cpfMember;
        this.psiraCertified = psiraCertified;
        this.psiraNumber = psiraNumber;
        this.carryFirearm = carryFirearm;
        this.tranport = tranport;
        this.releventInfo = releventInfo;
        this.nickName = nickName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");

            // Names, password, contact number, device token, latitude and longitude are trimmed
            // without null checks, so they must be non-null. Other values are stored as given, and
            // org.json drops a key whose value is null. The image is sent as its path string
            // inside the JSON, not as a file part.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("image", image);
                jsonObject.put("first_name", first_name.trim());
                jsonObject.put("last_name", last_name.trim());
                jsonObject.put("password", password.trim());
                jsonObject.put("contact_no", contact_no.trim());
                jsonObject.put("security_company", security_company);
                jsonObject.put("device_token", device_token.trim());
                jsonObject.put("lat", latitude.trim());
                jsonObject.put("lang", longitude.trim());
                jsonObject.put("device_type", "android");
                jsonObject.put("email", email);
                jsonObject.put("imei", imei);
                jsonObject.put("id_number",idNumber);
                jsonObject.put("security_company_employer",securityEmployer);
                jsonObject.put("cpf", cpfMember);
                jsonObject.put("is_psira",psiraCertified);
                jsonObject.put("psira_number",psiraNumber);
                jsonObject.put("have_firearm",carryFirearm);
                jsonObject.put("transport_name",tranport);
                jsonObject.put("other_info",releventInfo);
                jsonObject.put("nick_name",nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole JSON text becomes one encrypted token, so the server receives this single
            // field and no plain fields.
            String token = new AESBase64Wrapper().encryptAndEncode(jsonObject.toString());
            multipart.addFormField("token", token);

            response = multipart.finish();
        } catch (IOException ex) {
            // No reply to parse: status stays 0 and message null, so no dialog appears.
            ex.printStackTrace();
            return null;
        }
        try {
            // If decryption throws, response keeps the raw body, and the parsing below is tried on
            // it as it is.
            response = new AESBase64Wrapper().decodeAndDecrypt(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "doInBackground: Response " + response);

        try {
            // Status and Message are read from the nested object, as in
            // {"data":{"Status":200,"Message":"..."}}. A missing key leaves status 0 or message
            // null.
            jsonObject = new JSONObject(response).getJSONObject("data");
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

        // A 200 reply shows its message, and any other status shows one only when the server sent
        // a Message. With neither, only the progress bar is hidden.
        if (status == 200) {
            showDialog(context, message);
        } else if (message != null) {
            showDialog(context, message);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the message in a non-cancellable dialog. OK dismisses it and then finishes the
     * Activity behind context, closing the registration screen whether the server accepted or
     * refused.
     */
    public void showDialog(Context context, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setMessage(msg);

        alertDialog.setCancelable(false);

        alertDialog.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
