package net.talrolor.panic.button.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Launcher. Sets the shared preferences and opens the first screen: the responder's home when a
 * responder is logged in, the panic button once the user has registered, else registration.
 */
public class SplashScreen extends Activity {

    public static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Class<?> next;
        if (preferences.getBoolean("isResponderLoggedIn", false)) {
            next = ResponderHome.class;
        } else if (preferences.getBoolean("valid_user", false)) {
            next = PressButton.class;
        } else {
            next = Registration.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
