/*
 * Collects a responder's registration details, prefills them from the server, and submits them.
 * onCreate reads the stored push token and company, gets the device id and a location fix, and
 * when online calls getUserDetails. That request posts the AES-encrypted device id, fetches the
 * company list through getCompanyListFromServer, and fills the fields through setValuesToForm,
 * which may start DownloadImageTask for the photo. On submit, the location is refreshed and
 * validateDetails copies and checks the form; if no photo download is running and the device is
 * online, ResponderRegisterAsync sends everything with an MD5 password. The flags
 * isDownloadingImage and isCompnayParterner, and the public String fields, carry state between
 * these steps.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.async.ResponderRegisterAsync;
import net.talrolor.panic.button.beanclass.CompaniesModel;
import net.talrolor.panic.button.interfaces.GetCompaniesList;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetCompaniesList so the company-list callbacks processList and processCompaniesList
 * exist; here the list request's response handler calls them directly.
 */
public class ResponderRegistrationActivity extends AppCompatActivity implements GetCompaniesList {
    private static final String TAG = ResponderRegistrationActivity.class.getSimpleName();

    /**
     * These hold the form values copied by validateDetails, plus the location, token and device id
     * gathered in onCreate; the submit handler passes them to ResponderRegisterAsync, with yes/no
     * answers as "1" or "0".
     */
    public String email, contact, firstName, lastName, securityEmployer,
            releventInfo, cpfMember, psiraNumber, latitude, longitude,
            password, carryFirearm, confirmPass, psiraCertified,
            idNumber, tranport, token, imei, image, nickName;
    /**
     * Photo URL taken from the user-details response and sent as is on submit, so it stays null
     * when the response had no user_photo.
     */
    private String imageUrl;
    /**
     * Starts as the stored company_name. setValuesToForm replaces it with the server's name cut at
     * the first hyphen, processList and getCompanyIndex match it against spinner entries, and
     * validateDetails overwrites it with the fixed employer name when no partner match was found.
     * The submit request reads company_name from preferences, not from this field.
     */
    public String companyName = "";
    private EditText resPassword, resConfirmPass;
    private EditText resIdNumber;
    private EditText resPSIRANumber;
    private EditText resCPFNumber;
    private EditText resSecurityCompanyEmployer;
    private EditText resOtherRelevantInformation;
    private EditText nicknameTxt;
    public ArrayList<String> companyList;
    private Spinner resCompanySpinner;
    private Spinner resTransport;
    private Button resSubmitBtn;
    private ProgressBar progressBar;
    private RadioGroup radioGroupCarryFireArm, radioGroupPSIRACertified;
    private RadioButton radioButtonPSIRACertified, radioButtonCarryFireArm;
    private Uri mImageCaptureUri;
    private int chooserType;
    private String filePath;
    private ArrayList<CompaniesModel> companiesModelsList;
    private GPSLocationService gpsLocationService;
    private Location location;
    /**
     * isDownloadingImage is raised when a photo download is queued and cleared in
     * DownloadImageTask.onPostExecute; while it is set, submit does nothing and captureImage only
     * shows a toast. isCompnayParterner is written by processList and read by validateDetails.
     */
    private boolean isDownloadingImage, isCPFCertified,
            isCompnayParterner, isCarryFirearm;
    private SharedPreferences preferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_registration);

        // Must be assigned before the token and company reads below and before getUserDetails,
        // whose getParams reads it through getCompanyName.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        initView();

        // regId is a previously stored push token; a missing or empty value falls back to the
        // Firebase instance token.
        token = preferences.getString("regId", "");
        companyName = preferences.getString("company_name", "not available").trim();

        if (token == null || token.equalsIgnoreCase("")) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        // getIMEI also stores its result in the imei field, and returns "" when phone-state
        // permission has not been granted.
        imei = getIMEI();

        // A fix is read here so the coordinates exist before any click; the click handler reads
        // again to send the position at submit time.
        gpsLocationService = new GPSLocationService(this);
        location = gpsLocationService.getLocation();
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        } else {
            location = gpsLocationService.getLocation();
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        /*GET CLICK--ON --SUBMIT BUTTON*/
        resSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nickName = nicknameTxt.getText().toString().trim();
                location = gpsLocationService.getLocation();
                if (location != null) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                } else {
                    location = gpsLocationService.getLocation();
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                }
                Log.e(TAG, "onClick: " + latitude + "::" + longitude);
                // validateDetails both checks the form and copies its values into the fields
                // passed below, so it must run before the request is built.
                if (validateDetails()) {
                    // A photo download still in progress makes the click do nothing, with no
                    // message; imageUrl goes out as the server URL, not the downloaded file.
                    if (!isDownloadingImage) {
                        Connectivity connectivity = new Connectivity(ResponderRegistrationActivity.this);
                        if (connectivity.isAvailable()) {
                            // The password is sent as its MD5 hex digest, and the company name is
                            // read again from preferences rather than from the companyName field.
                            new ResponderRegisterAsync(ResponderRegistrationActivity.this, Constants.RESPONDER_REGISTRATION_URL,
                                    preferences.getString("company_name", "not available").trim(),
                                    contact, md5Password(password),
                                    firstName, lastName, imageUrl, token, latitude,
                                    longitude, email, progressBar, imei, idNumber,
                                    securityEmployer, cpfMember,
                                    psiraCertified, psiraNumber, carryFirearm,
                                    tranport, releventInfo, nickName).execute();
                        } else {
                            Toast.makeText(ResponderRegistrationActivity.this,
                                    getString(R.string.no_internet_connection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        resCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Without a connection, showConformation's dialog closes the activity when dismissed, so
        // the form is never prefilled.
        Connectivity connectivity = new Connectivity(ResponderRegistrationActivity.this);
        if (connectivity.isAvailable()) {
            getUserDetails();
        } else {
            showConformation();
        }

    }

    /**
     * call on server to get user details.
     */
    private void getUserDetails() {
        // The body is a single token parameter holding the AES-encrypted, Base64-encoded JSON from
        // getParams; the reply is decrypted by the same wrapper before parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.GET_USER_DETAILS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "EncryptedResponse: " + response);
                String responses = null;
                try {
                    // If decryption throws, responses stays null and the parse below throws; the
                    // outer catch blocks swallow that and only the progress bar is hidden.
                    responses = new AESBase64Wrapper().decodeAndDecrypt(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "GETDetails:onResponse: " + responses);
                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    JSONObject object = jsonObject.getJSONObject("data");
                    // success is read before the company-list call, so a reply without a success
                    // key skips both that call and the form fill.
                    String success = object.getString("success");

                    // The company list is requested whatever success says, as long as user_info
                    // and its security_company_name exist; a missing key only skips this call and
                    // the success check still runs.
                    try {
                        // fetch the companies list for the user's security company
                        if (new Connectivity(ResponderRegistrationActivity.this).isAvailable()) {
                            JSONObject user_info = object.getJSONObject("user_info");
                            String companyNameX = user_info.getString("security_company_name");

                            getCompanyListFromServer(companyNameX);
                        } else {
                            Toast.makeText(ResponderRegistrationActivity.this,
                                    "Internet connection not available", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }

                    // Only a success value of "1" prefills the form; any other value shows the
                    // prompt asking the user to add their details.
                    if (success.equalsIgnoreCase("1")) {
                        setValuesToForm(object);
                    } else {
                        showInformationPopup();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Volley delivers responses on the main thread, so the view can be changed
                // directly here.
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors with a response body are parsed; a timeout or no-connection error
                // has no networkResponse and just hides the progress bar. The body must be JSON
                // with a Message key, or nothing is shown.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    String json = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(ResponderRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("imei", imei);
                    // The company name is sent only when one is stored, so a first-time user is
                    // looked up by device id alone.
                    if (!getCompanyName("company_name").trim().equals("")) {
                        jsonObject.put("security_company_name", getCompanyName("company_name").trim());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ecryptedString = new AESBase64Wrapper().encryptAndEncode(jsonObject.toString());

                params.put("token", ecryptedString);
                Log.e("JSON", jsonObject.toString());
                Log.e("Encypted JSON", ecryptedString);
                Log.e("Request", params.toString());
                // getParams runs on the request thread; views change only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

                return params;
            }
        };

        // The timeout starts at 30 s and Volley adds multiplier × current timeout on each retry,
        // so with 1.0 the attempts wait 30 s, 60 s, 120 s and so on, for up to 5 retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the stored string for the given preference key, or "" when it is absent;
     * getUserDetails passes "company_name".
     */
    public String getCompanyName(String companyNameX) {
        return preferences.getString(companyNameX, "");
    }

    /**
     * Copies user_info fields into the public fields. The company name keeps only the text before
     * the first hyphen, so "Alpha - North" becomes "Alpha". A missing key stops the copy at that
     * point, leaving the later fields unset.
     */
    private void setValuesToForm(JSONObject object) {
        if (object != null) {
            try {
                JSONObject userInfo = object.getJSONObject("user_info");
                companyName = userInfo.getString("security_company_name");
                if (companyName.contains("-")) {
                    companyName = companyName.split("-")[0].trim();
                }
                firstName = userInfo.getString("user_fname");
                lastName = userInfo.getString("user_lname");
                email = userInfo.getString("user_email");
                contact = userInfo.getString("user_mobile_no");

                if (userInfo.has("user_photo")) {
                    imageUrl = userInfo.getString("user_photo");
                }

                if (userInfo.has("user_photo")) {
                    imageUrl = userInfo.getString("user_photo");
                    // The flag is raised here, before the task runs, so submit is blocked from the
                    // moment the download is queued; the task's constructor also shows a progress
                    // dialog.
                    isDownloadingImage = true;
                    new DownloadImageTask(imageUrl).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the encrypted device id and company name and rebuilds companyList and
     * companiesModelsList from the response array. Only entries with is_responder_partner "1"
     * enter companyList, cut at the first hyphen and trimmed. Every entry goes into
     * companiesModelsList, partners with the cut but untrimmed name and others with the name as
     * read.
     */
    private void getCompanyListFromServer(final String companyName) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.RESPONDER_GET_COMPANIES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "EncryptedResponse: " + response);
                String responses = null;
                try {
                    responses = new AESBase64Wrapper().decodeAndDecrypt(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "GETDetails:onResponse: " + responses);

                // Both lists are replaced on each response, so entries from an earlier call do not
                // remain.
                companyList = new ArrayList<>();
                companiesModelsList = new ArrayList<CompaniesModel>();
                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    JSONObject object = jsonObject.getJSONObject("data");
                    JSONArray compnayListJsonArray = object.getJSONArray("response");
                    for (int i = 0; i < compnayListJsonArray.length(); i++) {
                        JSONObject jsonObject1 = new JSONObject(String.valueOf(compnayListJsonArray.getJSONObject(i)));
                        String companyName = jsonObject1.getString("company_name");
                        String securityNumber = jsonObject1.getString("security_number");
                        String company_image = jsonObject1.getString("company_image");
                        String country = jsonObject1.getString("country");
                        String is_responder_partner = jsonObject1.getString("is_responder_partner");

                        if (jsonObject1.getString("is_responder_partner").equals("1")) {
                            if (companyName.contains("-")) {
                                companyName = companyName.split("-")[0];
                            }
                            companyList.add(companyName.trim());
                            Log.e(TAG, "doInBackground: " + companyName);
                        }
                        Log.e(TAG, "doInBackground: " + companyName);
                        companiesModelsList.add(new CompaniesModel(companyName, is_responder_partner, company_image, country, securityNumber));

                        // runOnUiThread runs the action at once when called on the main thread,
                        // where Volley delivers this callback, so it runs inside the loop with the
                        // lists built so far. With partners at entries 1 and 3 of three,
                        // processList runs with [A], then [A] again, then [A, C], resetting the
                        // spinner adapter each time.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < companyList.size(); i++) {
                                    Log.e(TAG, "onPostExecute: COMPANIES " + companyList.get(i));
                                }
                                if (companyList.size() > 0) {
                                    processList(companyList);
                                    processCompaniesList(companiesModelsList);
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Still on the main thread, so the progress bar is hidden directly; a parse
                // failure lands here too, after the catch.
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    String json = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(ResponderRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("imei", imei);
                    // companyName here is the parameter taken from user_info, which shadows the
                    // field.
                    jsonObject.put("security_company_name", companyName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ecryptedString = new AESBase64Wrapper().encryptAndEncode(jsonObject.toString());

                params.put("token", ecryptedString);
                Log.e("JSON", jsonObject.toString());
                Log.e("Encypted JSON", ecryptedString);
                Log.e("Request", params.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the index of the first company containing the current company name, or 0.
     */
    public int getCompanyIndex() {
        // contains is a substring test, so an empty companyName matches the first entry. 0 is
        // returned both for a match at the first entry and when nothing matches.
        int cIndex = 0;
        for (int c = 0; c < companyList.size(); c++) {
            String companyNameX = companyList.get(c);
            if (companyNameX.contains(companyName)) {
                cIndex = c;
                break;
            }
        }
        return cIndex;
    }

    /**
     * Information popup
     */
    public void showInformationPopup() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please add your details and the details of your emergency contacts to activate your panic button. We keep your information private and we do not spam.");
        // Not cancelable, so back does not close it; OK dismisses it and leaves the activity open
        // for input.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * internet check alert pop-up
     */

    public void showConformation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Check your internet connection!");
        // Back cannot dismiss this dialog, so OK is the only way out, and it finishes the
        // activity.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                finish();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Initialize all layout components like textview, imageview etc.
     */
    private void initView() {
        resPassword = (EditText) findViewById(R.id.res_password);
        resConfirmPass = (EditText) findViewById(R.id.res_confirm_password);
        resSubmitBtn = (Button) findViewById(R.id.res_submit_btn);
        resCompanySpinner = (Spinner) findViewById(R.id.res_company_spinner);
        resIdNumber = (EditText) findViewById(R.id.res_id_number);
        resPSIRANumber = (EditText) findViewById(R.id.res_psira_number);
        resCPFNumber = (EditText) findViewById(R.id.res_cpf_member);
        resSecurityCompanyEmployer = (EditText) findViewById(R.id.res_security_employer);
        resOtherRelevantInformation = (EditText) findViewById(R.id.res_relevant_info);
        nicknameTxt = (EditText) findViewById(R.id.tv_nick_name);
        resTransport = (Spinner) findViewById(R.id.res_transport);
        radioGroupPSIRACertified = (RadioGroup) findViewById(R.id.psira_certified);
        radioGroupCarryFireArm = (RadioGroup) findViewById(R.id.responder_firearm);
        radioButtonPSIRACertified = (RadioButton) findViewById(R.id.yes_psira_certified);
        radioButtonCarryFireArm = (RadioButton) findViewById(R.id.yes_responder_firearm);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The employer field is prefilled with a fixed name; validateDetails ignores this field's
        // text and always sets securityEmployer to the same fixed name.
        resSecurityCompanyEmployer.setText("One2Many");
    }

    /**
     * method to generate md5 password
     */
    public static final String md5Password(String input) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] bytes = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xff turns the signed byte into 0–255, so -1 gives "ff" rather than
                // "ffffffff"; the loop below pads 0x0a from "a" to "0a".
                String s = Integer.toHexString(0xff & aByte);
                while (s.length() < 2) s = "0" + s;
                sb.append(s);
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * process list gives list of companies
     */
    @Override
    public void processList(ArrayList<String> companies) {
        // Fills the spinner and sets isCompnayParterner when any entry contains companyName as a
        // substring. The company section is hidden in both outcomes, so once a list arrives it is
        // hidden whether or not there is a match; only the flag differs.
        companyList = companies;
        isCompnayParterner = false;
        resCompanySpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                android.R.layout.simple_list_item_1, companyList));
        Log.e(TAG, "processList: company-name from web" + companyName);
        for (String s : companyList) {
            if (s.contains(companyName)) {
                findViewById(R.id.company_layout).setVisibility(View.GONE);
                isCompnayParterner = true;
            }
        }
        if (!isCompnayParterner) {
            findViewById(R.id.company_layout).setVisibility(View.GONE);
            isCompnayParterner = false;
        }
    }

    @Override
    public void processCompaniesList(ArrayList<CompaniesModel> companiesModels) {

    }

    /**
     * method to focus on req view
     *
     * @param view
     */
    private final void focusOnView(final View view) {

        // Called right after setError, so the field takes focus and shows its error. scrollTo here
        // scrolls the view's own content by its top offset.
        view.requestFocus();
        view.scrollTo(0, view.getTop());

    }

    /**
     * method to check the entered detail valid or not
     */
    public boolean validateDetails() {

        // Copies every form value into the fields first, then checks in a fixed order and stops at
        // the first failure. The order is company name, ID present and exactly 13 characters,
        // password present and at least 5 characters, then confirmation present and equal. An ID
        // of "12345" fails at the 13-character check before the password is looked at.
        password = resPassword.getText().toString();
        confirmPass = resConfirmPass.getText().toString();
        // Without a partner match the company falls back to the fixed employer name, which is
        // non-empty. The company check below can therefore fail only after a match was recorded
        // for an empty name.
        if (!isCompnayParterner) {
            companyName = "One2Many";
        }
        idNumber = resIdNumber.getText().toString();
        securityEmployer = "One2Many";
        cpfMember = resCPFNumber.getText().toString();
        if (radioButtonPSIRACertified.isChecked()) {
            psiraCertified = "1";
        } else {
            psiraCertified = "0";
        }
        psiraNumber = resPSIRANumber.getText().toString();
        if (radioButtonCarryFireArm.isChecked()) {
            carryFirearm = "1";
        } else {
            carryFirearm = "0";
        }
        // getSelectedItem returns null when the transport spinner has no entries, and toString
        // would then throw.
        tranport = resTransport.getSelectedItem().toString();
        releventInfo = resOtherRelevantInformation.getText().toString();

        if (companyName != null && companyName.length() == 0) {
            resSecurityCompanyEmployer.setError("Security Company Employer is required");
            focusOnView(resSecurityCompanyEmployer);
            return false;
        } else if (idNumber.length() == 0) {
            resIdNumber.setError("ID number is required!");
            focusOnView(resIdNumber);
            return false;
        } else if (idNumber.length() != 13) {
            resIdNumber.setError("ID number should be of 13 characters!");
            focusOnView(resIdNumber);
            return false;
        } else if (password.length() == 0) {
            resPassword.setError("Password is required!");
            focusOnView(resPassword);

            return false;
        } else if (password.length() < 5) {
            resPassword.setError("Password should contain at least 5 characters!");
            focusOnView(resPassword);

            return false;
        } else if (confirmPass.length() == 0) {
            resConfirmPass.setError("Confirm password is required!");
            focusOnView(resConfirmPass);

            return false;
        } else if (!password.equals(confirmPass)) {
            resPassword.setError("Passwords do not match!");
            resConfirmPass.setError("Passwords do not match!");
            focusOnView(resPassword);

            return false;

        } else {
            return true;
        }
    }

    /**
     * Returns true for an empty string or for any string holding a character other than '0', and
     * false only for a non-empty string of zeros. "000" gives false, and "0001" gives true at its
     * fourth character.
     */
    public boolean validPhoneNumber(String phoneNo) {
        boolean validNumber = true;
        if (phoneNo.length() != 0) {
            validNumber = true;
            for (int i = 0; i <= phoneNo.length() - 1; i++) {
                char ch = phoneNo.charAt(i);
                if (ch != '0') {
                    return true;
                } else {
                    validNumber = false;
                }
            }
        }
        return validNumber;
    }

    private boolean validEmail(String email) {
        // The whole string must match Android's EMAIL_ADDRESS pattern; a partial match is not
        // enough.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * method to capture image.
     *
     * @param view
     */
    public void captureImage(View view) {
        // Starts the cropper with a 1:1 aspect ratio and touch guidelines, but only when no photo
        // download is running; CropImage returns its result through onActivityResult, which here
        // only calls super.
        if (!isDownloadingImage) {
            CropImage.activity(null)
                    .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                    .setAspectRatio(1, 1)
                    .start(ResponderRegistrationActivity.this);
        } else {
            Toast.makeText(this, "Please wait!Image downloading in progress.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * method to choose image from galary
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        // Items are matched by comparing label text, so the labels in items and the strings
        // compared here must change together.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    takePicture();

                } else if (items[item].equals("Choose from Gallery")) {
                    chooseImage();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void takePicture() {

    }

    private void chooseImage() {

    }

    private void reinitializeImageChooser() {

    }

    /**
     * Decodes the file downsampled and rotated upright from its EXIF tag, returning null when the
     * file is missing or unreadable. The first pass reads bounds only. scale then doubles while
     * both halved dimensions stay at least 300: a 2400x1800 image gives 2, then 4, and stops
     * because 1800/8 = 225. The loop breaks once scale passes 8, so the largest sample size is 16.
     */
    private Bitmap decodeMyFile(final File f) {
        BitmapFactory.Options o, o2;
        try {
            int REQUIRED_SIZE = 300;
            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            final Matrix m = new Matrix();

            int scale = 1;
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE
                    && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
                if (scale > 8) {
                    break;
                }
            }
            o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            int orientation = ExifInterface.ORIENTATION_NORMAL;

            ExifInterface exif = new ExifInterface(f.toString());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);


            // Each case decodes the file again with the sample size and applies the EXIF angle
            // through createBitmap. Flipped or transposed orientations fall to default and come
            // back unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    m.postRotate(90);
                    Bitmap scaledBitmap = BitmapFactory.decodeStream(
                            new FileInputStream(f), null, o2);

                    Bitmap bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                            scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                            m, true);
                    return bitmap;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    m.postRotate(180);
                    Bitmap scaledBitmap1 = BitmapFactory.decodeStream(
                            new FileInputStream(f), null, o2);

                    Bitmap bitmap1 = Bitmap.createBitmap(scaledBitmap1, 0, 0,
                            scaledBitmap1.getWidth(), scaledBitmap1.getHeight(),
                            m, true);
                    return bitmap1;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    m.postRotate(270);
                    Bitmap scaledBitmap2 = BitmapFactory.decodeStream(
                            new FileInputStream(f), null, o2);

                    Bitmap bitmap2 = Bitmap.createBitmap(scaledBitmap2, 0, 0,
                            scaledBitmap2.getWidth(), scaledBitmap2.getHeight(),
                            m, true);
                    return bitmap2;
                default:
                    m.postRotate(0);
                    Bitmap scaledBitmap3 = BitmapFactory.decodeStream(
                            new FileInputStream(f), null, o2);

                    Bitmap bitmap3 = Bitmap.createBitmap(scaledBitmap3, 0, 0,
                            scaledBitmap3.getWidth(), scaledBitmap3.getHeight(),
                            m, true);
                    return bitmap3;
            }


        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @SuppressLint("HardwareIds")
    private String getIMEI() {
        String IMEI = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return IMEI;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (TelephonyMgr.getDeviceId() != null) {
                    IMEI = TelephonyMgr.getDeviceId();
                } else {
                    IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }

            }
        }
        imei = IMEI;
        return IMEI;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds a path in the app's internal files directory without creating the file itself. A null
     * name becomes a file literally called "null" through string concatenation.
     */
    public File getOutputFile(String filename) {
        File mediaStorageDir = getFilesDir();
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("BulHorns", "failed to create directory");
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator
                + filename);
    }

    /*Downloading image from server*/
    public class DownloadImageTask extends AsyncTask<Context, Integer, Boolean> {
        private String fileName;
        private File tempFile;
        private String url;
        private Bitmap mIcon11;
        ProgressDialog dialog;

        public DownloadImageTask(String url) {
            SplashScreen.preferences.edit().putString("imageResponder", url).apply();
            this.url = url;

            dialog = new ProgressDialog(ResponderRegistrationActivity.this);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
            Log.e("---Dowloaded file------", url + ":" + url.lastIndexOf('/'));
            try {
                // The name is the text after the last '/', so ".../photos/a.jpg" gives "a.jpg"; a
                // URL without '/' keeps the whole string, since lastIndexOf returns -1.
                fileName = url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                Log.e("---Exception------", e.toString());
                e.printStackTrace();
            }
            // setValuesToForm already set the flag; setting it here on the main thread keeps it up
            // before the background work starts.
            isDownloadingImage = true;
            tempFile = getOutputFile(fileName);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Context... ctx) {
            dialog.dismiss();
            mIcon11 = null;
            Log.e("creating file", fileName);
            // Any failure here is caught: a bad URL, a write error, or an undecodable image, where
            // decodeStream returns null and compress throws. mImageCaptureUri is set only after
            // the file is fully written.
            try {
                InputStream in = new URL(url).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
                FileOutputStream fos = new FileOutputStream(tempFile);
                mIcon11.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Uri.parse of a plain file path gives a URI with no scheme, only the path.
                mImageCaptureUri = Uri.parse(tempFile.getPath());
                Log.e("Image Downloaded", fileName);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            // Runs on the main thread after doInBackground, which lets submit and captureImage
            // proceed again.
            isDownloadingImage = false;
            super.onPostExecute(res);
        }
    }
}
