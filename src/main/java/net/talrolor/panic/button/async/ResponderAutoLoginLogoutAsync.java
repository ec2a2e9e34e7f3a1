package net.talrolor.panic.button.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.SplashScreen;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server whether the responder is on duty ("1") or off duty ("0"). When going off duty
 * is accepted, the responder is logged out and PressButton opens with FROM_RESPONDER=true.
 */
public class ResponderAutoLoginLogoutAsync extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String companyName, imei, isAvailable;
    private final ProgressBar progress;
    private int status;
    private String message;

    public ResponderAutoLoginLogoutAsync(Context context, String companyName, String imei, String isAvailable,
                                         ProgressBar progress) {
        this.context = context;
        this.companyName = companyName;
        this.imei = imei;
        this.isAvailable = isAvailable;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        HashMap<String, String> pair = new HashMap<>();
        pair.put("security_company_name", companyName);
        pair.put("imei", imei);
        pair.put("is_available", isAvailable);
        try {
            JSONObject reply = new JSONObject(new RestApi().getResponseNew(Constants.RESPONDER_AUTO_LOGIN_LOGOUT_URL, pair));
            status = reply.getInt("Status");
            message = reply.getString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        progress.setVisibility(View.GONE);
        if (status != 200) {
            Toast.makeText(context, message != null ? message : "Please try again", Toast.LENGTH_LONG).show();
        } else if (isAvailable.equals("0")) {
            SplashScreen.preferences.edit().putBoolean("isResponderLoggedIn", false).commit();
            ((Activity) context).finish();
            Intent intent = new Intent(context, PressButton.class);
            intent.putExtra("FROM_RESPONDER", true);
            context.startActivity(intent);
        }
    }
}
