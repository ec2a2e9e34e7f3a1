/*
 * Drives the app's FCM service directly with built data messages. It checks, through the shadow
 * NotificationManager, which screen each posted notification opens and with what extras. The push
 * helper compares the notification count before and after a delivery to tell a message that posted
 * nothing from one that did. Tests then open the target activity with the captured intent to see
 * what the user sees, and read token storage and responder login state from the shared
 * preferences.
 */
package net.talrolor.panic.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import net.talrolor.panic.button.activities.AdminNotification;
import net.talrolor.panic.button.activities.MapActivity;
import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.ResponderHome;
import net.talrolor.panic.button.activities.ResponderNotification;
import net.talrolor.panic.button.activities.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MyFirebaseMessagingServiceTest extends AppTestCase {

    /**
     * setupService creates the service and calls onCreate; as a field initializer it runs when
     * JUnit constructs the test, before setUpApp.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /** Delivers a data message as FCM does and returns the intent of the notification it posts, or null. */
    private Intent push(String type, String message) {
        // A null type leaves the key out altogether, as happens with a message sent without one;
        // the message text is always added.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("one2many@fcm");
        if (type != null) {
            builder.addData("type", type);
        }
        builder.addData("message", message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the count is unchanged, null is returned. Otherwise the newest notification is taken
        // as the last in the list, and the intent saved in its PendingIntent is returned.
        int before = shadowOf(manager).getAllNotifications().size();
        service.onMessageReceived(builder.build());
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        return notifications.size() == before ? null : shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachMessageBecomesItsNotification() {
        // A typed-less text opens AdminNotification with the text as its message extra, and that
        // screen shows it in R.id.text; type 3 carries its text the same way.
        Intent followMe = push(null, "Thandi started Follow-me");
        assertEquals(AdminNotification.class.getName(), screen(followMe));
        assertEquals("Thandi started Follow-me", followMe.getStringExtra("message"));
        TextView text = open(AdminNotification.class, followMe).get().findViewById(R.id.text);
        assertEquals("Thandi started Follow-me", text.getText().toString());
        assertEquals("Office closed today", push("3", "Office closed today").getStringExtra("message"));

        // A text containing == becomes an ACTION_VIEW intent whose data is the part after the
        // separator.
        Intent link = push(null, "New terms==http://www.termsportal.example/terms.php");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.termsportal.example/terms.php", link.getDataString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // first is the index the next notification will take, so it can be read back after a later
        // push has been added.
        int first = shadowOf(manager).getAllNotifications().size();
        // A text ending in ##lat@lng sends the tap to MapActivity.
        Intent map = push(null, "Panic nearby##-33.91@18.41");
        assertEquals(MapActivity.class.getName(), screen(map));
        push(null, "Panic nearby##-33.95@18.45");
        // Each notification opens the map at its own point.
        Notification tapped = shadowOf(manager).getAllNotifications().get(first);
        assertEquals(-33.91, shadowOf(tapped.contentIntent).getSavedIntent().getDoubleExtra("latNotify", 0), 0);
        assertEquals(18.45, MyFirebaseMessagingService.longNotify, 0);

        // With alerts muted the notification's channel has no sound.
        prefs().edit().putBoolean("muteAlerts", true).commit();
        push("3", "Office closed today");
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The channel is looked up by the newest notification's channel id; a null sound means it
        // was created silent.
        assertNull(manager.getNotificationChannel(all.get(all.size() - 1).getChannelId()).getSound());
    }

    @Test
    public void responderAlertsReachOnlyALoggedInResponder() {
        // A type 4 payload: JSON with the alerting user's name, coordinates, contact number and
        // image.
        String alert = "{\"user_name\":\"Thandi\",\"current_latitude\":\"-33.92\",\"current_longitude\":\"18.42\","
                + "\"contact_no\":\"0820000001\",\"image\":\"\"}";
        // Without isResponderLoggedIn no notification is posted, so push returns null.
        assertEquals(null, push("4", alert));

        prefs().edit().putBoolean("isResponderLoggedIn", true).commit();
        Intent panicUser = push("4", alert);
        assertEquals(ResponderNotification.class.getName(), screen(panicUser));
        ResponderNotification info = open(ResponderNotification.class, panicUser).get();
        assertEquals("Thandi", ((TextView) info.findViewById(R.id.panic_user_name)).getText().toString());
        // Called outside a click, so the View argument is null. The call has to start a tel:
        // intent for the alert's contact number.
        info.callPanicUser(null);
        assertEquals("tel:0820000001", shadowOf(info).getNextStartedActivity().getDataString());

        // The responder home screen can reopen the last alert after the notification is gone; its
        // location line shows latitude and longitude as "lat, lng".
        ResponderHome home = open(ResponderHome.class, new Intent(app, ResponderHome.class)).get();
        home.movePanicUserInfo(null);
        ResponderNotification saved = open(ResponderNotification.class, shadowOf(home).getNextStartedActivity()).get();
        assertEquals("-33.92, 18.42", ((TextView) saved.findViewById(R.id.panic_user_location)).getText().toString());

        // Type 5 logs the responder out: it opens PressButton and clears the login flag. The flag
        // is read with true as the default, so a missing key would fail just like a flag left on.
        Intent logout = push("5", "You have been logged out");
        assertEquals(PressButton.class.getName(), screen(logout));
        assertFalse(SplashScreen.preferences.getBoolean("isResponderLoggedIn", true));
    }

    @Test
    public void newTokenIsStoredWhereItIsRead() {
        // The new token is expected in two places, the successive_firebase file and the default
        // preferences, both under regId.
        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", app.getSharedPreferences("successive_firebase", 0).getString("regId", null));
        assertEquals("fcm-token-2", prefs().getString("regId", null));
    }
}
