/*
 * Robolectric tests of the responder flow: a registered user opens the responder login from the
 * main screen's settings popup menu, registers as a responder, logs in, goes on duty while sending
 * locations, and logs out. openLogin gives the messaging service a token that the registration
 * later sends as device_token. It then registers a user, launches PressButton, dismisses its first
 * dialog and picks the menu item. registerResponder drives the form through a too-short ID, a
 * submit to an unreachable URL and a successful submit. Checks read the fake server's responders
 * map, keyed by the user's mobile number, and the shared preferences.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.talrolor.panic.button.AppTestCase;
import net.talrolor.panic.button.MyFirebaseMessagingService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.utility.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ResponderTest extends AppTestCase {

    private PressButton main;

    /** A registered user opens "Register/Login As Responder" from the main menu. */
    private ResponderLoginActivity openLogin() {
        // The token given here reaches the server later as the responder's device_token.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        registerUser();
        main = launch(PressButton.class).get();
        latestDialog().findViewById(R.id.tv_cancel).performClick();
        main.findViewById(R.id.settingsBtn).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup menu's listener with the item directly, as a tap on that entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.register_login_responder));
        return open(ResponderLoginActivity.class, shadowOf(main).getNextStartedActivity()).get();
    }

    private void fill(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void registerResponder(ResponderLoginActivity login) {
        // The screen's click handlers are called with a null view, which they do not use here.
        login.openResponderRegistration(null);
        ResponderRegistrationActivity registration = open(ResponderRegistrationActivity.class,
                shadowOf(login).getNextStartedActivity()).get();
        // The form copies the user's details, loaded asynchronously, into its firstName field.
        waitFor("user details", () -> "Thandi".equals(registration.firstName));
        // A 12-digit ID number is rejected with an error on the field and nothing reaches the
        // server.
        fill(registration, R.id.res_id_number, "860101501508");
        fill(registration, R.id.res_password, "secret1");
        fill(registration, R.id.res_confirm_password, "secret1");
        registration.findViewById(R.id.res_submit_btn).performClick();
        assertEquals("ID number should be of 13 characters!", ((EditText) registration.findViewById(R.id.res_id_number)).getError().toString());
        assertTrue(server.responders.isEmpty());

        fill(registration, R.id.res_id_number, "8601015015088");
        // With the server out of reach the form stays open, its progress bar hidden again.
        waitFor("companies", () -> ((android.widget.Spinner) registration.findViewById(R.id.res_company_spinner)).getAdapter() != null);
        // The static URL is saved and restored in finally, so other tests still reach the real
        // fake server even if this part fails.
        String url = Constants.RESPONDER_REGISTRATION_URL;
        try {
            Constants.RESPONDER_REGISTRATION_URL = unreachableUrl();
            registration.findViewById(R.id.res_submit_btn).performClick();
            // A failed request hides the progress bar again and leaves the form open.
            waitFor("no reply", () -> registration.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        } finally {
            Constants.RESPONDER_REGISTRATION_URL = url;
        }
        assertFalse(registration.isFinishing());
        // The second submit uses the restored URL and succeeds.
        registration.findViewById(R.id.res_submit_btn).performClick();
        waitFor("registered", () -> latestDialog() instanceof android.support.v7.app.AlertDialog && latestDialog().isShowing());
        assertEquals("Registration successful. You can now log in.",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // The neutral button of the success dialog closes the registration screen.
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(registration.isFinishing());
    }

    @Test
    public void responderRegistersWithTheUsersDetailsAndPhoto() {
        // Puts an empty server record for this device in place before openLogin runs.
        server.users.put(DEVICE_ID, new JsonObject());
        ResponderLoginActivity login = openLogin();
        // The user's photo URL is built from the API URL of the fake server.
        server.users.get(DEVICE_ID).addProperty("user_photo", server.apiUrl() + "../files/none.png");
        registerResponder(login);
        JsonObject responder = server.responders.get("0820000001");
        assertEquals("Mokoena", responder.get("last_name").getAsString());
        assertEquals("fcm-token-1", responder.get("device_token").getAsString());
        // The password is stored as its md5Password hash, not as the text typed.
        assertEquals(ResponderRegistrationActivity.md5Password("secret1"), responder.get("password").getAsString());
    }

    @Test
    public void responderLogsInGoesOnDutyAndLogsOut() {
        ResponderLoginActivity login = openLogin();
        registerResponder(login);
        fill(login, R.id.login_contact, "0820000001");
        fill(login, R.id.login_password, "wrong");
        // A wrong password shows a toast and leaves isResponderLoggedIn false.
        login.login(null);
        waitFor("refusal", () -> "Invalid contact number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("isResponderLoggedIn", false));

        fill(login, R.id.login_password, "secret1");
        login.login(null);
        // A successful login finishes the login screen and sets isResponderLoggedIn.
        waitFor("home", login::isFinishing);
        assertTrue(prefs().getBoolean("isResponderLoggedIn", false));
        ActivityController<ResponderHome> home = open(ResponderHome.class, shadowOf(login).getNextStartedActivity());
        assertEquals("Welcome Thandi Mokoena", ((TextView) home.get().findViewById(R.id.user_name)).getText().toString());
        JsonObject responder = server.responders.get("0820000001");
        // The home screen sends the location and is_available "1" asynchronously, so the server
        // copy is polled.
        waitFor("on duty", () -> responder.has("lat") && "1".equals(responder.get("is_available").getAsString()));
        assertEquals(String.valueOf(LAT), responder.get("lat").getAsString());
        // After a new location and 60 units of idle time, the lat on the server follows it.
        setLocation(-33.93, 18.43);
        idleFor(60);
        waitFor("location update", () -> "-33.93".equals(responder.get("lat").getAsString()));

        // Logging out sends is_available "0", clears the preference and starts PressButton with
        // the FROM_RESPONDER extra.
        home.get().findViewById(R.id.res_home_logout_btn).performClick();
        waitFor("off duty", () -> "0".equals(responder.get("is_available").getAsString()));
        waitFor("logged out", () -> home.get().isFinishing());
        assertFalse(prefs().getBoolean("isResponderLoggedIn", true));
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PressButton.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FROM_RESPONDER", false));

        // With location off the responder still goes on duty, and the screen stays open.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Logging in again with GPS off still opens the home screen.
        login.login(null);
        waitFor("home again", () -> shadowOf(login).peekNextStartedActivity() != null);
        ResponderHome offline = open(ResponderHome.class, shadowOf(login).getNextStartedActivity()).get();
        // Without location the home screen shows this toast, still reports the responder available
        // and stays open.
        assertEquals("Please check location setting.Location Not Available!", ShadowToast.getTextOfLatestToast());
        waitFor("on duty without location", () -> "1".equals(responder.get("is_available").getAsString()));
        assertFalse(offline.isFinishing());
    }
}
