/*
 * Runs the on-duty screen for a logged-in responder: it shows the responder's name, last-login
 * stamp and photo, and reports the device position to the server through ResponderUpdateAsync. On
 * a fresh login, onCreate sends an on-duty update and starts a self-rescheduling Handler loop that
 * resends coordinates every minute. It also arms an hourly Timer that re-arms itself while the
 * "isResponderLoggedIn" preference stays true. The duty dialog and the duty notification both end
 * in updateAutoLoginLogout, which sends the availability flag and stops the loop when it is "0".
 * Coordinates live in static fields that each GPSTracker read overwrites, and the static context
 * is shared by most helpers.
 */
package net.talrolor.panic.button.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.async.ResponderAutoLoginLogoutAsync;
import net.talrolor.panic.button.async.ResponderLogoutAsync;
import net.talrolor.panic.button.async.ResponderUpdateAsync;
import net.talrolor.panic.button.utility.BitmapTransform;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.GPSTracker;

public class ResponderHome extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = ResponderHome.class.getSimpleName();
    /**
     * Period of the distance loop, 60,000 ms. It is also the first delay when onCreate takes the
     * non-login path.
     */
    private static final long UPDATE_INTERVAL = 1000 * 60; /* 1 min */
    /**
     * Base notification channel id. A second channel with " muted" appended is used when the
     * muteAlerts preference is on.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "BullHorn One2Many";
    /**
     * Set to this activity in onCreate before getIMEI runs. getIMEI, isGPSEnable, the async tasks
     * and the notification builder all read it.
     */
    static Context context;
    private static String name, lastLogin, companyName;
    String isAvailable;
    private static String token, latitude, longitude, imei, image;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isResponderHomeRunning;
    private static Location location, tempLoc;
    public static GPSLocationService gpsLocationService;
    /**
     * Last fix from GPSTracker. Static doubles start at 0.0 and keep their previous value when a
     * read fails, so a failed read resends the old position.
     */
    private static double myLatitude,myLongitude;
    public static boolean updaterResponderOnLocationUpdate;
    private ResponderUpdateAsync responderUpdateAsync;
    private TextView logout;
    /**
     * Created with the activity on the main thread, so Runnables posted to it from the Timer
     * thread run on the UI thread.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * mTimer carries the hourly check and is created once in onCreate. mTimerOnDuty is replaced by
     * each showDutyDialog call and carries the 10-second auto-logout.
     */
    private Timer mTimerOnDuty, mTimer;
    /**
     * 1000 * 60 * 60 = 3,600,000 ms.
     */
    private static final long dutyNotificationPeriod = 1000 * 60 * 60; //One hour
    /**
     * 1000 * 10 = 10,000 ms. The duty dialog waits this long before logging out on its own.
     */
    private static final long autoLogoutPeriod = 1000 * 10; //10 seconds
    private TimerTask mTimerTask, mOnDutyTimer;
    boolean isDialogClose = true;
    /**
     * Guards startTimer so the hourly task is scheduled at most once at a time, even when both
     * onCreate and onResume call it.
     */
    boolean isTimerNotScheduled = true;
    boolean check = false;
    private ResponderLogoutAsync responderLogoutAsync;
    private ResponderAutoLoginLogoutAsync responderAutoLoginLogoutAsync;
    /**
     * Created only in updateResponderLogin or in onCreate's online branch. It stays null when the
     * activity starts offline, which is why every use is null-checked.
     */
    private Handler mHandler;
    /**
     * Each run refreshes the location and, when online, sends the position. It then posts itself
     * again after UPDATE_INTERVAL whatever the result, so the loop only ends when its callbacks
     * are removed.
     */
    public Runnable updateResponderDistanceRunnable = new Runnable() {
        @Override
        public void run() {

            // isLocationAvailable also refreshes myLatitude/myLongitude and can show a toast, so a
            // failing device gets a toast every minute.
            if (isLocationAvailable()) {

                if (new Connectivity(ResponderHome.this).isAvailable()) {

                    updateResponderDistance();
                    Log.e(TAG, "Responder - Distance update called");
                }

                Log.e(TAG, "Responder - Not Available");
                // Rescheduled even when offline, so updates resume once connectivity returns.
                mHandler.postDelayed(updateResponderDistanceRunnable, UPDATE_INTERVAL);

            } else {
                Log.e(TAG, "Responder - Same Location Not Found");

                mHandler.postDelayed(updateResponderDistanceRunnable, UPDATE_INTERVAL);

                Log.e(TAG, "Responder - Handler Called");
            }

        }
    };
    private ImageView imageView;
    private ProgressBar progress;
    private String userName, userContact, userImageUrl;
    private NotificationManager notificationManager;
    protected boolean network_enabled;
    protected boolean gps_enabled;
    private TextView userNameTV, userLastLoginTV;
    private GoogleMap googleMap;
    private Marker userLocMarker;
    private GoogleApiClient mGoogleApiClient;
     private UiSettings mapUiSettings;
    private SupportMapFragment fragment;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_home);
        gpsLocationService = new GPSLocationService(ResponderHome.this);
        intiView();

        // SplashScreen.preferences is static and can be null when this activity is started
        // directly, for example through the notification's PendingIntent.
        if (SplashScreen.preferences == null) SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A tap on the duty notification when the responder is no longer logged in sends them back
        // to PressButton. The extra defaults to false, so a plain launch skips this.
        if (getIntent().hasExtra("isFromOnDutyNotif") && getIntent().getBooleanExtra("isFromOnDutyNotif",false)) {

            if (!SplashScreen.preferences.getBoolean("isResponderLoggedIn", false)) {
                Intent i = new Intent(this, PressButton.class);
                i.putExtra("FROM_RESPONDER", true);
                startActivity(i);
                finish();

            }

        }

        // Stops the shake service that PressButton started, if any.
        if (PressButton.shakeServiceIntent != null)
            //Kill the shake service
            stopService(PressButton.shakeServiceIntent);

        //read user details from preferences
        name = SplashScreen.preferences.getString("fname", " ") + " " + SplashScreen.preferences.getString("lname", " ");
        image = SplashScreen.preferences.getString("image", "");
        lastLogin = SplashScreen.preferences.getString("lastLoginTime", "");
        companyName = SplashScreen.preferences.getString("company_name", "not available");
        isResponderHomeRunning = true;
        // Must be set before getIMEI on the next lines, which reads context.
        context = this;
        //Get FCM token
        token = FirebaseInstanceId.getInstance().getToken();
        //Get IMEI code
        imei = getIMEI();

        // Called only for its side effects: refreshing the coordinates and possibly showing a
        // toast. The boolean result is discarded.
        isLocationAvailable();


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual logout sends availability "0"; updateAutoLoginLogout also stops the
                // distance loop for this value.
                isAvailable = "0";
                if (new Connectivity(ResponderHome.this).isAvailable())
                    updateAutoLoginLogout();
                else
                    Toast.makeText(ResponderHome.this, "Internet connection not available", Toast.LENGTH_LONG).show();

            }
        });

        //clear old notification click received before launching activity
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This local shadows the notificationManager field, so the field stays null until
        // showOnDutyCheckNotification sets it.
        notificationManager.cancelAll();

        // Must be created before startTimer below, which schedules on mTimer.
        mTimer = new Timer();
        setUpValue();

        //Notify server responder turned On Duty
        if (new Connectivity(this).isAvailable())
            if (SplashScreen.preferences.getBoolean("didResponderLoggedInNow", false)) {
                updateResponderLogin();
                startTimer();

            } else {
                mHandler = new Handler();
                mHandler.postDelayed(updateResponderDistanceRunnable, UPDATE_INTERVAL);
                // Clears the one-shot login flag so later launches also take this path.
                SplashScreen.preferences.edit().putBoolean("didResponderLoggedInNow", false).apply();
            }


    }

    /**
     * Re-reads lastLoginTime from preferences so the stamp written by the dialog's Yes handler
     * shows at once.
     */
    private void setUpValue() {
        lastLogin = SplashScreen.preferences.getString("lastLoginTime", "");
        userNameTV.setText("Welcome " + name);
        userLastLoginTV.setText("Your last login time is, " + lastLogin);
        loadImage();
    }

    private void loadImage() {
        // With no stored image URL, the bundled drawable is shown, fit and centred. Otherwise the
        // URL is loaded through BitmapTransform(300, 300), with the same drawable as placeholder
        // and on error.
        if(image==null || image.equals(""))
        {
            Log.e(TAG, "loadImage: "+image );
            Picasso.with(this)
                    .load(R.drawable.responder_button)
                    .fit()
                    .error(R.drawable.responder_button)
                    .placeholder(R.drawable.responder_button)
                    .centerInside()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "Picasso Success Loading Thumbnail - " + userImageUrl);
                        }

                        @Override
                        public void onError() {
                            Log.i(TAG, "Picasso error Loading Thumbnail - ");
                        }
                    });
        }
        else
        {
            Log.e(TAG, "loadImage: "+image );
            Picasso.with(this)
                    .load(image)
                    .transform(new BitmapTransform(300,300))
                    .error(R.drawable.responder_button)
                    .placeholder(R.drawable.responder_button)
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "Picasso Success Loading Thumbnail - " + userImageUrl);
                        }

                        @Override
                        public void onError() {
                            Log.i(TAG, "Picasso error Loading Thumbnail - ");
                        }
                    });
        }

    }

    /**
     * Binds the views and seeds myLatitude/myLongitude from a first GPSTracker read, so later
     * sends have a value even if a read fails.
     */
    private void intiView() {
        logout = (TextView) findViewById(R.id.res_home_logout_btn);
        userNameTV = (TextView) findViewById(R.id.user_name);
        userLastLoginTV = (TextView) findViewById(R.id.userLastLogin);
        imageView = (ImageView) findViewById(R.id.user_image);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        GPSTracker gps;
        gps = new GPSTracker(this);

        if (gps.canGetLocation()) {

            gps.getLocation();
            myLatitude=gps.getLatitude();
            myLongitude= gps.getLongitude();

            Log.d(TAG, "hgasdfashdfah: "+"Lat"+gps.getLatitude()+"Lon"+gps.getLongitude());

        } else {
            // can't get location
            Log.d(TAG, "");
            System.out.println("Unable");

        }

    }

    /**
     * Sends isAvailable, company name and device id through ResponderAutoLoginLogoutAsync. For "0"
     * it first stops the distance loop. isAvailable must be set by the caller beforehand.
     */
    public void updateAutoLoginLogout() {
        if (notificationManager != null) {
            // Notification id 1 is the duty notification posted in showOnDutyCheckNotification. It
            // is only cancelled here if that method ran in this instance, since only it sets the
            // field.
            notificationManager.cancel(1);
        }
        if(isAvailable.equalsIgnoreCase("0") && mHandler != null) {
            // removeCallbacks drops the pending post of the runnable. Without it the loop would
            // keep sending positions after logout.
            mHandler.removeCallbacksAndMessages(updateResponderDistanceRunnable);
            mHandler.removeCallbacks(updateResponderDistanceRunnable);
        }
        if (new Connectivity(ResponderHome.this).isAvailable()) {
            // The progress bar is passed so the task can show its own progress.
            responderAutoLoginLogoutAsync = new ResponderAutoLoginLogoutAsync(context, companyName, imei,isAvailable, progress);
            responderAutoLoginLogoutAsync.execute();

        } else {
            Toast.makeText(this, R.string.internet_not_available, Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Called by the loop each minute when location is available and online. It re-reads GPSTracker
     * and sends the coordinates with the final argument "1", unlike the login update, which sets
     * two earlier slots to "1".
     */
    public void updateResponderDistance() {

        GPSTracker gps;
        gps = new GPSTracker(this);

        if (gps.canGetLocation()) {

            gps.getLocation();
            myLatitude=gps.getLatitude();
            myLongitude= gps.getLongitude();

            Log.d(TAG, "hgasdfashdfah: "+"Lat"+gps.getLatitude()+"Lon"+gps.getLongitude());

        } else {
            // can't get location
            Log.d(TAG, "");
            System.out.println("Unable");

        }

        if (new Connectivity(ResponderHome.this).isAvailable()){
            /* AsyncTask to update responder Location */
    responderUpdateAsync = new ResponderUpdateAsync(context, Constants.RESPONDER_UPDATE_URL,
            companyName, null, null, null,
            null, null, token,
            String.valueOf(myLatitude), String.valueOf(myLongitude),
            null, imei, null, null, "1");
    responderUpdateAsync.execute();
        }
    else {
            Toast.makeText(this, R.string.internet_not_available, Toast.LENGTH_LONG).show();

        }
        // latitude/longitude are only assigned in updateResponderLogin's else branch, so this logs
        // null until then.
        Log.d(TAG, "rkkkupdateResponderDistance: "+latitude+" \n"+ longitude);



    }

    /**
     * Sends the on-duty update on a fresh login and starts the distance loop at once. Both
     * branches send the same request; only the else branch also copies the service location into
     * latitude/longitude.
     */
    private void updateResponderLogin() {
        // Cleared first so a later onCreate does not repeat the login update.
        SplashScreen.preferences.edit().putBoolean("didResponderLoggedInNow", false).apply();
        location = gpsLocationService.getLocation();



        //Check if location is available or not
        if (isLocationAvailable()) {
            updaterResponderOnLocationUpdate = true;
            tempLoc = location;

            GPSTracker gps;
            gps = new GPSTracker(this);

            if (gps.canGetLocation()) {

                gps.getLocation();
                myLatitude=gps.getLatitude();
                myLongitude= gps.getLongitude();

                Log.d(TAG, "hgasdfashdfah: "+"Lat"+gps.getLatitude()+"Lon"+gps.getLongitude());

            } else {
                // can't get location
                Log.d(TAG, "");
                System.out.println("Unable");

            }

            // Cancels an earlier send so at most one update task is kept in responderUpdateAsync.
            if (responderUpdateAsync != null) responderUpdateAsync.cancel(true); //cancel if started previously
            //AsyncTask to notify server responder turned On Duty
            if (new Connectivity(ResponderHome.this).isAvailable()) {
                responderUpdateAsync = new ResponderUpdateAsync(context, Constants.RESPONDER_UPDATE_URL, companyName,
                        null, null, null,
                        null, null, token,
                        String.valueOf(myLatitude), String.valueOf(myLongitude),
                        null, imei, "1", "1",
                        null);
                responderUpdateAsync.execute();
            } else {
                Toast.makeText(this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
            }

            // A new Handler replaces any earlier one. Only runnables posted through the current
            // mHandler are removed later.
            mHandler = new Handler();
            //Post a message and update responder distance every 1 mins
            mHandler.postDelayed(updateResponderDistanceRunnable, 0);
            Log.e(TAG, "Responder - Handler Called");
        } else {

            // Reached when isLocationAvailable is false, whether offline, with providers off or
            // with no GPSTracker fix.
            updaterResponderOnLocationUpdate = true;
            location = gpsLocationService.getLocation();
            tempLoc = location;

            //Get responder's current location
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());

            GPSTracker gps;
            gps = new GPSTracker(this);

            if (gps.canGetLocation()) {

                gps.getLocation();
                myLatitude=gps.getLatitude();
                myLongitude= gps.getLongitude();

                Log.d(TAG, "hgasdfashdfah: "+"Lat"+gps.getLatitude()+"Lon"+gps.getLongitude());

            } else {
                // can't get location
                Log.d(TAG, "");
                System.out.println("Unable");

            }


            if (responderUpdateAsync != null) responderUpdateAsync.cancel(true); //cancel if started previously
            //AsyncTask to notify server responder turned On Duty
            if (new Connectivity(ResponderHome.this).isAvailable()) {
                responderUpdateAsync = new ResponderUpdateAsync(context, Constants.RESPONDER_UPDATE_URL, companyName,
                        null, null, null,
                        null, null, token,
                        String.valueOf(myLatitude), String.valueOf(myLongitude),
                        null, imei, "1", "1",
                        null);
                responderUpdateAsync.execute();
            } else {
                Toast.makeText(this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
            }


            mHandler = new Handler();
            //Post a message and update responder distance every 1 mins
            mHandler.postDelayed(updateResponderDistanceRunnable, 0);
            Log.e(TAG, "Responder - Handler Called");
        }

    }

    /**
     * Returns a device identifier sent with each update. On Android Q and later it uses
     * ANDROID_ID. Earlier versions use TelephonyManager.getDeviceId() and fall back to ANDROID_ID
     * when that is null.
     */
    @SuppressLint("HardwareIds")
    private String getIMEI() {
        String imei = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null )
                imei = tm.getDeviceId();

            else
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        }
        return imei;
    }

    /**
     * Timer.cancel discards all scheduled tasks, and per the Timer API a cancelled Timer accepts
     * no further schedule calls.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * Builds a task that fires after one hour on mTimer. If the responder is still logged in, it
     * clears the guard and calls startTimer again, so the check repeats hourly until logout.
     */
    private void startTimer() {
        Log.e(TAG, "showDutyDialog NOT CALLED ");
        mOnDutyTimer = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread. Posting through mTimerHandler moves
                // the preference check and rescheduling onto the main thread.
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        //check if user is still logged in or not
                        if (SplashScreen.preferences.getBoolean("isResponderLoggedIn", false)) {
                            isTimerNotScheduled = true;

                            startTimer();
                        }
                    }
                });
            }
        };

        // A fresh TimerTask is built on every call, but it is only scheduled when no earlier one
        // is pending.
        if (isTimerNotScheduled) {

            Log.e(TAG, "startTimer: Scheduled");
            //Schedule timer after an hour
            mTimer.schedule(mOnDutyTimer, dutyNotificationPeriod);
            isTimerNotScheduled = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so login changes made elsewhere are seen.
        SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // hasExtra is checked first, so the true default only applies if the extra is absent,
        // which cannot happen here. The login check likewise defaults to true.
        if (getIntent().hasExtra("isFromOnDutyNotif") && getIntent().getBooleanExtra("isFromOnDutyNotif",true)){

            if (SplashScreen.preferences.getBoolean("isResponderLoggedIn", true)) startTimer();

        }

        //Go back to PressButton if the responder is no longer logged in
        if (!SplashScreen.preferences.getBoolean("isResponderLoggedIn", false)){
            Intent i = new Intent(this, PressButton.class);
            i.putExtra("FROM_RESPONDER", true);
            startActivity(i);
            finish();
        }

    }


    /**
     * Stops the distance loop, any pending auto-logout and the hourly on-duty timer. Without this
     * they would keep firing against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResponderHomeRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(updateResponderDistanceRunnable);//for removing last message after destruction of this activity
            mHandler.removeCallbacksAndMessages(updateResponderDistanceRunnable);
        }

        // mTimerOnDuty only exists once showDutyDialog has run.
        if (mTimerOnDuty != null) {
            mTimerOnDuty.cancel();
            mTimerOnDuty.purge();
        }
        stopTimer();
    }

    /**
     * Before Lollipop it compares the package of the top running task with this package, ignoring
     * case. Later versions check whether this process's importance is FOREGROUND or VISIBLE.
     */
    private boolean isAppInForeground(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            return tasks.get(0).topActivity.getPackageName().toLowerCase().equals(context.getPackageName().toLowerCase());
        }

        ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcess);
        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return true;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // app is in background; counted as foreground while the keyguard is showing
        return km.inKeyguardRestrictedInputMode();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showOnDutyCheckNotification(Context context) {
        Intent notificationIntent = new Intent(context, ResponderHome.class);
        notificationIntent.putExtra("isFromOnDutyNotif",true);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its
        // extras.
        PendingIntent pendingNotifIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //notification sound
        Uri uri = Uri.parse("android.resource://" + ResponderHome.context.getPackageName() + "/raw/siren");
        Notification notification;

        String appName = getString(R.string.app_name);
        // With muteAlerts true, channelId becomes NOTIFICATION_CHANNEL_ID + " muted", and that
        // channel is created with a null sound.
        String channelId = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false)
                ? NOTIFICATION_CHANNEL_ID + " muted" : NOTIFICATION_CHANNEL_ID;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, a channel's sound is fixed once it is created. Later changes
            // to the uri have no effect on an existing channel, so muteAlerts picks a second
            // channel without a sound.
            NotificationChannel mChannel = new NotificationChannel(channelId,
                    appName, NotificationManager.IMPORTANCE_DEFAULT);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel.setDescription("Info");
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(channelId.equals(NOTIFICATION_CHANNEL_ID) ? uri : null, audioAttributes);
            // Creating a channel that already exists does not change its sound, so the muted and
            // unmuted ids stay separate.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null) {

                notificationManager.createNotificationChannel(mChannel);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notification = new Notification.Builder(ResponderHome.context, channelId)
                    .setAutoCancel(true).setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("On Duty Check")
                    .setContentText("Are you still on duty?")
                    .setContentIntent(pendingNotifIntent).build();


        } else {
            // setDefaults replaces rather than adds, so the later DEFAULT_LIGHTS call leaves only
            // default lights. The sound comes from the field set below.
            notification = new Notification.Builder(ResponderHome.context)
                    .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("On Duty Check")
                    .setContentText("Are you still on duty?")
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingNotifIntent)
                    .setContentInfo("Info").build();


        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ResponderHome.context);
        if (!preferences.getBoolean("muteAlerts", false)) {

            // On Android O and later the channel's sound is used and this field is ignored.
            notification.sound = uri;

        }

        // The field is assigned here so updateAutoLoginLogout and the dialog's Yes handler can
        // cancel id 1 later.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    /**
     * Shows a non-cancelable yes/no dialog and starts a 10-second Timer that logs the responder
     * out if neither button is pressed. Each button cancels that Timer after sending the new
     * availability.
     */
    public void showDutyDialog(Context context) {
        Log.e(TAG, "showDutyDialog: INSIDE");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setMessage("Are you on duty?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("On Duty Check");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        // The stamp is a 12-hour time with AM/PM followed by day-month-year,
                        // stored as the new lastLoginTime.
                        String date= new SimpleDateFormat("hh:mm a dd-MM-yyy").format(Calendar.getInstance().getTime());

                        SplashScreen.preferences.edit().putString("lastLoginTime", date).apply();
                        // Refreshes the header so the new stamp appears while the dialog closes.
                        setUpValue();
                        dialog.dismiss();
                        // "1" keeps the responder on duty. updateAutoLoginLogout only stops the
                        // distance loop for "0", so the loop keeps running.
                        isAvailable="1";
                        isDialogClose = true;
                        if (notificationManager != null) {
                            notificationManager.cancel(1);
                        }
                        if (new Connectivity(ResponderHome.this).isAvailable())
                            updateAutoLoginLogout();
                        // Cancelling the auto-logout Timer keeps the timeout from overriding the
                        // Yes answer.
                        if (mTimerOnDuty != null) {

                            mTimerOnDuty.cancel();
                            mTimerOnDuty.purge();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // responder is off duty: log out
                        dialog.dismiss();
                        isDialogClose = true;
                        isAvailable="0";
                        // Stops the hourly check, since the responder is going off duty.
                        stopTimer();

                        if (new Connectivity(ResponderHome.this).isAvailable())
                            updateAutoLoginLogout();
                        if (mTimerOnDuty != null) {
                            mTimerOnDuty.cancel();
                            mTimerOnDuty.purge();
                        }
                    }
                });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after show(), so it is false even if show() threw and was caught.
        isDialogClose = false;


        //log out automatically if the dialog is not answered in time
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "run: TIMER");
                alertDialog.dismiss();
                isAvailable = "0";
                if (new Connectivity(ResponderHome.this).isAvailable()) {
                    ResponderHome.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAutoLoginLogout();
                        }
                    });
                }
            }
        };


        // A new Timer per dialog. The field then points only at the latest one, which is what the
        // button handlers and onDestroy cancel.
        mTimerOnDuty = new Timer();
        mTimerOnDuty.schedule(mTimerTask, autoLogoutPeriod);


    }

    /**
     * Takes a View so it can serve as a click handler. It opens ResponderNotification.
     */
    public void movePanicUserInfo(View view) {
        Log.e(TAG, "movePanicUserInfo: ");
        startActivity(new Intent(context, ResponderNotification.class));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "onConnected: ");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "onConnectionSuspended: ");
    }

    /**
     * A failed Google API connection closes the screen.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ");
        finish();
    }

    /**
     * True when either the GPS or the network provider is enabled. An exception from
     * isProviderEnabled counts as that provider being off.
     */
    private boolean isGPSEnable() {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // These locals shadow the fields of the same names, which this method leaves unchanged.
        boolean gps_enabled= false,network_enabled = false;

        try {
            gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            return false;
        }


        return true;
    }


    /**
     * Requires internet first, so when offline it returns false with a toast even if GPS is on. It
     * then requires an enabled provider and a GPSTracker fix, and stores that fix in
     * myLatitude/myLongitude before returning true.
     */
    public  boolean isLocationAvailable() {

        if (new Connectivity(ResponderHome.this).isAvailable()){

            // The returned location is discarded here. The call only keeps the service's own
            // reading current.
            gpsLocationService.getLocation();

            if (isGPSEnable()) {
                GPSTracker gps;
                gps = new GPSTracker(this);

                if (gps.canGetLocation()) {

                    gps.getLocation();
                    myLatitude=gps.getLatitude();
                    myLongitude= gps.getLongitude();

                    Log.d(TAG, "hgasdfashdfah: "+"Lat"+gps.getLatitude()+"Lon"+gps.getLongitude());

                    return true;

                } else {
                    // can't get location
                    Log.d(TAG, "");
                    System.out.println("Unable");

                    return false;
                }
            }else {
                Toast.makeText(ResponderHome.this, "Please check location setting.Location Not Available!",Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        else {
            Toast.makeText(ResponderHome.this, "Internet connection not available", Toast.LENGTH_LONG).show();
        return false;
        }
    }

    /**
     * Asks Play Services whether the device settings meet a high-accuracy request. When the user
     * can fix them, it shows the system dialog with request code 1000.
     */
    private void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity) {
        final LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval 30,000 ms, fastest 5,000 ms. These only shape the settings check, since no
        // updates are requested here.
        request.setInterval(30000);
        request.setFastestInterval(5000);
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
        // Asks for the dialog to be shown even if the user declined it before.
        builder.setAlwaysShow(true);
        final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        Connectivity connectivityCheck = new Connectivity(ResponderHome.this);
                        // The connectivity result is discarded. The call is only made for any side
                        // effect of the check.
                        connectivityCheck.isAvailable();
                        Log.d("onlocation", "yes");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }


}
