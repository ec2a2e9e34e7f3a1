/*
 * Exercises the PressButton screen end to end against the local alert server. It covers raising
 * and cancelling a panic, failed server calls, blocked and deleted users, the auto-alert and shake
 * countdowns, follow-me tracking, recordings, crime alerts, police lookups, sharing, menus, intent
 * actions and the SMS and alarm receivers. Most tests start with openMainScreen, which registers
 * the user, launches through SplashScreen and cancels the countdown so it cannot raise a panic by
 * itself. Results are read from the server's event list, the last SMS, the newest dialog or toast
 * and the next started activity, with waitFor bridging the app's background threads. Tests that
 * swap a Constants URL put it back in a finally block.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.talrolor.panic.button.OnAlarmReceiver;
import net.talrolor.panic.button.ShakeService;
import net.talrolor.panic.button.SmsDeliveredReceiver;
import net.talrolor.panic.button.SmsSentReceiver;
import net.talrolor.panic.button.utility.Constants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import net.talrolor.panic.button.AppTestCase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class PressButtonTest extends AppTestCase {

    /**
     * The PressButton under test. Some tests reassign it when they open a second instance, so
     * helpers then act on the newer one.
     */
    private PressButton screen;

    /** Opens the main screen as a registered user and cancels the auto-alert countdown it starts. */
    private void openMainScreen() {
        registerUser();
        screen = launch(PressButton.class).get();
        // The countdown dialog appears asynchronously after launch, and its cancel view shows it
        // is up. Cancelling stops the timer, so later idleFor calls cannot set off a panic on
        // their own.
        waitFor("countdown", () -> latestDialog() != null && latestDialog().findViewById(R.id.tv_cancel) != null);
        latestDialog().findViewById(R.id.tv_cancel).performClick();
    }

    private int background() {
        // The layout background is a plain colour drawable: red while a panic is active, black
        // otherwise.
        return ((ColorDrawable) screen.findViewById(R.id.home_layout).getBackground()).getColor();
    }

    private void waitForMessage(String message) {
        // Besides the message text, the newest dialog has to be showing, so a dismissed dialog
        // with the same message does not end the wait.
        waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && latestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void panicIsRaisedThenCancelled() throws Exception {
        openMainScreen();
        // The panic image toggles: pressed while idle it asks for confirmation, and pressed while
        // a panic is active it asks whether to stop.
        screen.findViewById(R.id.deactive_panic_img).performClick();
        waitForMessage("Do you really want to send alert?");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Confirming shows a bottom sheet, turns the background red and posts an event with
        // isPanic 1.
        assertTrue(latestDialog() instanceof BottomSheetDialog);
        assertEquals(screen.getResources().getColor(R.color.red), background());
        waitFor("activation", () -> server.events.size() == 1);
        assertEquals("1", server.events.get(0).get("isPanic").getAsString());
        waitFor("panic SMS", () -> lastSms() != null);
        // The panic SMS goes to the first contact stored by registerUser and starts with the
        // security message; its last word is a short link.
        assertTrue(lastSms(), lastSms().startsWith("0820000002: " + screen.getString(R.string.security_message_part1)));
        // Redirects are not followed, so the Location header can be compared with the maps place
        // URL built from LAT and LNG.
        HttpURLConnection link = (HttpURLConnection) new URL(lastSms().substring(lastSms().lastIndexOf(' ') + 1)).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals("https://www.google.com/maps/place/" + LAT + "," + LNG, link.getHeaderField("Location"));
        // After fifteen seconds of looper time the active panic posts a second event, so
        // activation repeats while the panic lasts.
        idleFor(15);
        waitFor("second activation", () -> server.events.size() == 2);

        screen.findViewById(R.id.deactive_panic_img).performClick();
        waitForMessage(screen.getString(R.string.panic_alert_stop));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Stopping posts a deactivation event and a cancel SMS ending with the alert_cancel text,
        // and the background goes back to black.
        waitFor("deactivation", () -> server.events.get(server.events.size() - 1).get("kind").getAsString().equals("deactivation"));
        waitFor("cancel SMS", () -> lastSms().endsWith(screen.getString(R.string.alert_cancel)));
        assertEquals(screen.getResources().getColor(R.color.black), background());
    }

    @Test
    public void failedServerCallsNeitherBlockTheScreenNorStopThePanicSms() {
        openMainScreen();
        // Both URLs are saved before being swapped and restored in finally, because Constants
        // fields are static and the other tests need the real server.
        String details = Constants.GET_USER_DETAILS_URL, link = Constants.PPP_URL;
        try {
            Constants.GET_USER_DETAILS_URL = unreachableUrl();
            // Even when the user-details lookup fails, the please-wait dialog has to close rather
            // than leave the screen stuck.
            screen.findViewById(R.id.deactive_panic_img).performClick();
            android.app.Dialog pleaseWait = latestDialog();
            waitFor("wait dialog closed", () -> !pleaseWait.isShowing());
            Constants.GET_USER_DETAILS_URL = details;
            // A link reply that cannot be decrypted, or none at all, still texts the fallback link.
            for (String failing : new String[]{server.googleUrl() + "geocode/json", unreachableUrl()}) {
                Constants.PPP_URL = failing;
                screen.findViewById(R.id.deactive_panic_img).performClick();
                waitForMessage("Do you really want to send alert?");
                pressDialogButton(DialogInterface.BUTTON_POSITIVE);
                waitFor("fallback SMS", () -> lastSms() != null && lastSms().endsWith("/maps/place/0.0000,0.0000"));
                screen.findViewById(R.id.deactive_panic_img).performClick();
                waitForMessage(screen.getString(R.string.panic_alert_stop));
                pressDialogButton(DialogInterface.BUTTON_POSITIVE);
                waitFor("cancel SMS", () -> lastSms().endsWith(screen.getString(R.string.alert_cancel)));
            }
        } finally {
            Constants.GET_USER_DETAILS_URL = details;
            Constants.PPP_URL = link;
        }
    }

    @Test
    public void blockedAndUnknownUsersGetTheirDialogs() {
        openMainScreen();
        // With DEVICE_ID in the blocked set, the next panic attempt shows the blocked message
        // instead of raising anything.
        server.blocked.add(DEVICE_ID);
        screen.findViewById(R.id.deactive_panic_img).performClick();
        waitForMessage(screen.getString(R.string.user_blocked_msg));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        server.blocked.clear();
        // Once the server no longer knows the user, the deleted-user message appears. Confirming
        // it starts Registration and finishes this screen, and neither case posts an event.
        server.users.clear();
        screen.findViewById(R.id.deactive_panic_img).performClick();
        waitForMessage(screen.getString(R.string.user_deleted_msg));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Registration.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(server.events.isEmpty());
    }

    @Test
    public void countdownRaisesThePanicUnlessCancelled() {
        openMainScreen();
        // openMainScreen has already cancelled the countdown, so 11 seconds pass without any
        // event.
        idleFor(11);
        assertTrue(server.events.isEmpty());

        // A second instance starts its own countdown, and left alone for 10 seconds it raises the
        // panic.
        screen = open(PressButton.class, new Intent(app, PressButton.class)).get();
        waitFor("countdown", () -> latestDialog() != null && latestDialog().findViewById(R.id.tv_timer) != null);
        idleFor(10);
        waitFor("activation", () -> server.events.size() == 1);
        assertEquals(screen.getResources().getColor(R.color.red), background());
    }

    @Test
    public void followMeSendsLocationsUntilStopped() {
        openMainScreen();
        // Confirming follow-me starts tracking. After 15 seconds a point arrives with isPanic 0,
        // which sets it apart from a panic, and the icon changes to follow_active once the app
        // updates it.
        screen.findViewById(R.id.iv_follow_me).performClick();
        waitForMessage("Your location is now being recorded.");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        idleFor(15);
        waitFor("tracking point", () -> server.events.size() == 1);
        assertEquals("0", server.events.get(0).get("isPanic").getAsString());
        waitFor("active icon", () -> shadowOf(((android.widget.ImageView) screen.findViewById(R.id.iv_follow_me)).getDrawable())
                .getCreatedFromResId() == R.drawable.follow_active);

        // Pressing again stops tracking and posts a second event whose alert_type is follow me.
        // The next 30 seconds add nothing, so the periodic sends have ended.
        screen.findViewById(R.id.iv_follow_me).performClick();
        waitFor("stop", () -> server.events.size() == 2);
        assertEquals("follow me", server.events.get(1).get("alert_type").getAsString());
        idleFor(30);
        assertEquals(2, server.events.size());
    }

    private void menu(int item) {
        // Opens the settings popup and calls its click listener directly with the item found by
        // id, as a tap on that item would.
        screen.findViewById(R.id.settingsBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns from the queue, so successive calls
        // move through the started activities and give null when none is left.
        return shadowOf(screen).getNextStartedActivity();
    }

    private String nextStartedScreen() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void recordingsAreMadeAndPlayed() throws Exception {
        openMainScreen();
        ImageView record = screen.findViewById(R.id.audioRecordingBtn);
        // The first press starts recording and creates the One2Many folder on external storage,
        // and the second press stops it; the button's drawable shows each state.
        record.performClick();
        assertEquals(R.drawable.record_active, shadowOf(record.getDrawable()).getCreatedFromResId());
        File folder = new File(Environment.getExternalStorageDirectory(), "One2Many");
        assertTrue(folder.isDirectory());
        record.performClick();
        assertEquals(R.drawable.record_inactive, shadowOf(record.getDrawable()).getCreatedFromResId());

        // With the folder empty, the play item toasts that no file exists. A file is then written
        // by hand, and media info is registered for its path so ShadowMediaPlayer can prepare it
        // with a 1000 ms duration and no delay.
        menu(R.id.play_audio);
        assertEquals("No audio file available !", ShadowToast.getTextOfLatestToast());
        File recording = new File(folder, "20261217093000audio.3gpp");
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        menu(R.id.play_audio);
        Intent intent = nextStarted();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The audio screen lists the file by name, and clicking the first row toasts that it is
        // playing.
        AudioActivity audio = open(AudioActivity.class, intent).get();
        ListView list = (ListView) shadowOf(audio).getContentView();
        assertEquals(recording.getName(), list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        assertEquals("Playing " + recording.getName(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertsAreAddedAndViewed() {
        openMainScreen();
        screen.findViewById(R.id.addAlertsBtn).performClick();
        // The report screen starts asynchronously. peek leaves the intent queued for
        // nextStartedScreen to take.
        waitFor("report screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ReportActivity.class.getName(), nextStartedScreen());

        // A crime record on the server; the map is expected to show it as one marker titled with
        // its type.
        JsonObject crime = new JsonObject();
        String[][] fields = {{"type", "Robbery"}, {"description", "Bag snatched"}, {"lat", "-33.92"}, {"lng", "18.42"},
                {"date", "17-12-2026"}, {"time", "09:30:00"}, {"security_company_name", "Guardline"}};
        for (String[] field : fields) {
            crime.addProperty(field[0], field[1]);
        }
        server.crimes.add(crime);
        screen.findViewById(R.id.viewAlertBtn).performClick();
        MapActivity map = open(MapActivity.class, nextStarted()).get();
        waitFor("crime marker", () -> map.markers.size() == 1);
        assertEquals("Robbery", map.markers.get(0).getTitle());
    }

    @Test
    public void policeStationsNearbyAreListedAndDialled() {
        openMainScreen();
        screen.findViewById(R.id.local_police_img_btn).performClick();
        // The station list comes from a place search through the server. The test waits for the
        // dialog by its title, then expects four stations with the central one first.
        waitFor("stations", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Select police station to call".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog stations = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] names = shadowOf(stations).getItems();
        assertEquals(4, names.length);
        assertEquals("Central Police Station", names[0]);

        // The index is found by name, so the order of the list does not matter. The harbour post's
        // details carry no phone number, so picking it toasts that none is available.
        shadowOf(stations).clickOnItem(java.util.Arrays.asList(names).indexOf("Harbour Police Post"));
        waitFor("no number", () -> "Sorry! No Phonenumber is available".equals(ShadowToast.getTextOfLatestToast()));
        // Lookups that fail on the network are told to the user.
        String google = Constants.GOOGLE_API_URL;
        try {
            // With the Google API URL unreachable, both a station's details lookup and a new
            // search toast the generic error. The toast record is reset between them so the second
            // wait cannot pass on the first toast.
            Constants.GOOGLE_API_URL = unreachableUrl();
            shadowOf(stations).clickOnItem(0);
            waitFor("failed details", () -> screen.getString(R.string.something_wrong_txt).equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            screen.findViewById(R.id.local_police_img_btn).performClick();
            waitFor("failed search", () -> screen.getString(R.string.something_wrong_txt).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constants.GOOGLE_API_URL = google;
        }
        // With the URL restored, picking the first station opens the dialer, through ACTION_DIAL
        // rather than a direct call, with that station's number.
        shadowOf(stations).clickOnItem(0);
        waitFor("dial", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021 000 1001", dial.getData().toString());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_other_useful_number).getVisibility());
        screen.findViewById(R.id.medical_img_btn).performClick();
        assertEquals("tel:10177", nextStarted().getData().toString());
        screen.findViewById(R.id.fire_img_btn).performClick();
        assertEquals("tel:10177", nextStarted().getData().toString());
    }

    @Test
    public void appIsSharedAndRated() {
        openMainScreen();
        // The three share buttons start intents whose EXTRA_TEXT is the matching string resource;
        // the first is addressed to a messaging app by its package name.
        screen.findViewById(R.id.whatsappMsgBtn).performClick();
        Intent whatsApp = nextStarted();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(screen.getString(R.string.whats_app_text_share), whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.forSecurityMsgBtn).performClick();
        assertEquals(screen.getString(R.string.email_text_text_share), nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.shareAppBtn).performClick();
        assertEquals(screen.getString(R.string.share_app_text), nextStarted().getStringExtra(Intent.EXTRA_TEXT));

        // Rating asks first, and the positive button opens the store page for the app's own
        // package.
        screen.findViewById(R.id.rateAppBtn).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=net.talrolor.panic.button", nextStarted().getData().toString());
    }

    @Test
    public void menuAndCartOpenTheirScreens() {
        openMainScreen();
        // items and screens are parallel arrays: entry i of one is the menu item that has to start
        // entry i of the other.
        int[] items = {R.id.about, R.id.how_to, R.id.how_to_use_responder, R.id.update_profile, R.id.register_login_responder};
        Class<?>[] screens = {About.class, HowToUse.class, HowToUseResponder.class, Registration.class, ResponderLoginActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertEquals(screens[i].getName(), nextStartedScreen());
        }
        // The policy and terms items open the URLs held in Constants instead of an app screen.
        menu(R.id.policy);
        assertEquals(Constants.PRIVACY_POLICY_URL, nextStarted().getData().toString());
        menu(R.id.terms_of_use);
        assertEquals(Constants.TERMS_OF_USE_URL, nextStarted().getData().toString());
        screen.findViewById(R.id.btn_buy).performClick();
        Intent buy = nextStarted();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        TextView text = open(BuyActivity.class, buy).get().findViewById(R.id.text);
        assertEquals(screen.getString(R.string.buy_text), text.getText().toString());
    }

    @Test
    public void intentActionsToggleThePanicAndAlertResponders() {
        // An available responder keyed by contact number, placed close to the test location, gives
        // the responder alert someone to reach. The server adds an alerts array to this same
        // object when it alerts the responder.
        JsonObject responder = new JsonObject();
        String[][] fields = {{"contact_no", "0830000000"}, {"security_company", "Guardline"}, {"is_available", "1"},
                {"lat", "-33.93"}, {"lang", "18.43"}};
        for (String[] field : fields) {
            responder.addProperty(field[0], field[1]);
        }
        server.responders.put("0830000000", responder);
        registerUser();
        ActivityController<PressButton> controller = launch(PressButton.class);
        screen = controller.get();
        // The countdown is cancelled straight away so it cannot add an event of its own to the
        // counts below.
        latestDialog().findViewById(R.id.tv_cancel).performClick();

        // newIntent delivers each action to the running activity. ACTIVATE_PANIC raises the panic,
        // and WEAR_START_ACTION, arriving while it is active, stops it.
        controller.newIntent(new Intent(Constants.ACTION.ACTIVATE_PANIC));
        waitFor("activation", () -> server.events.size() == 1);
        controller.newIntent(new Intent(Constants.ACTION.WEAR_START_ACTION));
        waitFor("deactivation", () -> server.events.size() == 2 && server.events.get(1).get("kind").getAsString().equals("deactivation"));
        idleFor(15);
        // ACTIVATE_RESPONDER alerts the responder without adding a server event, and the alert
        // names DEVICE_ID as its imei.
        controller.newIntent(new Intent(Constants.ACTION.ACTIVATE_RESPONDER));
        waitFor("responder alert", () -> responder.has("alerts"));
        assertEquals(2, server.events.size());
        assertEquals(DEVICE_ID, responder.getAsJsonArray("alerts").get(0).getAsJsonObject().get("imei").getAsString());

        // A logged-in responder's notification opens the screen in a new process.
        prefs().edit().putBoolean("isResponderLoggedIn", true).commit();
        // With the responder flag set and the static service intent cleared, a newly opened
        // instance has to stay open rather than finishing at once.
        PressButton.shakeServiceIntent = null;
        assertFalse(open(PressButton.class, new Intent(app, PressButton.class)).get().isFinishing());
    }

    @Test
    public void shakeOpensTheTimerDialogAndRaisesThePanic() {
        openMainScreen();
        // With isShakeActivated on, a shake opens the timer dialog, and 10 seconds later the panic
        // is raised.
        prefs().edit().putBoolean("isShakeActivated", true).apply();
        ShakeService service = shake();
        waitFor("timer dialog", () -> PressButton.isShakeDialogRunning);
        assertNotNull(latestDialog().findViewById(R.id.tv_timer));
        idleFor(10);
        waitFor("activation", () -> server.events.size() == 1);

        // With the setting off and the dialog flag reset, a shake leads the service to stop
        // itself.
        prefs().edit().putBoolean("isShakeActivated", false).apply();
        PressButton.isShakeDialogRunning = false;
        service = shake();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A started service keeps one shake listener, and stopping it removes that listener.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        int before = shadowOf(sensors).getListeners().size();
        // Two start commands on one service register a single listener, and destroy removes it;
        // comparing with before ignores listeners left by the earlier shakes.
        ServiceController<ShakeService> started = Robolectric.buildService(ShakeService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(before + 1, shadowOf(sensors).getListeners().size());
        started.destroy();
        assertEquals(before, shadowOf(sensors).getListeners().size());
    }

    private ShakeService shake() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the service is created, so the service has a sensor to
        // listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShakeService service = Robolectric.buildService(ShakeService.class).create().startCommand(0, 1).get();
        long now = SystemClock.elapsedRealtimeNanos();
        // Forty readings 20 ms apart alternate between 40 and -40 on all three axes, about 0.8
        // seconds of hard shaking. The timestamps start at the current elapsed time so the events
        // are fresh.
        for (int i = 0; i < 40; i++) {
            float force = i % 2 == 0 ? 40 : -40;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{force, force, force}).setTimestamp(now + i * 20_000_000L).build());
        }
        return service;
    }

    @Test
    public void smsResultsAndAlarmsReachTheirReceivers() {
        // An ordered broadcast lets the test set the initial result code the receivers read:
        // RESULT_OK to the sent receiver toasts sent, and RESULT_CANCELED to the delivered
        // receiver toasts not delivered.
        app.sendOrderedBroadcast(new Intent(app, SmsSentReceiver.class), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
        app.sendOrderedBroadcast(new Intent(app, SmsDeliveredReceiver.class), null, null, null, Activity.RESULT_CANCELED, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SMS not delivered", ShadowToast.getTextOfLatestToast());
        // The alarm receiver starts ShakeService, which shows up as the next started service.
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShakeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
