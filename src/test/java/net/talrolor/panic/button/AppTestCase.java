/*
 * Gives the app's Robolectric tests a shared base. One alert server is created on the first test
 * and kept in a static field, and each @Before run empties its stores and resets the app's static
 * state, permissions, device id and GPS fix. Subclasses call registerUser before launch or open,
 * so that both the server and the device preferences know the user, and then drive the screens.
 * They use waitFor or idleFor to let background work and timers run. Results are read back through
 * latestDialog, lastSms and prefs.
 */
package net.talrolor.panic.button;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import alertserver.AlertServer;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.SplashScreen;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the alert-server replacement of stubs/, started once on
 * 127.0.0.1 before the app's Constants are first read, with the phone's permissions granted as at
 * install, a device id, and a GPS fix in Cape Town.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneSmsManager.class)
public abstract class AppTestCase {

    /**
     * The fix setUpApp simulates; tests expect these coordinates back, for instance in the maps
     * link that the panic SMS resolves to.
     */
    protected static final double LAT = -33.9249, LNG = 18.4241;
    /**
     * Written as the secure ANDROID_ID and used as the key for the server's users map and blocked
     * set, so the app and the server refer to the same device.
     */
    protected static final String DEVICE_ID = "a1b2c3d4e5f60718";
    /**
     * Static because JUnit builds a new instance for every test; an instance field would start a
     * new server, on a new port, each time.
     */
    protected static AlertServer server;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        // Port 0 lets the OS pick a free port. The URL properties are set just on this first pass,
        // because the same server and port are then kept for later tests.
        if (server == null) {
            server = new AlertServer(0);
            System.setProperty("panic.server.url", server.apiUrl());
            System.setProperty("panic.google.url", server.googleUrl());
        }
        // The stores are cleared instead of the server being recreated, so each test starts with
        // no users, blocks, events, crimes or responders while the address stays the same.
        server.users.clear();
        server.blocked.clear();
        server.events.clear();
        server.crimes.clear();
        server.responders.clear();
        app = RuntimeEnvironment.getApplication();
        // Android starts the manifest's content providers with the app; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "net.talrolor.panic.button.firebaseinitprovider");
        // Robolectric reports a permission left out of this list as denied, so everything the app
        // asks for is granted here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // Set before any screen starts, so the id the app reports matches the key under which
        // registerUser stores the user.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        setLocation(LAT, LNG);
        // Static fields outlive a single test, so the private singleton field is cleared by
        // reflection to drop whatever an earlier test left in it.
        Field volley = MyVolley.class.getDeclaredField("instance");
        volley.setAccessible(true);
        volley.set(null, null);
        // Reset for the same reason: a security id, a dialog flag or cached preferences left by
        // one test would otherwise carry into the next.
        Constants.APP_SECURITY_ID = "";
        PressButton.showTimerDialogBool = false;
        PressButton.isShakeDialogRunning = false;
        SplashScreen.preferences = null;
        // Clears the record of the last multipart SMS, so lastSms returns null until this test's
        // app sends one.
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /**
     * Turns the GPS provider on in the shadow LocationManager and then simulates a fix stamped
     * with the current time, as a real fix would be.
     */
    protected void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper, as the app's threads and the server answer, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 15 seconds. Each pass idles the main looper so callbacks posted from
        // worker threads run, then sleeps 20 ms to give those threads and the server time. After
        // the deadline the assertion fails with the given description.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the launcher and the screen it opens, as Android would. */
    protected ActivityController<? extends Activity> launch() {
        // setup runs create, start and resume. The splash screen's next started intent names the
        // screen it chose, which is loaded by class name and started with that same intent so its
        // extras arrive.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher, which must open the expected screen. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> launch(Class<T> expected) {
        // If the launcher chose another screen, the test fails naming the activity it got;
        // otherwise the cast matches the checked type.
        ActivityController<? extends Activity> screen = launch();
        assertTrue("launcher opened " + screen.get(), expected.isInstance(screen.get()));
        return (ActivityController<T>) screen;
    }

    /** Starts a screen with the intent another screen started it with. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A user who registered earlier: known to the server, with the preferences registration left. */
    protected void registerUser() {
        // Tests call this before launch(PressButton.class). It stores the user record under
        // DEVICE_ID on the server, writes the default preferences the app reads for a registered
        // user, and sets English in the selectedLanguage file.
        JsonObject user = new JsonObject();
        String[][] fields = {{"user_id", "1"}, {"user_fname", "Thandi"}, {"user_lname", "Mokoena"}, {"member_name", "TM1"},
                {"user_email", "thandi@example.com"}, {"user_mobile_no", "0820000001"}, {"first_contact", "0820000002"},
                {"second_contact", ""}, {"third_contact", ""}, {"fourth_contact", ""}, {"fifth_contact", ""},
                {"country_name", "South Africa"}, {"radius", "5"}, {"home_latitude", "-33.92"}, {"home_longitude", "18.42"},
                {"security_company_name", "Guardline"}, {"notify_responder", "0"}};
        for (String[] field : fields) {
            user.addProperty(field[0], field[1]);
        }
        server.users.put(DEVICE_ID, user);
        prefs().edit().putBoolean("valid_user", true).putBoolean("check_load", true).putString("company_name", "Guardline")
                .putString("company_number", "0210000001").putString("countryName", "South Africa").putString("contact1", "0820000002").putString("fname", "Thandi")
                .putString("lname", "Mokoena").putBoolean("updateSettingDialog", true).apply();
        // Mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("selectedLanguage", 0).edit().putString("language", "en").apply();
    }

    /** Lets the main looper's clock run on, as time passes on the phone. */
    protected static void idleFor(long seconds) {
        // Advances the looper's fake clock and runs the tasks that fall due in that span, without
        // waiting in real time; work done on other threads still needs waitFor afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /**
     * Robolectric's most recently created dialog, which may already be dismissed; null before any
     * dialog exists.
     */
    protected static android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, a platform or a support library one. */
    protected static void pressDialogButton(int which) {
        android.app.Dialog dialog = latestDialog();
        // The platform and support AlertDialog classes share no type that has getButton, so each
        // is cast on its own; any other dialog type fails the second cast. The looper is idled
        // afterwards so the click's posted work runs before the caller checks results.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastSms() {
        org.robolectric.shadows.ShadowSmsManager.TextMultipartParams sms =
                shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // Formats the last multipart send as the destination, a colon and a space, then the joined
        // parts; returns null when nothing has been sent since setUpApp.
        return sms == null ? null : sms.getDestinationAddress() + ": " + String.join("", sms.getParts());
    }

    /** A server address on this machine where nothing listens, as when the network is down. */
    protected static String unreachableUrl() {
        // Binds a free port, reads it and closes the socket when the try ends, so the returned URL
        // names a port where connections are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/api/";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
