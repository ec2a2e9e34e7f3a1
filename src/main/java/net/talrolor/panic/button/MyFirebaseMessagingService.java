/*
 * Turns incoming Firebase data messages into system notifications and keeps the FCM registration
 * token in shared preferences. onMessageReceived takes the "message" and "type" strings from the
 * data payload and passes them to generateNotification. That method picks at most one branch by
 * type and message content, builds a tap target for the chosen screen or link, and posts the
 * notification under a fresh id. Branches are tried in order: "Follow-me" text with no type, type
 * "3", type "4", a "==" link, a "##" location, then type "5", so an earlier match hides a later
 * one. The "muteAlerts" preference decides whether the siren plays.
 */
package net.talrolor.panic.button;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.talrolor.panic.button.activities.AdminNotification;
import net.talrolor.panic.button.activities.MapActivity;
import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.ResponderNotification;
import net.talrolor.panic.button.activities.SplashScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Assigned by onMessageReceived; generateNotification uses it for intents, preferences and the
     * package name, so it needs onMessageReceived to have run first.
     */
    Context context;
    public static final int notifyID = 9001;
    NotificationCompat.Builder builder;
    Bitmap bitmap;
    private static final String NOTIFICATION_CHANNEL_ID = "BullHorn One2Many";
    /**
     * Next notification id, incremented after each post so alerts stack instead of replacing each
     * other, and reused as the PendingIntent request code. Being static, it lasts only as long as
     * the process and starts again at 0 after a restart.
     */
    static int NOTIFICATION_ID = 0;
    /**
     * Coordinates of the latest "##" location message, overwritten by each new one.
     */
    public static double latNotify;
    public static double longNotify;

    /**
     * Stores a new FCM token as "regId" where Registration (prefs "successive_firebase") and the
     * responder screens (default prefs) read it.
     */
    @Override
    public void onNewToken(String token) {
        getSharedPreferences("successive_firebase", MODE_PRIVATE).edit().putString("regId", token).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("regId", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        context = this;

        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData().toString());

        // Each value is null when its key is missing from the data payload.
        String msg = remoteMessage.getData().get("message");
        String type = remoteMessage.getData().get("type");

        generateNotification(msg, type);

    }

    /**
     * Every branch uses BigTextStyle, which needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void generateNotification(String message, String type) {
        Notification notification = null;
        // Captured once so every branch stamps the notification with the arrival time.
        long when = System.currentTimeMillis();
        Log.e("notificationManager", "" + message);
        Log.e("notificationManager", "" + type);

        // Points at the raw resource named siren in this app's package through the
        // android.resource scheme.
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/siren");
        Log.e("notificationManager", "" + alarmSound);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String appname = getString(R.string.app_name);
        String notifytext = getString(R.string.app_name);
        // On O and later the channel's sound applies and the per-notification sound set below is
        // ignored. A channel's sound is fixed once it exists, so muted alerts use a second channel
        // without one.
        String channelId = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false)
                ? NOTIFICATION_CHANNEL_ID + " muted" : NOTIFICATION_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, notifytext, importance);
            // Only the unmuted channel gets the siren; a null sound leaves the muted channel
            // silent.
            mChannel.setSound(channelId.equals(NOTIFICATION_CHANNEL_ID) ? alarmSound : null, attributes);

            if (notificationManager != null) {

                notificationManager.createNotificationChannel(mChannel);
            }

        }


        // Checked first: a message with no type that contains "Follow-me" opens AdminNotification
        // with its text, even if it also contains "==" or "##".
        if (type == null && message != null && message.contains("Follow-me")) {

            Intent myintent = new Intent(context, AdminNotification.class);
            myintent.putExtra("message", message);
            // The notification's own id is the request code, so each notification keeps its own
            // PendingIntent and "message" extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, myintent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O onward the builder takes the channel id chosen above; older versions have
                // no channels.
                notification = new Notification.Builder(this, channelId)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            }
            // Auto-cancel removes the notification when it is tapped. From O onward the channel
            // settings decide sound and vibration, so the per-notification sound and defaults set
            // here apply only on older versions.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false)) {
                notification.sound = alarmSound;
            }
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Posting before incrementing keeps the notification id equal to its PendingIntent's
            // request code.
            notificationManager.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID++;
        }


        else if (type != null && type.equals("3")) {
            Intent intent = new Intent(context, AdminNotification.class);
            intent.putExtra("message", message);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(this, channelId)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            } else {
                // On older versions the siren is set here unless muteAlerts is on.
                notification = new Notification.Builder(context)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent)
                        .setSound(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false) ? null : alarmSound)
                        .setWhen(when)
                        .build();
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Log.d(TAG, "generateNotification: " + PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false));
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID++;

        }


        else if (type != null && type.equals("4")) {

            // Refreshes the shared reference that the type "5" branch and ShakeService also read.
            // Type "4" alerts are dropped without a notification unless a responder is logged in.
            SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (SplashScreen.preferences.getBoolean("isResponderLoggedIn", false)) {
                String name = null;
                String latVal = null;
                String lonVal = null;
                String number = null;
                String url = null;
                // getString throws when a key is missing, so parsing stops at the first absent
                // field. Fields read before it keep their values, the rest stay null, and none of
                // the five preference writes happen.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    name = jsonObject.getString("user_name");
                    latVal = jsonObject.getString("current_latitude");
                    lonVal = jsonObject.getString("current_longitude");
                    number = jsonObject.getString("contact_no");
                    url = jsonObject.getString("image");

                    // Holds the details of the latest alerting user; each later type "4" alert
                    // overwrites all five.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("name", name).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lat", latVal).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lon", lonVal).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("contact", number).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("imageUrl", url).apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Built even when parsing failed, so the responder screen can receive null extras.
                Intent intent = new Intent(context, ResponderNotification.class);

                intent.putExtra("userName", name);
                intent.putExtra("latitude", latVal);
                intent.putExtra("longitude", lonVal);
                intent.putExtra("userContact", number);
                intent.putExtra("userImage", url);
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once. The notification's id is
                // the request code, so each alert keeps its own user's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The visible text is fixed; the user's details travel only in the intent
                    // extras and preferences.
                    notification = new Notification.Builder(this, channelId)
                            .setContentTitle(appname)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentText("Alert! A user has pressed for panic")
                            .setStyle(new Notification.BigTextStyle().bigText(null))
                            .setContentIntent(pendingIntent)
                            .setWhen(when)
                            .build();
                } else {
                    notification = new Notification.Builder(context)
                            .setContentTitle(appname)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentText("Alert! A user has pressed for panic")
                            .setStyle(new Notification.BigTextStyle().bigText(null))
                            .setContentIntent(pendingIntent)
                            .setWhen(when)
                            .build();
                }
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false)) {
                    notification.sound = alarmSound;
                }
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notificationManager.notify(NOTIFICATION_ID, notification);
                NOTIFICATION_ID++;
            }

        } else if (message != null && message.contains("==")) {
            String[] sp = message.split("==");
            // A message ending in "==" splits into a single piece, since trailing empty strings
            // are removed, so it is logged and skipped.
            if (sp.length < 2) {
                Log.e(TAG, "generateNotification: no link in message");
                return;
            }
            String txt = sp[0];
            String url = sp[1];
            // No component is named, so a tap lets the system choose an app that can view the
            // link.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Request code 0 is shared, but the link is part of the intent's identity, so
            // different links still get separate PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(this, channelId)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + txt)
                        .setStyle(new Notification.BigTextStyle().bigText(txt))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + txt)
                        .setStyle(new Notification.BigTextStyle().bigText(txt))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false)) {
                notification.sound = alarmSound;
            }
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID++;
        } else if (message != null && message.contains("##")) {
            String[] sp = message.split("##");
            if (sp.length < 2) {
                Log.e(TAG, "generateNotification: no location in message");
                return;
            }
            String txt = sp[0];
            String url = sp[1];
            String[] latLon = url.split("@");
            if (latLon.length < 2) {
                Log.e(TAG, "generateNotification: incomplete location in message");
                return;
            }
            double latValue;
            double lonValue;
            try {
                latValue = Double.parseDouble(latLon[0]);
                lonValue = Double.parseDouble(latLon[1]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "generateNotification: invalid location in message", e);
                return;
            }
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("isStartedByNotification", true);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MapActivity and removes activities
            // above it, so the coordinates arrive through onNewIntent rather than in a new
            // instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("latNotify", latValue);
            intent.putExtra("longNotify", lonValue);
            // Also kept statically, replacing the previous message's coordinates.
            MyFirebaseMessagingService.latNotify = latValue;
            MyFirebaseMessagingService.longNotify = lonValue;
            intent.setAction("intentAction");
            // The notification's id is the request code, so each keeps its own coordinates.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(this, channelId)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + txt)
                        .setStyle(new Notification.BigTextStyle().bigText(txt))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + txt)
                        .setStyle(new Notification.BigTextStyle().bigText(txt))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false)) {
                notification.sound = alarmSound;
            }
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID++;
        }  // auto logout notification
        else if (type != null && type.equals("5")) {
            // Relies on SplashScreen.preferences having been assigned earlier, as the type "4"
            // branch and ShakeService.onCreate do.
            SplashScreen.preferences.edit().putBoolean("isResponderLoggedIn", false).apply();
            Log.e(TAG, "generateNotification: AUTO LOGOUT NOTIFICATION");
            Intent intent = new Intent(context, PressButton.class);
            // Request code 0 and no data give every auto-logout notification the same
            // PendingIntent: FLAG_UPDATE_CURRENT refreshes it and FLAG_ONE_SHOT lets it be sent
            // once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(this, channelId)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(appname)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent)
                        .setWhen(when)
                        .build();
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false)) {
                notification.sound = alarmSound;
            }
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID++;
        }

    }
}
