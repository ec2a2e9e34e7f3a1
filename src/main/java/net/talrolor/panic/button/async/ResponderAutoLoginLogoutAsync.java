package net.talrolor.panic.button.async;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import net.talrolor.panic.button.utility.Constants;

/**
 * The responder's duty switch: a ResponderLogoutAsync that tells RESPONDER_AUTO_LOGIN_LOGOUT_URL
 * whether the responder of this device is on duty ("1") or off duty ("0"), with the progress bar
 * shown meanwhile. Going off duty logs the responder out to PressButton.
 */
public class ResponderAutoLoginLogoutAsync extends ResponderLogoutAsync {

    private final ProgressBar progress;

    public ResponderAutoLoginLogoutAsync(Context context, String companyName, String imei, String isAvailable,
                                         ProgressBar progress) {
        super(context, Constants.RESPONDER_AUTO_LOGIN_LOGOUT_URL, companyName, null, null, null, null, null, null,
                null, null, null, imei, isAvailable, null, null, null, null);
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        progress.setVisibility(View.GONE);
        super.onPostExecute(aVoid);
    }
}
