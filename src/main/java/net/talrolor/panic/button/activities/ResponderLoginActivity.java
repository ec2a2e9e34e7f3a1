/*
 * Logs a responder in against the alert server. login, a view click handler, validates the two
 * fields, shows the progress bar and posts one encrypted token with the credentials and device
 * details on the shared Volley queue; both listeners hide the bar again. A Status of 200 leads to
 * loggedIn, which saves the session and profile in the default shared preferences, publishes them
 * through SplashScreen.preferences and replaces this screen with ResponderHome.
 */
package net.talrolor.panic.button.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Responder login with contact number and password. On success the responder is marked logged
 * in and ResponderHome opens; the link below the form opens the responder registration.
 */
public class ResponderLoginActivity extends AppCompatActivity {

    private EditText contactET, passwordET;
    private ProgressBar progressBar;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_login);
        // Default shared preferences supply the company name and device token sent at login and
        // receive the session written by loggedIn.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        contactET = (EditText) findViewById(R.id.login_contact);
        passwordET = (EditText) findViewById(R.id.login_password);
        progressBar = (ProgressBar) findViewById(R.id.login_progress);
    }

    /**
     * Takes a View so it fits the onClick handler signature.
     */
    public void login(View view) {
        // The contact is trimmed, but the password is kept exactly as typed, spaces included,
        // because it is hashed as is.
        final String contact = contactET.getText().toString().trim();
        final String password = passwordET.getText().toString();
        // The contact is checked first, so with both fields empty only the contact field shows an
        // error, and nothing is sent.
        if (contact.length() == 0) {
            contactET.setError("Contact number required!");
            return;
        }
        if (password.length() == 0) {
            passwordET.setError("Password is required!");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.RESPONDER_LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject data = new JSONObject(new AESBase64Wrapper().decodeAndDecrypt(response)).getJSONObject("data");
                            // Status 200 means success; any other status shows the server's
                            // Message. A reply that fails to decrypt or lacks these keys shows the
                            // generic error instead.
                            if (data.getInt("Status") == 200) {
                                loggedIn(data.getJSONObject("response"));
                            } else {
                                Toast.makeText(ResponderLoginActivity.this, data.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(ResponderLoginActivity.this, R.string.something_wrong_txt, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ResponderLoginActivity.this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    json.put("contact_no", contact);
                    // The password is sent as the digest from
                    // ResponderRegistrationActivity.md5Password, never as the typed text.
                    json.put("password", ResponderRegistrationActivity.md5Password(password));
                    // The identifier sent under imei is the device's Android ID from
                    // Settings.Secure.
                    json.put("imei", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    json.put("security_company", preferences.getString("company_name", ""));
                    // An unset company name or device token is sent as an empty string.
                    json.put("device_token", preferences.getString("regId", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The single form field token carries the encrypted JSON, as in the other requests
                // of this app.
                params.put("token", new AESBase64Wrapper().encryptAndEncode(json.toString()));
                return params;
            }
        };
        MyVolley.getInstance(this).addToRequestQueue(request);
    }

    private void loggedIn(JSONObject responder) {
        // Points the static SplashScreen.preferences at this instance before writing, for code
        // that reads the static field.
        SplashScreen.preferences = preferences;
        // isResponderLoggedIn is the flag SplashScreen checks to open ResponderHome on later
        // launches.
        preferences.edit()
                .putBoolean("isResponderLoggedIn", true)
                .putBoolean("didResponderLoggedInNow", true)
                .putString("lastLoginTime", new SimpleDateFormat("hh:mm a dd-MM-yyyy").format(new Date()))
                .putString("image", responder.optString("image"))
                .putString("fname", responder.optString("first_name"))
                .putString("lname", responder.optString("last_name"))
                .apply();
        startActivity(new Intent(this, ResponderHome.class));
        // Finishing removes the login screen, so Back from ResponderHome does not return to it.
        finish();
    }

    public void openResponderRegistration(View view) {
        startActivity(new Intent(this, ResponderRegistrationActivity.class));
    }
}
