/*
 * Drives the main panic screen. A tap, a shake countdown, a launch countdown or an incoming intent
 * action switches the alert flag between idle (true) and active (false), turns the background
 * black or red, and starts or stops a 15-second loop that posts the location to the activate
 * endpoint. Activation opens a bottom sheet to call the stored company number, and placing that
 * call, confirming by dialog or cancelling sends SMS to the saved contacts, either with a link
 * from getPPPUrl or with a cancellation text. Each Volley request here is a POST whose only form
 * field, token, holds the JSON body passed through AESBase64Wrapper, and replies are decoded the
 * same way before their data object is read. isLocationAvailable is the only place latitude and
 * longitude are filled, so it must succeed before any request that sends them. The screen also
 * slides three stacked panels, records audio, dials nearby police through a Places search and
 * toggles a separate follow-me tracking loop.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.OnAlarmReceiver;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.ShakeService;
import net.talrolor.panic.button.SmsDeliveredReceiver;
import net.talrolor.panic.button.SmsSentReceiver;
import net.talrolor.panic.button.interfaces.UserExistListener;
import net.talrolor.panic.button.place.GooglePlaces;
import net.talrolor.panic.button.place.PlaceDetails;
import net.talrolor.panic.button.place.PlacesList;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class PressButton extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Serves two roles: the repeat period in milliseconds of the alarm set in
     * sheduleAlarmForStartingService, and the first-attempt timeout of every DefaultRetryPolicy
     * below. With five retries and a backoff multiplier of 1.0, Volley adds the current timeout
     * times the multiplier after each failure, so the attempts wait 30, 60, 120, 240, 480 and 960
     * s, about 31.5 minutes in all before the error listener runs.
     */
    public static final int PERIOD = 30000;
    public static boolean isActivityRunning;
    /**
     * Read by onCreate, where true keeps the launch countdown from starting, and by onResume,
     * where true opens the shake countdown dialog and is then cleared. onPause and the activate
     * intent action also clear it, so one setting of the flag opens the shake dialog at most once.
     */
    public static boolean showTimerDialogBool = false;
    /**
     * Static handle to the instance, set in onCreate before any view work. Dialogs, permission
     * checks and the Places tasks use it as their Context, so it points at the most recently
     * created instance.
     */
    public static PressButton pressButtonCtx = null;
    /**
     * Filled by sheduleAlarmForStartingService with the system alarm manager and the repeating
     * broadcast it schedules.
     */
    public static AlarmManager mgr = null;
    public static PendingIntent pi = null;
    public Vibrator vibrate;
    /**
     * Trimmed copy of the company_name preference, "not available" when unset. It is reloaded in
     * onResume and sent as security_company_name by getPPPUrl, the panic and tracking requests and
     * panicResponder.
     */
    public static String company_name;
    public static boolean serviceStatus = false;
    /**
     * Device identifier from getIMEI, computed once in onCreate and sent as the imei field of
     * every request body built here.
     */
    public static String imei;
    private static final String TAG = "PressButton";
    /**
     * Set when shakeServiceTimerDialog opens and cleared by that dialog's Cancel button.
     */
    public static boolean isShakeDialogRunning = false;
    public static boolean isShakeActivated = false;
    public static Intent shakeServiceIntent;
    /**
     * Mirrors the add-alert checkbox. It is seeded from the checkbox's checked state in
     * intializeUI and kept in step by the listener set in onCreate.
     */
    public static boolean isAddAlert = false;
    private static final String NOTIFICATION_CHANNEL_ID = "BullHorn One2Many";
    /**
     * Request code for the storage prompt raised in isStoragePermissionGranted;
     * onRequestPermissionsResult matches on it.
     */
    private static final int RC_PERMISSION_WRITE_EXTERNAL_STORAGE = 101;
    /**
     * Request code for the combined phone-state and call prompt raised by checkPermissionStatus.
     */
    private static final int MULTIPLE_PERMISSIONS_ID = 2;

    private double mLatitude, mLongitude;
    /**
     * Radius in metres and place type handed to GooglePlaces.search by GetPlaceList when the
     * police button is tapped.
     */
    private double mRadius = 5000;
    private String mTypes = "police";
    /**
     * Central state flag: true means idle and false means a panic alert is active.
     * changeBackground and the call paths set it false, and stopAlert sets it true. sendSMS reads
     * it to choose between the location message and the cancellation text, so it must hold the
     * right value before sendSMSWithLocation is called. The settings, audio, add-alert and
     * view-alert taps act only while it is true.
     */
    private boolean alert = true;
    private ImageView activePanicImg;
    private PendingIntent stopPI;
    private ImageView trackLocationBtn;
    private ImageView likeBtn;
    private ImageView settingsBtn;
    private ImageView audioRecordingBtn;
    private ImageView addAlertsBtn;
    private ImageView viewAlertBtn;
    private ImageView dialPoliceNumber;
    private ImageView dialMedicalNumber;
    private ImageView dialFireNumber;
    private ImageView whatsappMsgBtn;
    private ImageView forSecurityMsgBtn;
    private ImageView rateAppBtn;
    private ImageView shareAppBtn;
    private ImageView bgImageView;
    private ImageView hornImageView;
    private ImageView textImageView;
    private ImageView buyBtn;
    private ImageView carRegistrationBtn;
    private ImageView panicButtonImg;
    private LinearLayout rootLayout;
    private TextView txtTitle;
    private ImageView humberger_icon;
    private TextView distanceTxt;
    private TextView homeCounterTxt;
    private ImageView responderLocFrame;
    private ImageView responderNumImage;
    private RelativeLayout responderActivateBtn;
    private RelativeLayout homeCounterView;
    private Handler responderHandler;
    private String isPanic = "";
    private BottomSheetDialog bottomSheetDialog;
    private View sheet;
    private Animation slide_down;
    private Animation slide_down_exit;
    private Animation slide_up_exit;
    private Animation slide_up;
    private TextView nonEmergencyHeaderTxt;
    private TextView spreadWordHeaderTxt;
    private TextView emergencyHeaderTxt;
    private RelativeLayout emergency_layout_header, non_emergency_header, spread_word_header, toolbar, emergency_button_layout;
    /**
     * Launch count loaded by LoadInt from the default-preferences key "key". onCreate copies it
     * into appCounter, adds one and saves it back.
     */
    private int countValue;
    private int appCounter = 0;
    /**
     * Display height in pixels less the status bar, set in onCreate. Panels parked at this y value
     * sit just below the visible area.
     */
    private int screenHeight;
    private int actualHeight;
    private FrameLayout frame_panic_screen, frame_non_emergency, frame_spread_word;
    /**
     * True after the spread-word footer has been opened. It makes the next tap on the
     * non-emergency header slide back down to the two-panel layout instead of up from the
     * emergency screen.
     */
    private boolean greenClickedBool = false;
    private boolean heightCheckBool = false;
    private float heightOfNonEmergencyFrame;
    /**
     * y position at which a panel shows only its header, as a footer: screenHeight minus the
     * toolbarSize dimension.
     */
    private float footerHeight;
    private String country_name;
    /**
     * Base header text size in pixels, read from the non-emergency header in onCreate. The panel
     * in focus gets textSize + 10 and the others get textSize.
     */
    private float textSize;
    private MediaRecorder myRecorder;
    private MediaPlayer myPlayer;
    /**
     * Path of the last file started by startRecording; play reads it back.
     */
    private String outputFile = null;
    private ImageView left_emergency_arrow, right_emergency_arrow, left_spread_word_arrow, left_non_emergency_arrow, right_spread_word_arrow, right_non_emergency_arrow;
    private int toolbarHeight;
    private Intent wearIntent;
    /**
     * True while no recording is running. The audio button starts a recording when this is true
     * and stops it when it is false.
     */
    boolean audio_check = true;
    /**
     * Derived in onResume from the isResponderPartner preference being "1". When false, the
     * responder menu entry is greyed, its action is blocked and the responder tile switches to the
     * coming-soon look.
     */
    private boolean isResponderPartner;
    private ProgressDialog pleaseWaitDialog;
    private Button cancelBtn;
    private TextView cancelTxt;
    private ProgressBar timerProgressBar;
    private TextView timerTxt;
    /**
     * Shared by showListDialog and shakeServiceTimerDialog, so it holds whichever of those dialogs
     * was created last. shakeServiceTimer's onFinish and the shake Cancel button dismiss that
     * dialog.
     */
    private AlertDialog normalalertDialog;
    private AlertDialog.Builder normalBuilder;
    private boolean location_boolean = true;
    private boolean sent_star_boolen = true;
    /**
     * Delay in milliseconds between reposts of the panic and tracking location runnables on
     * mHandler.
     */
    private static final long UPDATE_INTERWAL = 15000;
    private static final long ANIM_DURATION = 500;
    private String previousLatitude = "";
    private String previousLongitude = "";
    /**
     * Length in milliseconds of the launch countdown panicCounter, which ticks once a second.
     */
    private static final long HOME_COUNTER_INTERVAL = 10000;
    private boolean alertResponder;
    private AlertDialog.Builder homeTimerBuilder;
    private AlertDialog homeTimeralertDialog;
    /**
     * isHomeCounterRunning is set after the first countdown tick and cleared on finish.
     * isHomeCounterDialogRunning is set when the countdown dialog opens and cleared by its Cancel.
     * While either is true, a tick does not open another dialog.
     */
    private boolean isHomeCounterRunning, isHomeCounterDialogRunning;
    /**
     * Self-reposting runnables on mHandler. Removing them from mHandler is how the panic and
     * tracking loops are stopped.
     */
    private Runnable sendPanicLocationRunnable, sendLocationTrackRunnable;
    private Handler mHandler = null;
    /**
     * Whole seconds left. Both countdown timers share it and write it into timerTxt on each tick.
     */
    private int tickValue;
    public CheckBox checkAddAlert;
    /**
     * Set from the FROM_REGISTRATION and FROM_RESPONDER intent extras. Either one being true keeps
     * the launch countdown in onCreate and the shake dialog in onResume from starting.
     */
    private boolean isFromRegistration = false;
    private boolean isFromResponder = false;
    private SharedPreferences preferences = null;
    private SharedPreferences counterPreferences = null;
    private CheckBox onOffSwitch = null;
    private boolean testMode = false;
    /**
     * Recipients of the latest SMS batch, rebuilt by each sendSMSToContacts call.
     */
    private List<String> contacts = null;
    private Runnable callingRunnable;
    private Handler callingHandler;
    GoogleApiClient googleClient;
    private Tracker gaTracker = null;
    /**
     * Written by panicResponder from the server Message on a 503 or 400 Status, and by getPPPUrl
     * when it falls back to the fixed link.
     */
    private String message;
    private String urlPPP;
    /**
     * Converts pixels to scale-independent pixels by dividing by the display's scaledDensity,
     * which includes the user's font scale: 48 px at a scaledDensity of 3.0 gives 16 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    GPSLocationService gpsLocationService;
    /**
     * True while the follow-me loop runs. It is set only when the user confirms the tracking
     * dialog and is cleared on the next tap of the tracking button.
     */
    private boolean isTrackingActive = false;
    private TextView inputTxt;


    private String provider;

    /**
     * Creates the GPS helper and calls getLocation once at startup, then builds the Play services
     * client with the location API. onStart connects this client and onStop disconnects it, so
     * this must run in onCreate first.
     */
    private void initiateLocation() {
        gpsLocationService = new GPSLocationService(PressButton.this);
        gpsLocationService.getLocation();
        googleClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    /**
     * This will start recording
     *
     * @param view
     */
    private void startRecording(View view) {
        // Builds the file name from the current time to the second, with pattern yyyyMMddHHmmss
        // followed by "audio.3gpp", inside a One2Many folder under external storage, so the file
        // names sort by start time.
        try {
            String outputStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            File sd = Environment.getExternalStorageDirectory();
            File dir = new File(sd + "/One2Many/");
            if (!dir.exists()) {
                // mkdir creates one level only, which is enough because the external storage root
                // already exists.
                dir.mkdir();
            }
            outputFile = dir.getAbsolutePath() + "/" + outputStr + "audio.3gpp";

            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, then prepare before start. Setting the encoder before the format throws
            // IllegalStateException, which the catch below only prints.
            myRecorder = new MediaRecorder();
            myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            myRecorder.setOutputFile(outputFile);

            myRecorder.prepare();
            myRecorder.start();
            // These lines run only after start succeeds, so after a caught exception audio_check
            // stays true and the button keeps its inactive image.
            audio_check = false;
            audioRecordingBtn.setImageResource(R.drawable.record_active);
            Toast.makeText(getApplicationContext(), "Start recording...", Toast.LENGTH_SHORT).show();
        } catch (
                IllegalStateException e) {

            e.printStackTrace();
        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This will stop recording.
     *
     * @param view
     */
    private void stopRecording(View view) {
        try {
            // The button image is reset before stop, so it shows inactive even when stop throws,
            // for example when the recorder is stopped before it has captured any data.
            audioRecordingBtn.setImageResource(R.drawable.record_inactive);
            myRecorder.stop();
            myRecorder.release();
            myRecorder = null;
            audio_check = true;
            Toast.makeText(getApplicationContext(), "Stop recording...", Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (RuntimeException e) {

            e.printStackTrace();
        }
    }

    /**
     * Plays the file named by outputFile with a new MediaPlayer. Any failure, including having
     * made no recording yet in this instance, is caught and only printed.
     */
    private void play(View view) {
        try {
            myPlayer = new MediaPlayer();
            myPlayer.setDataSource(outputFile);
            myPlayer.prepare();
            myPlayer.start();
            Toast.makeText(getApplicationContext(),
                    "Start play the recording...",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void onClickTransparency(View view) {
        // Stores FirstLaunch as false with commit, which writes synchronously, then hides the
        // tapped overlay.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FirstLaunch", false);
        editor.commit();

        view.setVisibility(View.GONE);

    }

    /**
     * Returns to the emergency layout. The toolbar goes back to the top, the panic panel sits just
     * below it, the non-emergency panel is parked as a footer at footerHeight and the spread-word
     * panel is pushed off-screen to screenHeight. Clearing greenClickedBool makes the next
     * non-emergency tap take the upward branch.
     */
    private void onClickEmergencyHeaderLayout(View view) {
        int toolBarHeight = toolbar.getHeight();
        int panicBtnHeader = emergency_layout_header.getHeight();
        toolbar.animate().y(0).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        heightCheckBool = true;
        frame_panic_screen.animate().y(toolBarHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        frame_non_emergency.animate().y(footerHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        frame_spread_word.animate().y(screenHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        greenClickedBool = false;
        // Posted ANIM_DURATION later so the text sizes and arrows change once the 500 ms slide has
        // finished, not while the panels are moving.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emergencyHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize + 10));
                nonEmergencyHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                right_emergency_arrow.setVisibility(View.GONE);
                left_emergency_arrow.setVisibility(View.GONE);

                left_non_emergency_arrow.setVisibility(View.VISIBLE);
                right_non_emergency_arrow.setVisibility(View.VISIBLE);
            }
        }, ANIM_DURATION);


    }

    @SuppressLint("NewApi")
    public void onClickNonEmergencyHeaderLayout(View view) {
        // Two starting points. From the emergency layout (greenClickedBool false), the
        // non-emergency panel rises to just under the emergency header, the toolbar slides up by
        // that height and the spread-word panel becomes the footer. From the spread-word layout,
        // the emergency header returns and the non-emergency panel drops back below it.
        if (!greenClickedBool) {
            int emergencyHeight = emergency_layout_header.getHeight();
            float xAxis = footerHeight;
            // Worked example: with an emergency header 150 px tall, the non-emergency panel stops
            // at y 150 and the toolbar moves to y -150. The two headers then stack at the top, and
            // the panic panel is drawn from y 0.
            frame_non_emergency.animate().y(emergencyHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
            toolbar.animate().y(-emergencyHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
            frame_panic_screen.animate().y(0).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
            frame_spread_word.animate().y(xAxis).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
            frame_spread_word.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nonEmergencyHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize + 10));
                    emergencyHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    // Rotating the emergency arrows by 180 degrees flips their direction for this
                    // layout; onClickEmergencyHeaderLayout hides them again.
                    right_emergency_arrow.setRotation(180);
                    left_emergency_arrow.setRotation(180);
                    right_emergency_arrow.setVisibility(View.VISIBLE);
                    left_emergency_arrow.setVisibility(View.VISIBLE);

                    left_non_emergency_arrow.setVisibility(View.GONE);
                    right_non_emergency_arrow.setVisibility(View.GONE);
                }
            }, ANIM_DURATION);
        } else {

            // Return from the spread-word layout. The emergency header, which
            // onClickSpreadWordFooterLayout hid, is made visible again and slid to y 0, and the
            // non-emergency panel goes just under it at one header height.
            int headerHeight = non_emergency_header.getHeight();
            emergency_layout_header.setVisibility(View.VISIBLE);
            emergency_layout_header.animate().y(0).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
            heightCheckBool = true;
            frame_non_emergency.animate().y(headerHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
            frame_spread_word.animate().y(footerHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the slide to footerHeight ends, the spread-word panel is snapped to
                    // screenHeight, fully below the visible area.
                    frame_spread_word.setY(screenHeight);
                    right_non_emergency_arrow.setRotation(0);
                    left_non_emergency_arrow.setRotation(0);
                    nonEmergencyHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize + 10));
                    spreadWordHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    right_non_emergency_arrow.setVisibility(View.GONE);
                    left_non_emergency_arrow.setVisibility(View.GONE);
                    left_spread_word_arrow.setVisibility(View.VISIBLE);
                    right_spread_word_arrow.setVisibility(View.VISIBLE);
                }
            }, ANIM_DURATION);


        }
    }

    /**
     * Opens the spread-word panel. The emergency header slides above the top by one header height,
     * the non-emergency panel moves to y 0 and the spread-word panel stops just under it. Setting
     * greenClickedBool makes the next non-emergency tap take the return branch.
     */
    private void onClickSpreadWordFooterLayout(View view) {
        greenClickedBool = true;
        int headerHeight = non_emergency_header.getHeight();
        emergency_layout_header.animate().y(-headerHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        frame_non_emergency.animate().y(0).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        // Sets y 0 at once as well as animating to it; convertDpToPixel(0, ...) is 0 at any
        // density.
        frame_non_emergency.setY(convertDpToPixel(0, getApplicationContext()));
        frame_spread_word.animate().y(headerHeight).setDuration(ANIM_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        right_non_emergency_arrow.setRotation(180);
        left_non_emergency_arrow.setRotation(180);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spreadWordHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize + 10));
                nonEmergencyHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                right_non_emergency_arrow.setVisibility(View.VISIBLE);
                left_non_emergency_arrow.setVisibility(View.VISIBLE);
                left_spread_word_arrow.setVisibility(View.GONE);
                right_spread_word_arrow.setVisibility(View.GONE);
                // The emergency header is hidden only after the slide, so it is still drawn while
                // it moves out. The return branch of onClickNonEmergencyHeaderLayout shows it
                // again.
                emergency_layout_header.setVisibility(View.GONE);

            }
        }, ANIM_DURATION);

    }

    /**
     * Ten-second countdown behind the shake dialog, ticking once a second. Each tick vibrates for
     * one second and shows the whole seconds left. On finish, the dialog in normalalertDialog is
     * dismissed and alert_alarm_from_headset toggles the panic state. Although this is a field
     * initializer, vibrate and timerTxt are only read after start has been called from
     * shakeServiceTimerDialog.
     */
    private CountDownTimer shakeServiceTimer = new CountDownTimer(10000, 1000) {

        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 9980 ms left gives 9, and 1050 ms gives 1.
            tickValue = (int) (millisUntilFinished / 1000);
            vibrate.vibrate(1000);
            runOnUiThread(new Runnable() {
                public void run() {
                    timerTxt.setText("" + tickValue);
                }
            });


        }

        // Dismissing normalalertDialog first clears the countdown dialog before the call sheet
        // opened by alert_alarm_from_headset appears.
        public void onFinish() {
            normalalertDialog.dismiss();
            alert_alarm_from_headset();

        }
    };

    private void showDialogNotificationAction() {
        try {
            // Inflates with the static pressButtonCtx, so the sheet belongs to the most recently
            // created instance.
            View view = pressButtonCtx.getLayoutInflater().inflate(R.layout.calling_bottom_sheet_layout, null);
            bottomSheetDialog = new BottomSheetDialog(pressButtonCtx);

            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();

            TextView companyNumber = bottomSheetDialog.findViewById(R.id.call_center);
            if (preferences.getString("company_name", "").equals("RangerSecurity")) {
                companyNumber.setText("Call " + preferences.getString("company_number", ""));
            } else {
                companyNumber.setText("Call " + preferences.getString("company_number", ""));
            }

            LinearLayout buttonCall = view.findViewById(R.id.buttonCall);
            LinearLayout buttonCancel = view.findViewById(R.id.buttonCancel);

            // Call closes the sheet and runs callingRunnable at once on callingHandler, creating
            // the handler if it is null. The phone call and the SMS both follow from that
            // runnable.
            buttonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    if (callingHandler != null) {
                        callingHandler.postDelayed(callingRunnable, 0);
                    } else {
                        callingHandler = new Handler();
                        callingHandler.postDelayed(callingRunnable, 0);
                    }

                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                }
            });
            // design_bottom_sheet is the container id used by the support design library's
            // BottomSheetDialog; clearing its background lets the inflated layout supply its own.
            // Any exception while building the sheet is caught, so the alert continues without the
            // sheet.
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void alertDialog() {
        // Language picker that stores the choice under "language" in the myLaungage preferences
        // and applies it with updateRes. It does not recreate the activity, so views that are
        // already inflated keep their current text.
        SharedPreferences sp2 = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        String languages = sp2.getString("language", "");
        int selectedIndex;
        if (languages != null && languages.equals("en"))
            selectedIndex = 0;
        else
            selectedIndex = 1;
        final String Language[] = {"ENGLISH", "FRENCH"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Language...")
                .setSingleChoiceItems(Language, selectedIndex, new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Language[which].equals("ENGLISH")) {
                            SharedPreferences.Editor editor = getSharedPreferences("myLaungage", MODE_PRIVATE).edit();
                            editor.putString("language", "en");
                            editor.apply();
                            updateRes("en");
                        } else {
                            SharedPreferences.Editor editor = getSharedPreferences("myLaungage", MODE_PRIVATE).edit();
                            editor.putString("language", "fr");
                            editor.apply();
                            updateRes("fr");
                        }
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Language...");
        final String Language[] = {"ENGLISH", "FRENCH"};
        // Language picker opened from the menu. It reads and writes the selectedLanguage
        // preferences that onCreate uses, so the choice survives restarts.
        SharedPreferences sp2 = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        String language = sp2.getString("language", "");
        Log.d(PressButton.TAG, "showAlertDialog: " + language);
        int selectedIndex;
        // Preselects FRENCH only when the stored value is "fr". "en", the empty default or any
        // other stored value selects ENGLISH.
        if (language != null && language.equals("en") || !language.equals("fr"))
            selectedIndex = 0;
        else
            selectedIndex = 1;

        builder.setSingleChoiceItems(Language, selectedIndex, new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case 0:

                        SharedPreferences.Editor editor = getSharedPreferences("selectedLanguage", MODE_PRIVATE).edit();
                        editor.putString("language", "en");
                        editor.apply();

                        // update language to english
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            updateRes("en");
                            // recreate rebuilds the activity so that onCreate runs updateRes with
                            // the stored code before inflating the layout.
                            recreate();
                        }

                        dialog.dismiss();
                        break;

                    case 1:

                        SharedPreferences.Editor editor2 = getSharedPreferences("selectedLanguage", MODE_PRIVATE).edit();
                        editor2.putString("language", "fr");
                        editor2.apply();

                        // update language to french
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            updateRes("fr");
                            recreate();
                        }

                        dialog.dismiss();
                        break;
                }

            }
        });

        AlertDialog alertDialog = builder.create();

        //Used to set alertDialog show & cancel on touch outside
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    public void popupemenu() {
        // Menu anchored to the settings button; the click listener returns false for every item.
        PopupMenu popup = new PopupMenu(this, settingsBtn);
        popup.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());
        // Index 1 of main_menu is taken as the responder entry, and its title is replaced by fixed
        // grey text.
        if (!isResponderPartner) {
            // grey out the responder entry
            MenuItem responderItem = popup.getMenu().getItem(1);
            SpannableString title = new SpannableString("Register/Login As Responder");
            title.setSpan(new ForegroundColorSpan(Color.GRAY), 0, title.length(), 0);
            responderItem.setTitle(title);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.about:
                        startActivity(new Intent(PressButton.this, About.class));
                        break;
                    case R.id.dialog_language:
                        showAlertDialog();
                        break;
                    case R.id.how_to:
                        startActivity(new Intent(PressButton.this, HowToUse.class));
                        break;
                    case R.id.how_to_use_responder:
                        startActivity(new Intent(PressButton.this, HowToUseResponder.class));
                        break;
                    case R.id.play_audio: {
                        // listFiles returns null when the One2Many folder does not exist, so both
                        // an absent folder and an empty one end in the no-audio toast.
                        File[] files = new File(Environment.getExternalStorageDirectory() + "/One2Many/").listFiles();
                        if (files != null && files.length > 0) {
                            startActivity(new Intent(PressButton.this, AudioActivity.class));
                            break;
                        }
                        Toast.makeText(PressButton.this, "No audio file available !", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case R.id.policy:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PRIVACY_POLICY_URL)));
                        break;
                    case R.id.rate:
                        new AppRater().showRateDialog(PressButton.this);
                        break;
                    case R.id.register_login_responder:
                        // For non-partners this entry is greyed by the check above, and tapping it
                        // does nothing.
                        if (isResponderPartner) {
                            startActivity(new Intent(PressButton.this, ResponderLoginActivity.class));
                        }
                        break;
                    case R.id.terms_of_use:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_OF_USE_URL)));
                        break;
                    case R.id.update_profile:
                        startActivity(new Intent(PressButton.this, Registration.class));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.show();
    }

    private int checkAppCounter(int val) {
        // Returns the APP_OPENED count from the default preferences, or 0 when it was never
        // stored.
        counterPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return counterPreferences.getInt("APP_OPENED", 0);
    }

    /**
     * commit writes synchronously, so the value is on disk before onCreate continues.
     */
    private void SaveInt(String key, int value) {
        counterPreferences = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext());

        SharedPreferences.Editor editor = counterPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void LoadInt() {
        counterPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        countValue = counterPreferences.getInt("key", 0);
    }

    /**
     * Switches the app Resources to the given language code, lowercased first so "FR" and "fr"
     * give the same Locale. It changes the shared Configuration in place and applies it with
     * updateConfiguration, which affects resources loaded afterwards but not views that are
     * already inflated.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateRes(String Code) {
        // change the language code according to the every language
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)

            configuration.setLocale(new Locale(Code.toLowerCase()));
        resources.updateConfiguration(configuration, dm);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The stored language (English when unset) is applied before
        // setContentView so the inflated layout uses it. pressButtonCtx is set before anything
        // that uses it, and preferences is loaded before the company name, the shake-service check
        // and the listeners read it.
        super.onCreate(savedInstanceState);
        SharedPreferences sp3 = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        String language = sp3.getString("language", "en");
        updateRes(language);

        /** set view to activity layout **/
        setContentView(R.layout.pressbutton_activity);
        pressButtonCtx = this;

        /** xml Parent View **/
        humberger_icon = (ImageView) findViewById(R.id.humberger_icon);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        // When true, these extras suppress the automatic launch countdown below and the shake
        // dialog in onResume.
        isFromRegistration = getIntent().getBooleanExtra("FROM_REGISTRATION", false);
        isFromResponder = getIntent().getBooleanExtra("FROM_RESPONDER", false);

        // initiateLocation must run before onStart, which calls connect on the client it builds.
        isActivityRunning = true;
        initiateLocation();
        vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels this app's notification with id 0, if one is showing.
        manager.cancel(0);
        /*
         * Initialize Shared Preferences
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        company_name = preferences.getString("company_name", "not available").trim();
        country_name = preferences.getString("security_company_name", "not available").trim();
        // Writes "1" on every launch; onResume later turns this into isResponderPartner.
        preferences.edit().putString("isResponderPartner", "1").apply();

        imei = getIMEI();

        intializeUI();

        // Launch counter example: a stored 4 is loaded, incremented to 5 and committed under
        // "key".
        LoadInt();
        appCounter = countValue;
        appCounter++;
        SaveInt("key", appCounter);

        // ShakeService runs only while no responder is logged in. onResume repeats this check and
        // also requires isShakeActivated.
        if (!preferences.getBoolean("isResponderLoggedIn", false))
            startService(shakeServiceIntent = new Intent(getApplicationContext(), ShakeService.class));
        else
            stopService(new Intent(getApplicationContext(), ShakeService.class));

        // Read after intializeUI has found the header views. emergencyHeaderTxt was already
        // enlarged there, so the base size is taken from the non-emergency header.
        textSize = nonEmergencyHeaderTxt.getTextSize();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Worked example: a display height of 1920 px with a 72 px status bar gives a screenHeight
        // of 1848.
        screenHeight = displaymetrics.heightPixels - getStatusBarHeight();

        actualHeight = displaymetrics.heightPixels;

        // A view's height is 0 until the first layout pass, which has not run during onCreate, so
        // the toolbar height is read 500 ms later.
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbarHeight = toolbar.getHeight();
            }
        }, 500);

        heightOfNonEmergencyFrame = screenHeight - convertDpToPixel(50, getApplicationContext());
        // Continuing the example with a toolbarSize of 168 px: footerHeight is 1848 - 168 = 1680,
        // so a panel parked there shows its top 168 px.
        footerHeight = screenHeight - getResources().getDimensionPixelSize(R.dimen.toolbarSize);
        // Initial layout: the panic panel is 50 dp down (150 px at 480 dpi), the non-emergency
        // panel is at screenHeight and the spread-word panel is 50 dp further down. Both lower
        // panels stay off-screen until a header tap moves them.
        frame_panic_screen.setY(convertDpToPixel(50, getApplicationContext()));
        frame_non_emergency.setY(screenHeight);
        frame_spread_word.setY((screenHeight + convertDpToPixel(50, getApplicationContext())));

        // Type 0 is a silent account check. When offline, the popup's OK button closes the
        // activity.
        if ((new Connectivity(this)).isAvailable()) {
            getUserDetails(0);
        } else {
            showInternetErrorPopup();
        }

        // Shown once, because showUpdateSettingDialog stores the updateSettingDialog flag as soon
        // as the dialog opens.
        if (!preferences.contains("updateSettingDialog")) {
            showUpdateSettingDialog();
        }
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        // callingHandler and mHandler are created here on the main thread, so their runnables run
        // on the UI thread; onDestroy clears them.
        callingHandler = new Handler();
        mHandler = new Handler();
        // Places the call to the stored company_number and then sends the location SMS. Below API
        // 26, the call is started for a result and the SMS goes out from onActivityResult. From
        // API 26, the SMS is sent right after startActivity. If checkPermissionStatus has to ask
        // for permission, it returns false and the runnable does nothing, so the user must tap
        // Call again.
        callingRunnable = new Runnable() {
            @Override
            public void run() {

                String phoneNumber = preferences.getString("company_number", "");

                if (phoneNumber != null) {

                    if (checkPermissionStatus()) {
                        if (Build.VERSION.SDK_INT < 26) {

                            String dial = "tel:" + phoneNumber;
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse(dial));
                            if (Build.VERSION.SDK_INT > 23) {
                                if (ActivityCompat.checkSelfPermission(pressButtonCtx,
                                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                            }
                            startActivityForResult(callIntent, Constants.CALLING_REQUEST_CODE);
                        }
                    }
                    if (checkPermissionStatus() && Build.VERSION.SDK_INT >= 26) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        if (ActivityCompat.checkSelfPermission(PressButton.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(callIntent);
                        callingHandler.removeCallbacks(null);
                        // Same ordering as in onActivityResult: alert goes false before the SMS
                        // call on the API 26+ path.
                        alert = false;
                        sendSMSWithLocation();
                    }

                }
            }
        };


        //run once every mInterval secounds
        sendPanicLocationRunnable = new Runnable() {
            @Override
            public void run() {
                // The chain continues only while a location is available. One failed check
                // (offline, providers off or no fix) ends the 15 s loop until an alert path runs
                // it again.
                if (isLocationAvailable()) {
                    sendPanicAlertVolley();
                    mHandler.postDelayed(sendPanicLocationRunnable, UPDATE_INTERWAL);
                }
            }
        };

        sendLocationTrackRunnable = new Runnable() {
            @Override
            public void run() {


                if (isLocationAvailable()) {
                    sendLocationTrackVolley();
                    Log.d(TAG, "run: SendLocationTrack");
                }
                // Unlike the panic loop, this runnable reposts even when the location check fails.
                // Tracking keeps retrying every 15 s until trackLocation removes it or a server
                // reply other than success "1" does.
                mHandler.postDelayed(sendLocationTrackRunnable, UPDATE_INTERWAL);
            }
        };


        preferences.getBoolean("FirstLaunch", true);

        // The panic tap first checks the account with type 1. userExistListener then shows the
        // start or the stop confirmation, depending on alert.
        panicButtonImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserDetails(1);
            }
        });

        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PressButton.this, BuyActivity.class);
                startActivity(intent);
            }
        });

        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReviewAppClicked(view);

            }
        });
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alert)
                    popupemenu();
            }
        });
        emergency_layout_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickEmergencyHeaderLayout(view);
            }
        });
        non_emergency_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickNonEmergencyHeaderLayout(view);
            }
        });
        spread_word_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSpreadWordFooterLayout(view);
            }
        });

        // The location check runs before trackLocation in both directions, so stopping tracking
        // also needs a fix and a connection; otherwise the tap only shows a toast.
        trackLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLocationAvailable())
                    trackLocation(view);
            }
        });

        // isStoragePermissionGranted asks for the permission and returns false on the first tap,
        // so recording starts on a later tap after the grant.
        audioRecordingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (alert) {


                    if (audio_check) {
                        if (isStoragePermissionGranted()) {
                            startRecording(view);
                        } else
                            Toast.makeText(PressButton.this, "Permission not granted.", Toast.LENGTH_SHORT).show();
                    } else {
                        stopRecording(view);

                    }
                }
            }
        });

        addAlertsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alert) {
                    getUserDetails(2);
                }
            }
        });
        viewAlertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alert) {
                    Intent intent = new Intent(PressButton.this, MapActivity.class);
                    startActivity(intent);
                }

            }
        });
        // The police button needs a location fix to search nearby. The medical and fire buttons
        // dial fixed numbers from string resources.
        dialPoliceNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialerForPolice();
            }
        });
        dialMedicalNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialerForMedical();
            }
        });
        dialFireNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialerForfire();
            }
        });
        whatsappMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnWhatsApp(view);
            }
        });

        forSecurityMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSecurityClicked(view);
            }
        });
        rateAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReviewAppClicked(view);
            }
        });
        shareAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareAppClicked(view);
            }
        });

        // Runs before the countdown check. An activate or stop action that finds the screen idle
        // sets alert to false through alert_alarm_from_headset, which keeps panicCounter from
        // starting.
        checkIntentAction(getIntent());

        // Launch countdown: unless the screen opened in the active state, with a shake dialog
        // pending, or from registration or the responder flow, a 10 s countdown starts and fires
        // the alert when it ends.
        if (alert && !showTimerDialogBool && !isFromRegistration && !isFromResponder) {
            panicCounter.start();
        }
        checkAddAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isAddAlert = isChecked;

            }
        });
        responderLocFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isResponderPartner) {
                    showOtherCompanyDialog();
                }
            }
        });
    }

    /**
     * From API 23, collects READ_PHONE_STATE and CALL_PHONE if they are not granted, requests them
     * in one prompt under MULTIPLE_PERMISSIONS_ID and returns false at once. It returns true only
     * when both are already granted. onRequestPermissionsResult only logs the storage code, so the
     * caller has to run again after a grant. Below API 23 the install-time grant applies and it
     * returns true.
     */
    private boolean checkPermissionStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int phoneStatePermission = ActivityCompat.checkSelfPermission(pressButtonCtx, Manifest.permission.READ_PHONE_STATE);
            int callPhonePermission = ActivityCompat.checkSelfPermission(pressButtonCtx, Manifest.permission.CALL_PHONE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_ID);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Looks up every view the screen uses. It must run after setContentView and before any
     * listener or text-size code in onCreate. On the first pass alert is true and mHandler is
     * still null, so neither branch at the end runs.
     */
    private void intializeUI() {


        rootLayout = (LinearLayout) findViewById(R.id.home_layout);
        frame_panic_screen = (FrameLayout) findViewById(R.id.frame_panic_screen);
        frame_non_emergency = (FrameLayout) findViewById(R.id.frame_non_emergency);
        frame_spread_word = (FrameLayout) findViewById(R.id.frame_spread_word);
        non_emergency_header = (RelativeLayout) findViewById(R.id.non_emergency_header);
        emergency_layout_header = (RelativeLayout) findViewById(R.id.emergency_layout_header);
        spread_word_header = (RelativeLayout) findViewById(R.id.spread_word_header);
        panicButtonImg = (ImageView) findViewById(R.id.deactive_panic_img);
        activePanicImg = (ImageView) findViewById(R.id.active_panic_img);
        responderLocFrame = findViewById(R.id.image_responder_frame);
        responderNumImage = findViewById(R.id.image_responder_placeholder);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        buyBtn = (ImageView) findViewById(R.id.btn_buy);
        likeBtn = (ImageView) findViewById(R.id.likeBtn);
        settingsBtn = (ImageView) findViewById(R.id.settingsBtn);
        left_emergency_arrow = (ImageView) findViewById(R.id.left_emergency_arrow);
        left_emergency_arrow.setVisibility(View.GONE);
        right_emergency_arrow = (ImageView) findViewById(R.id.right_emergency_arrow);
        right_emergency_arrow.setVisibility(View.GONE);
        left_spread_word_arrow = (ImageView) findViewById(R.id.left_spread_word_arrow);
        right_spread_word_arrow = (ImageView) findViewById(R.id.right_spread_word_arrow);
        left_non_emergency_arrow = (ImageView) findViewById(R.id.left_non_emergency_arrow);
        right_non_emergency_arrow = (ImageView) findViewById(R.id.right_non_emergency_arrow);
        activePanicImg = (ImageView) findViewById(R.id.active_panic_img);
        buyBtn = (ImageView) findViewById(R.id.btn_buy);
        likeBtn = (ImageView) findViewById(R.id.likeBtn);
        settingsBtn = (ImageView) findViewById(R.id.settingsBtn);
        onOffSwitch = (CheckBox) findViewById(R.id.home_test_mode);

        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_down_exit = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_exit);
        slide_up_exit = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_exit);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        non_emergency_header = (RelativeLayout) findViewById(R.id.non_emergency_header);
        emergency_layout_header = (RelativeLayout) findViewById(R.id.emergency_layout_header);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        emergency_button_layout = (RelativeLayout) findViewById(R.id.emergency_button_layout);
        spread_word_header = (RelativeLayout) findViewById(R.id.spread_word_header);
        trackLocationBtn = (ImageView) findViewById(R.id.iv_follow_me);
        left_emergency_arrow = (ImageView) findViewById(R.id.left_emergency_arrow);
        left_emergency_arrow.setVisibility(View.GONE);
        right_emergency_arrow = (ImageView) findViewById(R.id.right_emergency_arrow);
        right_emergency_arrow.setVisibility(View.GONE);
        left_spread_word_arrow = (ImageView) findViewById(R.id.left_spread_word_arrow);
        right_spread_word_arrow = (ImageView) findViewById(R.id.right_spread_word_arrow);
        left_non_emergency_arrow = (ImageView) findViewById(R.id.left_non_emergency_arrow);
        right_non_emergency_arrow = (ImageView) findViewById(R.id.right_non_emergency_arrow);
        addAlertsBtn = (ImageView) findViewById(R.id.addAlertsBtn);
        checkAddAlert = (CheckBox) findViewById(R.id.checkbox_add_alert);
        // Seeds the static flag from the checkbox's initial checked state.
        isAddAlert = checkAddAlert.isChecked();
        viewAlertBtn = (ImageView) findViewById(R.id.viewAlertBtn);
        trackLocationBtn = (ImageView) findViewById(R.id.iv_follow_me);
        audioRecordingBtn = (ImageView) findViewById(R.id.audioRecordingBtn);
        dialPoliceNumber = (ImageView) findViewById(R.id.local_police_img_btn);
        dialMedicalNumber = (ImageView) findViewById(R.id.medical_img_btn);
        dialFireNumber = (ImageView) findViewById(R.id.fire_img_btn);
        whatsappMsgBtn = (ImageView) findViewById(R.id.whatsappMsgBtn);
        forSecurityMsgBtn = (ImageView) findViewById(R.id.forSecurityMsgBtn);
        rateAppBtn = (ImageView) findViewById(R.id.rateAppBtn);
        shareAppBtn = (ImageView) findViewById(R.id.shareAppBtn);
        emergencyHeaderTxt = (TextView) findViewById(R.id.emergencyHeaderTxt);
        spreadWordHeaderTxt = (TextView) findViewById(R.id.spreadWordHeaderTxt);
        nonEmergencyHeaderTxt = (TextView) findViewById(R.id.nonEmergencyHeaderTxt);
        distanceTxt = findViewById(R.id.text_distance);
        homeCounterTxt = findViewById(R.id.text_homeCounter);

        if (!alert)
            changeBackground();
        else if (mHandler != null)
            stopAlert();

        Log.d(TAG, "headerTxtSize_big:" + getResources().getDimension(R.dimen.headerTxtSize_big));
        // The emergency header starts enlarged to headerTxtSize_big plus 10 px, the same extra 10
        // px the panel taps give the header in focus.
        emergencyHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDimension(R.dimen.headerTxtSize_big) + 10));

    }

    /**
     * Returns true when writing to storage is already allowed. Otherwise, from API 23, it raises
     * the prompt under RC_PERMISSION_WRITE_EXTERNAL_STORAGE and returns false at once, so the
     * action that asked has to be retried.
     */
    private boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(pressButtonCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
                return true;
            } else {
                Log.v("Permission", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION_WRITE_EXTERNAL_STORAGE);
                return false;
            }

        } else {
            //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission", "Permission is granted");

            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the prompt was dismissed or interrupted without an answer,
        // so nothing is read.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case RC_PERMISSION_WRITE_EXTERNAL_STORAGE: {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.v(TAG, "RC_PERMISSION_WRITE_EXTERNAL_STORAGE: " + permissions[0] + "was " + grantResults[0]);
                }
            }
            break;
        }
    }

    /**
     * Sends the share text to a single app by setting its package on an ACTION_SEND intent. If
     * that app is not installed, startActivity throws ActivityNotFoundException, which the catch
     * turns into a toast.
     */
    private void shareOnWhatsApp(View view) {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.whats_app_text_share));
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(pressButtonCtx, "WhatsApp not Installed!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }


    }

    /**
     * ACTION_SEND with no fixed package, so any app that handles text/plain can receive the email
     * share text.
     */
    private void onSecurityClicked(View view) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "One2Many");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text_text_share));
        startActivity(intent);

    }

    private void onReviewAppClicked(View view) {
        AppRater appRater = new AppRater();
        appRater.showRateDialog(this);
    }

    /**
     * Same plain-text share as onSecurityClicked, carrying the app share text instead.
     */
    private void onShareAppClicked(View view) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "One2Many");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
        startActivity(intent);

    }

    /**
     * When an intent is delivered to this running instance, its action is dispatched the same way
     * as at creation. setIntent is not called, so getIntent still returns the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("onNewIntent", "onNewIntent");
        checkIntentAction(intent);

    }

    /**
     * Schedules a wakeup broadcast to OnAlarmReceiver, repeating every PERIOD (30 s) of elapsed
     * time since boot. A trigger time of 0 is already past, so the first broadcast is due at once.
     * From API 19 setRepeating is inexact, so deliveries can drift.
     */
    private void sheduleAlarmForStartingService() {
        Log.d(TAG, "Boot reciver called...");
        mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this,
                OnAlarmReceiver.class);
        pi = PendingIntent.getBroadcast(this, 0,
                intent, 0);
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, PERIOD, pi);
        Log.d(TAG, "scheduling alarm...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "sendSMS: onActivityResult");
        // The call started by callingRunnable below API 26 returns here. alert is set false
        // before sendSMSWithLocation so the location message, not the cancel text, is sent.
        if (requestCode == Constants.CALLING_REQUEST_CODE) {
            callingHandler.removeCallbacks(null);
            alert = false;
            sendSMSWithLocation();
        }
        // A result for request code 20001 that arrives with both location providers off returns
        // the screen to idle and posts the deactivate request.
        if (requestCode == 20001 && !isGPSEnable()) {
            stopAlert();
            mHandler.removeCallbacks(null);
        }
    }

    /**
     * Gatekeeper for every location-based action. It fails with a toast when offline, when both
     * providers are off, or when there is no fix or the fix has a latitude of exactly 0. On
     * success it stores latitude and longitude as strings, plus accuracy, altitude and provider,
     * in fields that the request bodies and GetPlaceList read later.
     */
    private boolean isLocationAvailable() {

        if (!(new Connectivity(this).isAvailable())) {
            Toast.makeText(PressButton.this, "Internet connection not available", Toast.LENGTH_LONG).show();
            return false;
        }

        // getLocation is called before the provider check, so the helper is asked for a location
        // even when the check below then fails.
        Location location = gpsLocationService.getLocation();

        if (!isGPSEnable()) {
            Toast.makeText(this, "Please check location setting.Location Not Available!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (location != null && location.getLatitude() != 0) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            accuracy = location.getAccuracy();
            altitude = location.getAltitude();
            provider = location.getProvider();
            String logMsg = ("Latitude: " + latitude + "\n" +
                    "Longitude: " + longitude + "\n" +
                    "Altitude: " + altitude + "\n" +
                    "Accuracy: " + accuracy + "\n" +
                    "Provider: " + provider + "\n");

            Log.d(TAG, "isLocationAvailable:" + logMsg);
            return true;
        } else {
            Toast.makeText(this, "Please try again!", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Enters the active state and starts the panic location loop without the call sheet or any
     * SMS.
     */
    public void GetLatLog() {
        if (isLocationAvailable()) {
            changeBackground();
            //Run timer
            sendPanicLocationRunnable.run();
        }

    }

    /**
     * Filled by isLocationAvailable along with latitude, longitude and provider; here they are
     * only logged.
     */
    private float accuracy;
    private double altitude;


    /**
     * Toggles follow-me tracking. Starting needs the user's OK, and the first location post
     * happens 15 s later. Stopping removes the loop, posts the stop request and resets the icon.
     * The active icon is set by a successful track reply or by onResume, not here.
     */
    private void trackLocation(View view) {
        if (!(new Connectivity(PressButton.this).isAvailable())) {
            Toast.makeText(PressButton.this, "Internet connection not available", Toast.LENGTH_LONG).show();
            return;
        }
        if (isTrackingActive) {

            isTrackingActive = false;

            if ((new Connectivity(this).isAvailable())) {
                stopLocationTrackVolley();
            } else {
                Toast.makeText(PressButton.this, "Internet connection not available", Toast.LENGTH_LONG).show();
            }
            mHandler.removeCallbacks(sendLocationTrackRunnable);
            Log.d(TAG, "trackLocation: stop sending location");
            trackLocationBtn.setImageResource(R.drawable.follow_inactive);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(PressButton.this);
            builder.setMessage("Your location is now being recorded.");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The first post waits a full UPDATE_INTERWAL. isTrackingActive is set only
                    // here, so pressing Cancel leaves tracking off.
                    mHandler.postDelayed(sendLocationTrackRunnable, UPDATE_INTERWAL);
                    isTrackingActive = true;

                    Log.d(TAG, "trackLocation: Start sending locaiton");
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Handles three actions. The responder action sends only the responder notification. Activate
     * and the foreground-stop action both toggle the alert through alert_alarm_from_headset, and
     * activate also clears showTimerDialogBool so onResume does not open the shake dialog too.
     */
    private void checkIntentAction(Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals("com.panic.action.responder")) {
                alertResponderFromNotification();
            } else if (action.equals("com.panic.action.activate")) {
                showTimerDialogBool = false;
                alert_alarm_from_headset();
            } else if (intent.getAction().equals("com.truiton.foregroundservice.action.stopforeground")) {
                alert_alarm_from_headset();
            }
        }
    }

    /**
     * Toggles the panic state. From idle, it shows the call sheet and marks the alert active. With
     * a location, it also starts the 15 s panic loop and, when notify_responder is set, sends the
     * responder request; the SMS is left to the call sheet. From active, it stops the loop,
     * returns to idle and sends the cancellation SMS, which sendSMS picks because stopAlert has
     * already set alert to true.
     */
    private void alert_alarm_from_headset() {
        Log.d("alert_alarm", "alert_alarm_from_headset:alert:" + alert);
        if (alert) {

            // alert goes false and the background turns red before the location check, so the
            // screen shows the active state even when no location can be sent.
            showDialogNotificationAction();
            alert = false;
            changeBackground();
            if (isLocationAvailable()) {
                isPanic = "1";
                sendPanicLocationRunnable.run();
                if (preferences.getBoolean("notify_responder", false)) {
                    setResponderAlert();
                    panicResponder();
                }
            }
            // Logged for every activation from idle, whether or not a location was sent.
            gaTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("Send Alert").build());
        } else {
            mHandler.removeCallbacks(sendPanicLocationRunnable);
            stopAlert();
            setResponderStop();
            sendSMSWithLocation();
        }
    }

    /**
     * Sends only the responder notification, with no change to alert or the background.
     */
    private void alertResponderFromNotification() {
        if (isLocationAvailable()) {
            panicResponder();
        }
    }

    /**
     * Applies the same start/stop rule as the audio button's listener in onCreate.
     */
    private void audio_recoding(View view) {
        if (alert) {
            if (audio_check) {
                if (isStoragePermissionGranted()) {
                    startRecording(view);
                } else
                    Toast.makeText(PressButton.this, "Permission not granted.", Toast.LENGTH_SHORT).show();
            } else {

                stopRecording(view);

            }
        }
    }

    /**
     * Asks before notifying the responder. Cancel clears alertResponder without sending anything.
     */
    private void showConfirmationResponder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PressButton.this);
        builder.setMessage("Do you really want to send alert to Responder?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isLocationAvailable()) {
                    panicResponder();
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResponderStop();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Manual start from the panic tap. On Yes, with a location, it shows the call sheet, marks the
     * alert active, sends the location SMS at once and starts the panic loop. Without a location,
     * only the analytics event is sent.
     */
    private void showPanicConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PressButton.this);
        builder.setMessage("Do you really want to send alert?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isLocationAvailable()) {
                    showDialogNotificationAction();
                    alert = false;
                    changeBackground();

                    // alert is already false here, so sendSMS takes the location branch.
                    sendSMSWithLocation();
                    sendPanicLocationRunnable.run();
                    isPanic = "1";
                    if (preferences.getBoolean("notifyResponder", false)) {
                        setResponderAlert();
                        panicResponder();
                    }
                }
                gaTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("Send Alert").build());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel resets the screen to idle through stopAlert, which also posts the
                // deactivate request when online.
                stopAlert();

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * True only when a running process named after this package reports IMPORTANCE_FOREGROUND. A
     * null process list counts as not in front.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void setResponderStop() {
        alertResponder = false;
    }

    private void setResponderAlert() {
        alertResponder = true;
    }

    /**
     * Returns to idle: alert true, black background, company image visible and, when online, a
     * deactivate request. When offline, only a toast is shown and the server is not told.
     */
    private void stopAlert() {
        alert = true;
        rootLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        activePanicImg.setVisibility(View.VISIBLE);
        if ((new Connectivity(this).isAvailable())) {
            stopPanicAlertVolley();
        } else {
            Toast.makeText(PressButton.this, "Internet connection not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enters the active look: red background, company image hidden and alert false. stopAlert is
     * the reverse.
     */
    private void changeBackground() {
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        activePanicImg.setVisibility(View.INVISIBLE);
        alert = false;

    }

    /**
     * Sends one text to one number. divideMessage splits the text into parts that each fit one
     * SMS, and the same sent and delivered PendingIntents are listed once per part, so the
     * receivers get one broadcast per part. Any exception is caught and printed, so one failing
     * number does not end the SMSSender loop.
     */
    private void sendSMS(String phoneNumber, String message) {
        ArrayList<PendingIntent> sentPendingIntents =
                new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliverPendingIntents = new ArrayList<PendingIntent>();
        Intent sentIntent = new Intent(PressButton.this, SmsSentReceiver.class);
        // Both PendingIntents use request code 0 and flags 0. They stay distinct because their
        // intents name different receiver classes.
        PendingIntent sentPI =
                PendingIntent.getBroadcast(PressButton.this, 0,
                        sentIntent, 0);
        PendingIntent deliverPI =
                PendingIntent.getBroadcast(PressButton.this, 0,
                        new Intent(PressButton.this, SmsDeliveredReceiver.class), 0);
        try {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> messageArray = smsManager.divideMessage(message);

            for (int i = 0; i < messageArray.size(); i++) {

                sentPendingIntents.add(i, sentPI);
                deliverPendingIntents.add(i, deliverPI);

            }
            smsManager.sendMultipartTextMessage(phoneNumber, null, messageArray,
                    sentPendingIntents, deliverPendingIntents);
            ContentValues values = new ContentValues();
            values.put("address", phoneNumber);
            values.put("body", message);

            Log.d(TAG, "sendSMS: send thread");
            // store the message in the sent box
            getContentResolver().insert(
                    Uri.parse("content://sms/sent"), values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public entry point to sendSMS. Whether the location text or the cancellation text goes out
     * depends on alert at the time of the call.
     */
    public void sendSMSWithLocation() {
        Log.d(TAG, "sendSMS: sendSMSWithLocation");
        sendSMS();
    }

    /**
     * Connects the client built in initiateLocation; onStop disconnects it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleClient.connect();
    }

    /**
     * Runs on every return to the screen. It repeats the silent account check, applies the
     * shake-service rule, opens a pending shake dialog, restores the tracking icon, recomputes
     * isResponderPartner, reloads the company title and image, and finally marks the screen as in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ((new Connectivity(this).isAvailable())) {
            getUserDetails(0);
        } else {
            showInternetErrorPopup();
        }

        // A new intent is assigned each time. stopService matches services by component, so it
        // stops the service started in onCreate.
        shakeServiceIntent = new Intent(getApplicationContext(), ShakeService.class);
        Log.d(TAG, "onResume: Shake Activated:" + preferences.getBoolean("isShakeActivated", false));
        if (!preferences.getBoolean("isResponderLoggedIn", false)) {
            if (preferences.getBoolean("isShakeActivated", false)) {
                Log.d(TAG, "onResume: Shake Activated:" + preferences.getBoolean("isShakeActivated", false));
                startService(shakeServiceIntent);
            } else
                stopService(shakeServiceIntent);
        } else
            stopService(shakeServiceIntent);
        // The three flags are cleared before the dialog opens, so returning to the screen again
        // does not open a second one.
        if (showTimerDialogBool
                && !isFromRegistration
                && !isFromResponder
        ) {
            Log.d(TAG, "onResume() reg:    " + isFromRegistration);
            Log.d(TAG, "onResume() reg:    " + isFromResponder);
            Log.d(TAG, "onResume() reg:    " + showTimerDialogBool);
            showTimerDialogBool = false;
            isFromRegistration = false;
            isFromResponder = false;
            shakeServiceTimerDialog(pressButtonCtx);
        }

        // The follow-me icon is restored only while the alert is idle; during an active alert it
        // keeps its current image.
        if (isTrackingActive && alert) {
            trackLocationBtn.setImageResource(R.drawable.follow_active);
        }
        company_name = preferences.getString("company_name", "not available").trim();
        country_name = preferences.getString("countryName", "not available").trim();
        // The row of other useful numbers is shown only when the stored country contains
        // "Africa".
        if (country_name.contains("Africa")) {
            findViewById(R.id.ll_other_useful_number).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_other_useful_number).setVisibility(View.GONE);
        }
        if (preferences.getString("isResponderPartner", "").equalsIgnoreCase("1")) {
            isResponderPartner = true;
        } else
            isResponderPartner = false;

        responderHandler = new Handler();


        // Non-partners get a red distance text and the grey question-mark tile.
        if (!isResponderPartner) {
            distanceTxt.setTextColor(ContextCompat.getColor(this, R.color.responder_red));
            changetoComingSoonView();
        }
        panicButtonImg.setImageResource(R.drawable.button_active);
        txtTitle.setText(preferences.getString("company_name", ""));
        Log.d(TAG, "onResume: " + preferences.getString("company_image", ""));
        // A non-empty company_image is loaded as a URL by Picasso, with a placeholder drawable,
        // into the panic image; the callbacks only log. An empty or unset value falls back to a
        // built-in drawable chosen by company name, which is applied to both the panic image and
        // the menu icon.
        if (preferences.contains("company_image")) {
            if (preferences.getString("company_image", "").length() > 0) {
                Picasso.with(this).load(preferences.getString("company_image", "")).placeholder(R.drawable.ranger_panic).into(activePanicImg, new Callback() {
                    @Override
                    public void onSuccess() {

                        Log.d(PressButton.TAG, "Picasso Success Loading Thumbnail - 16842794");

                    }

                    @Override
                    public void onError() {

                        Log.d(PressButton.TAG, "Picasso Error Loading Thumbnail Small - 16842794");

                    }
                });
            } else {
                if (preferences.getString("company_name", "").equals("RangerSecurity")) {
                    activePanicImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ranger_panic));
                    humberger_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ranger_panic));
                } else {
                    activePanicImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.panic_active_button));
                    humberger_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.panic_active_button));
                }
            }
        } else {
            if (preferences.getString("company_name", "").equals("RangerSecurity")) {
                activePanicImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ranger_panic));
                humberger_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ranger_panic));
            } else {
                activePanicImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.panic_active_button));
                humberger_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.panic_active_button));
            }
        }

        // in_front stays true until onPause writes false.
        preferences.edit().putBoolean("in_front", true).apply();
    }

    /**
     * Cancelling panicCounter here means that leaving the screen during the launch countdown stops
     * it without raising the alert.
     */
    @Override
    protected void onStop() {
        if (googleClient != null && googleClient.isConnected()) {
            googleClient.disconnect();
        }
        if (panicCounter != null)
            panicCounter.cancel();
        super.onStop();

    }

    /**
     * Clearing showTimerDialogBool here means a flag set while the screen was showing is dropped
     * once the screen is left.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        Constants.APP_SECURITY_ID = "2131755067";
        preferences.edit().putBoolean("in_front", false).apply();
        showTimerDialogBool = false;
        super.onPause();

    }

    /**
     * Stops GPS updates and removes every queued message from the three handlers, which ends the
     * panic and tracking loops and any pending call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsLocationService != null)
            gpsLocationService.stopLocationUpdates();
        mHandler.removeCallbacksAndMessages(null);
        responderHandler.removeCallbacksAndMessages(null);
        callingHandler.removeCallbacksAndMessages(null);
        Log.d(TAG, "onDestroy: CALLED");
    }

    /**
     * Only logs the new coordinates, under the class name of the activity that started this one
     * for a result.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.d(this.getCallingActivity().getClassName(), "" + location.getLatitude() + ":" + location.getLongitude());

    }

    /**
     * Looks up the platform's status_bar_height dimension by name. It returns 0 when the lookup
     * gives identifier 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The fields are not zero-padded: 9 h 5 min 7 s gives "9:5:7".
     */
    private String getCurrentTime() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND);
    }

    /**
     * ACTION_DIAL only fills in the dialer, so no call permission is needed. The numbers come from
     * the medical and fire string resources.
     */
    private void openDialerForMedical() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + getResources().getString(R.string.medical)));
        startActivity(intent);

    }
    private void openDialerForfire() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + getResources().getString(R.string.fire)));
        startActivity(intent);

    }

    /**
     * Computes dp times densityDpi / 160: 50 dp at 480 dpi gives 50 × 3 = 150 px, and at 160 dpi
     * dp and px are equal.
     */
    private float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int density = metrics.densityDpi;
        float value = dp * (density / 160f);
        return value;
    }

    /**
     * isLocationAvailable fills latitude and longitude, which GetPlaceList then parses on its
     * background thread.
     */
    private void openDialerForPolice() {

        if (isLocationAvailable()) {
            new GetPlaceList().execute();

        } else
            Toast.makeText(this, "Please check your location settings", Toast.LENGTH_LONG).show();


    }

    /**
     * Lists the place names in result order, so the chosen index maps straight to
     * placeToCall.results; choosing one fetches its details and dials. The dialog is kept in
     * normalalertDialog and stays open until a number is found.
     */
    private void showListDialog(ArrayList<String> nameList, final PlacesList placeToCall) {

        final String names[] = new String[nameList.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = nameList.get(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select police station to call");

        builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new GetPlaceDetails((AlertDialog) dialog).execute(placeToCall.results.get(which).reference);

            }
        });
        normalalertDialog = builder.create();
        normalalertDialog.show();
    }

    /**
     * Worker thread that sends path and message to each connected wearable node. await blocks, so
     * this must not run on the main thread. message.getBytes uses the platform default charset,
     * and a failed send is only logged.
     */
    private class SendToWear extends Thread {

        String path;
        String message;

        SendToWear(String path, String message) {
            this.path = path;
            this.message = message;
        }

        @Override
        public void run() {

            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
            for (Node node : nodes.getNodes()) {
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleClient, node.getId(), path, message.getBytes()).await();
                if (result.getStatus().isSuccess()) {
                    Log.v("myTag", "Message: {" + message + "} sent to: " + node.getDisplayName());
                } else {
                    // Log an error
                    Log.v("myTag", "ERROR: failed to send Message");
                }
            }
        }
    }

    /**
     * Searches for nearby police places on a background thread and shows their names. The Boolean
     * result is always null and is not read.
     */
    class GetPlaceList extends AsyncTask<Context, Integer, Boolean> {

        private PlacesList placesList;
        private ProgressDialog progressDialog;
        private ArrayList<String> nameList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PressButton.this);
            progressDialog.setMessage("Downloading details");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            try {
                // Double.parseDouble throws if latitude is still null, which happens when
                // isLocationAvailable has never succeeded; the catch then leaves placesList null.
                placesList = new GooglePlaces(pressButtonCtx).search(Double.parseDouble(latitude), Double.parseDouble(longitude), mRadius, mTypes);
                Log.d("Place", placesList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);

            nameList = new ArrayList<String>();
            // A failed search leaves placesList null.
            if (placesList == null) {
                progressDialog.cancel();
                Toast.makeText(PressButton.this, R.string.something_wrong_txt, Toast.LENGTH_LONG).show();
                return;
            }

            // An empty result list still opens the dialog, with no items in it.
            for (int i = 0; i < placesList.results.size(); i++) {
                Log.d("Place " + i, placesList.results.get(i).toString());
                nameList.add(placesList.results.get(i).name);
            }
            showListDialog(nameList, placesList);
            progressDialog.cancel();

        }
    }

    /**
     * Fetches one place's details by reference, opens the dialer with its phone number and then
     * closes the list dialog passed in.
     */
    class GetPlaceDetails extends AsyncTask<String, Integer, Boolean> {

        DialogInterface dialog;
        PlaceDetails placeDetails;

        ProgressDialog progressDialog;

        public GetPlaceDetails(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PressButton.this);
            progressDialog.setMessage("Downloading details");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                // params[0] is the place reference chosen in showListDialog. An exception leaves
                // placeDetails null for onPostExecute to report.
                placeDetails = new GooglePlaces(pressButtonCtx).getPlaceDetails(params[0]);

                Log.d("Place", placeDetails.result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A failed lookup leaves placeDetails or its result null.
            if (placeDetails == null || placeDetails.result == null) {
                progressDialog.cancel();
                Toast.makeText(PressButton.this, R.string.something_wrong_txt, Toast.LENGTH_LONG).show();
                return;
            }

            Log.d("Phone", placeDetails.result.formatted_address + "\n" + placeDetails.result.formatted_phone_number);

            // When there is no phone number, the list dialog stays open so another station can be
            // picked.
            if (placeDetails.result.formatted_phone_number != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + placeDetails.result.formatted_phone_number));
                startActivity(intent);
                dialog.cancel();
            } else
                Toast.makeText(PressButton.this, "Sorry! No Phonenumber is available", Toast.LENGTH_LONG).show();

            progressDialog.cancel();
        }
    }

    /**
     * Stop confirmation for an active alert. Yes stops the panic loop, returns to idle, clears the
     * responder flag and sends the cancellation SMS. stopAlert must come before
     * sendSMSWithLocation because sendSMS reads alert.
     */
    private void showCancelConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PressButton.this);
        builder.setMessage(getResources().getString(R.string.panic_alert_stop));
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mHandler.removeCallbacks(sendPanicLocationRunnable);
                stopAlert();
                setResponderStop();
                sendSMSWithLocation();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //****************Show dialog for previous responder partner.
    private void showOtherCompanyDialog() {
        // Informational dialog for non-partners, dismissed with a neutral OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(PressButton.this);
        builder.setMessage(R.string.beta_testing_msg);
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers the profile screen now or later. Either way the dialog is not shown again, because
     * the flag is written right after show.
     */
    private void showUpdateSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PressButton.this);
        builder.setMessage(getString(R.string.review_settings));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.review_settings_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(PressButton.this, Registration.class));
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(getString(R.string.review_settngs_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        preferences.edit().putBoolean("updateSettingDialog", true).apply();

    }

    private void showInternetErrorPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Check your internet connection!");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                finish();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Returns true when Play services is usable. Otherwise it shows the platform error dialog with
     * request code 0 and returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            apiAvailability.getErrorDialog(this, status, 0).show();
            return false;
        }
        return true;
    }

    /**
     * Either the GPS or the network provider counts as enabled. An exception from a lookup counts
     * as disabled for that provider.
     */
    private boolean isGPSEnable() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gpsEnabled || networkEnabled;
    }

    /**
     * From API 29 (VERSION_CODES.Q), ANDROID_ID is used. Below that, the telephony device id is
     * used when it is non-null, and ANDROID_ID otherwise.
     */
    @SuppressLint("HardwareIds")
    private String getIMEI() {
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String IMEINumber = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            IMEINumber = Settings.Secure.getString(getContentResolver(), Settings.System.ANDROID_ID);
        } else {
            if (mTelephony.getDeviceId() != null)
                IMEINumber = mTelephony.getDeviceId();
            else {
                IMEINumber = Settings.Secure.getString(getContentResolver(), Settings.System.ANDROID_ID);
            }
        }
        Log.d(TAG, "getIMEI: " + IMEINumber);
        return IMEINumber;
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of the named package. An unknown
     * package or digest name is silently ignored.
     */
    private void printOutKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "net.talrolor.panic.button.rnw",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Set only by isLocationAvailable, as strings; they are null until its first success.
     */
    private String latitude;
    private String longitude;


    /**
     * These connection callbacks are empty; googleClient is used only through connect and
     * disconnect and by SendToWear.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * LocationListener callbacks; this screen does not react to provider changes.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Fetches the link to send by SMS. On data.success "1" the returned url is appended to the
     * message. On any other success value, a failed request, or a reply that cannot be decrypted
     * or parsed, a fixed fallback link is used.
     */
    public void getPPPUrl() {

        // The reply is handled on the main thread through the shared Volley queue, and each path
        // sends at most one SMS batch through sendSMSToContacts.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.PPP_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "EncryptedResponse: " + response);
                        String decrpytedData = null;
                        try {
                            // If decoding fails, decrpytedData stays null and new JSONObject(null)
                            // throws. That lands in the outer catch, which sends the fallback
                            // text.
                            decrpytedData = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "getPPPUrl:onResponse: " + decrpytedData);
                        Log.d(TAG, "----PanicButton Stop task----" + response);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(decrpytedData);

                            String success = jsonObject.getJSONObject("data").getString("success");
                            // The part2 text is chosen when company_name equals one fixed value,
                            // and part1 otherwise. The url from the reply is appended after a
                            // newline.
                            if (success != null && success.equals("1")) {

                                try {
                                    urlPPP = jsonObject.getJSONObject("data").getString("url");
                                    Log.d(PressButton.TAG, "onPostExecute: urlPPP=>" + urlPPP);
                                    String message = getString(R.string.security_message_part1) + "\n " + urlPPP;
                                    String alertMessage = "";
                                    if (preferences.getString("company_name", "").equals("RangerSecurity")) {
                                        alertMessage = getString(R.string.security_message_part2) + "\n " + urlPPP;
                                        Log.d(PressButton.TAG, "sendSMS: " + alertMessage);
                                    } else {
                                        alertMessage = getString(R.string.security_message_part1) + "\n " + urlPPP;
                                        Log.d(PressButton.TAG, "sendSMS: " + alertMessage);
                                    }


                                    sendSMSToContacts(alertMessage);
                                    Log.d(PressButton.TAG, "sendSMS: " + alertMessage);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Here message is the activity field, not a local, so the fallback
                                // text stays in PressButton.message after it is sent.
                                if (preferences.getString("company_name", "").equals("RangerSecurity")) {
                                    message = getString(R.string.security_message_part2) + "\n https://www.google.co.in/maps/place/0.0000,0.0000";
                                    Log.d(PressButton.TAG, "sendSMS: " + message);
                                } else {
                                    message = getString(R.string.security_message_part1) + "\n https://www.google.co.in/maps/place/0.0000,0.0000";
                                    Log.d(PressButton.TAG, "sendSMS: " + message);
                                }
                                Log.d(PressButton.TAG, "sendSMS: " + message);
                                sendSMSToContacts(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            sendSMSToContacts(getString(preferences.getString("company_name", "").equals("RangerSecurity")
                                    ? R.string.security_message_part2 : R.string.security_message_part1) + "\n https://www.google.co.in/maps/place/0.0000,0.0000");
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A non-null networkResponse means the server answered with an error status, and
                // its JSON Message is shown. Timeouts and connection errors have no response. In
                // every case, the fallback text below is still sent.
                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObject = new JSONObject(jsonError);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(PressButton.this, message, Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent after every error, whether or not the server message could be shown.
                sendSMSToContacts(getString(preferences.getString("company_name", "").equals("RangerSecurity")
                        ? R.string.security_message_part2 : R.string.security_message_part1) + "\n https://www.google.co.in/maps/place/0.0000,0.0000");


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The JSON body carries an empty user_id, the company and imei. It is passed
                // through encryptAndEncode and sent as the single token form field.
                Map<String, String> params1 = new HashMap<>();
                JSONObject params = new JSONObject();

                try {
                    params.put("user_id", "");
                    params.put("security_company_name", company_name.trim());
                    params.put("imei", imei);
                    Log.d(TAG, "--------" + params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedData = new AESBase64Wrapper().encryptAndEncode(params.toString());
                params1.put("token", encryptedData);
                Log.d(TAG, "getPPPUrl:JSON:     " + params.toString());
                Log.d(TAG, "getPPPUrl:Encypted JSON:     " + encryptedData);
                Log.d(TAG, "getPPPUrl:Request:   " + params1.toString());
                return params1;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                PERIOD,
                5,
                1.0f));
        MyVolley.getInstance(PressButton.this).addToRequestQueue(stringRequest);

    }

    /**
     * Launch countdown of 10 s, ticking once a second. The first tick opens the countdown dialog,
     * which also assigns timerTxt, before the text is set. Later ticks only update the number and
     * vibrate for half a second. On finish, it toggles the alert through alert_alarm_from_headset
     * and closes the dialog.
     */
    private CountDownTimer panicCounter = new CountDownTimer(HOME_COUNTER_INTERVAL, 1000) {
        public void onTick(long millisUntilFinished) {
            tickValue = (int) (millisUntilFinished / 1000);
            vibrate.vibrate(500);
            runOnUiThread(new Runnable() {
                public void run() {
                    // runOnUiThread runs this at once, because this CountDownTimer, created with
                    // the activity on the main thread, calls onTick there. The flag set below is
                    // therefore seen by the next tick.
                    if (!isHomeCounterRunning && !isHomeCounterDialogRunning)
                        showPanicTimerDialog(PressButton.this);
                    timerTxt.setText("" + tickValue);
                }
            });
            isHomeCounterRunning = true;
        }

        // isHomeCounterDialogRunning stays true after the countdown finishes; only the dialog's
        // Cancel clears it.
        public void onFinish() {
            alert_alarm_from_headset();

            isHomeCounterRunning = false;
            if (homeTimeralertDialog != null)
                homeTimeralertDialog.dismiss();

        }
    };
    /**
     * Builds the non-cancelable countdown dialog and takes timerTxt and the other views from it,
     * replacing those of any earlier timer dialog.
     */
    private void showPanicTimerDialog(Context context) {
        isHomeCounterDialogRunning = true;
        homeTimerBuilder = new AlertDialog.Builder(context);
        homeTimerBuilder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_home_counter, null);
        homeTimerBuilder.setView(view);
        inputTxt = view.findViewById(R.id.text_timer_message);
        timerTxt = view.findViewById(R.id.tv_timer);
        cancelTxt = view.findViewById(R.id.tv_cancel);
        timerProgressBar = view.findViewById(R.id.progress_bar_counter);
        // Tints the indeterminate spinner with box_red by multiplying its colours.
        timerProgressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(context, R.color.box_red), android.graphics.PorterDuff.Mode.MULTIPLY);

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeTimeralertDialog.dismiss();
                panicCounter.cancel();
                if (!preferences.getBoolean("isShakeActivated", false))
                    vibrate.cancel();
                isHomeCounterDialogRunning = false;

            }

        });
        homeTimeralertDialog = homeTimerBuilder.create();
        homeTimeralertDialog.show();
    }

    /**
     * Null, empty, or any text containing "No" gives a red tile showing "0". Any other text gives
     * a green tile showing that text, for example "1.2 km". The text colour is white in every
     * case.
     */
    public void updateResponderDistance(String responderDistance) {
        if (responderDistance != null) {
            if (responderDistance != null && responderDistance.equalsIgnoreCase("")) {
                responderLocFrame.setImageDrawable(ContextCompat.getDrawable(PressButton.this, R.drawable.circle_bg));
                responderNumImage.setImageDrawable(ContextCompat.getDrawable(PressButton.this, R.drawable.ic_responder_red));
                distanceTxt.setText("0");
                distanceTxt.setTextColor(ContextCompat.getColor(PressButton.this, R.color.white));
            } else if (responderDistance.contains("No")) {
                responderLocFrame.setImageDrawable(ContextCompat.getDrawable(PressButton.this, R.drawable.circle_bg));
                responderNumImage.setImageDrawable(ContextCompat.getDrawable(PressButton.this, R.drawable.ic_responder_red));
                distanceTxt.setText("0");
                distanceTxt.setTextColor(ContextCompat.getColor(PressButton.this, R.color.white));
            } else {
                responderLocFrame.setImageDrawable(ContextCompat.getDrawable(PressButton.this, R.drawable.green_circle_bg));
                responderNumImage.setImageDrawable(ContextCompat.getDrawable(PressButton.this, R.drawable.ic_responder_green));
                distanceTxt.setText(responderDistance);
                distanceTxt.setTextColor(ContextCompat.getColor(PressButton.this, R.color.white));
            }
        } else {
            responderLocFrame.setImageDrawable(ContextCompat.getDrawable(PressButton.this, R.drawable.circle_bg));
            responderNumImage.setImageDrawable(ContextCompat.getDrawable(PressButton.this, R.drawable.ic_responder_red));
            distanceTxt.setText("0");
            distanceTxt.setTextColor(ContextCompat.getColor(PressButton.this, R.color.white));
        }

    }

    /**
     * Starts shakeServiceTimer before the dialog exists. The first onTick is delivered through the
     * main looper after this method returns, so timerTxt is assigned by then.
     */
    public void shakeServiceTimerDialog(Context context) {
        isShakeDialogRunning = true;
        shakeServiceTimer.start();
        normalBuilder = new AlertDialog.Builder(context);
        normalBuilder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_home_counter, null);
        normalBuilder.setView(view);
        timerTxt = view.findViewById(R.id.tv_timer);
        inputTxt = view.findViewById(R.id.text_timer_message);
        cancelTxt = view.findViewById(R.id.tv_cancel);
        timerProgressBar = view.findViewById(R.id.progress_bar_counter);

        timerProgressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(context, R.color.box_red), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Cancel stops both countdowns, so a launch countdown that is also running ends too.
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shakeServiceTimer.cancel();
                panicCounter.cancel();
                if (!preferences.getBoolean("isShakeActivated", false))
                    vibrate.cancel();
                isShakeDialogRunning = false;
                normalalertDialog.dismiss();
            }

        });

        normalalertDialog = normalBuilder.create();
        normalalertDialog.show();
    }
    /**
     * Shows the server's blocked-account text; OK only closes the dialog.
     */
    private void showUserBlockedDialog(String success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PressButton.this);
        builder.setMessage(success);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    private void showUserDeletedDialog(String success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PressButton.this);
        builder.setMessage(success);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // After a deleted account is confirmed, the user is sent to registration and this
                // screen is closed.
                startActivity(new Intent(PressButton.this, Registration.class));
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Clears the distance and shows the grey question-mark tile. setBackgroundDrawable is used
     * below API 16, where setBackground does not exist.
     */
    private void changetoComingSoonView() {
        if (distanceTxt != null)
            distanceTxt.setText("");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            responderLocFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_circle_bg));
            responderLocFrame.setImageDrawable(getResources().getDrawable(R.drawable.ic_question));

        } else {
            responderLocFrame.setBackground(getResources().getDrawable(R.drawable.grey_circle_bg));
            responderLocFrame.setImageDrawable(getResources().getDrawable(R.drawable.ic_question));

        }


    }

    /**
     * requstType 0 is a silent check from onCreate or onResume, 1 is a panic button tap, and 2 is
     * the add-alert button. The loading dialog is shown only for non-zero types, and the listener
     * and the failure paths dismiss it only for non-zero types; the checks must stay matched.
     */
    private void getUserDetails(final int requstType) {
        if (requstType != 0) {
            showLoadingDialog();
        }

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.GET_USER_DETAILS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String decrpytedData = null;
                        try {
                            decrpytedData = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "GETDetails:onResponse: " + decrpytedData);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(decrpytedData);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String success = dataObj.getString("success");
                            // The listener treats success "1" as an existing user. The raw success
                            // string is passed on so it can tell a blocked account ("-1") from a
                            // deleted one ("0").
                            userExistListener.isUserExist(success.equalsIgnoreCase("1"), requstType, success);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A reply that cannot be decrypted or parsed never reaches the listener.
                        if (requstType != 0) {
                            pleaseWaitDialog.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObject = new JSONObject(jsonError);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(PressButton.this,""+message, Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (requstType != 0) {
                    pleaseWaitDialog.dismiss();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params1 = new HashMap<>();
                JSONObject params = new JSONObject();
                try {
                    params.put("imei", imei);
                    // security_company_name is included only when company_name is non-blank; imei
                    // is always sent.
                    if (!(preferences.getString("company_name", "").trim().equals("")))
                        params.put("security_company_name", preferences.getString("company_name", ""));
                    Log.d(TAG, "getParams: company" + params);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "getParams: " + params);
                String encryptedData = new AESBase64Wrapper().encryptAndEncode(params.toString());
                params1.put("token", encryptedData);
                Log.e("Request",params1.toString());
                return params1;
            }
        };


        // Unlike the other requests here, this one keeps Volley's default retry policy.
        MyVolley.getInstance(PressButton.this).addToRequestQueue(stringRequest);
    }

    /**
     * Non-cancelable spinner built on pressButtonCtx; getUserDetails shows it for request types 1
     * and 2.
     */
    private void showLoadingDialog() {
        pleaseWaitDialog = new ProgressDialog(pressButtonCtx);
        pleaseWaitDialog.setMessage(pressButtonCtx.getString(R.string.please_wait));
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pleaseWaitDialog.show();
    }

    /**
     * Routes account-check results. For an existing user, type 1 asks to start or stop the alert
     * after a location check, type 2 opens the report screen, and type 0 does nothing more.
     * Otherwise "-1" shows the blocked dialog, "0" shows the deleted dialog, and any other value
     * does nothing. The send and track replies also call it with type 0 so those dialogs can
     * appear.
     */
    UserExistListener userExistListener = new UserExistListener() {
        @Override
        public void isUserExist(boolean isExsit, int requstType, String success) {
            if(requstType!=0) {
                pleaseWaitDialog.dismiss();
            }
            if (isExsit) {
                if (requstType==1) {
                    if (isLocationAvailable()) {
                        if (alert) {
                            showPanicConfirmation();
                        } else
                            showCancelConfirmation();
                    }
                }
                else if(requstType==2){
                    Intent intent = new Intent(PressButton.this, ReportActivity.class);
                    startActivity(intent);
                }
            } else {
                if (success.equalsIgnoreCase("-1")) {
                    showUserBlockedDialog(getResources().getString(R.string.user_blocked_msg));
                } else if (success.equalsIgnoreCase("0")) {
                    showUserDeletedDialog(getResources().getString(R.string.user_deleted_msg));
                }
            }
        }
    };

    /**
     * One post of the panic loop to the activate URL with isPanic "1". The body fields match the
     * tracking post apart from that flag.
     */
    private void sendPanicAlertVolley() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.PANIC_ACTIVATE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "EncryptedResponse: " + response);
                        String decrpytedData = null;
                        try {
                            decrpytedData = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "sendPanicAlertVolley: " + decrpytedData);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(decrpytedData);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String success = dataObj.getString("success");
                            if (success.equalsIgnoreCase("1")) {
                                Log.d(TAG, "onResponse: sendPanicAlertVolley " + success);
                            } else {
                                // Any success value other than "1" stops both loops and hands the
                                // code to userExistListener as type 0, which shows the blocked or
                                // deleted dialog when one applies. A network error only shows a
                                // toast, so the loop keeps posting every 15 s.
                                mHandler.removeCallbacks(sendPanicLocationRunnable);
                                mHandler.removeCallbacks(sendLocationTrackRunnable);
                                userExistListener.isUserExist(false, 0, success);
                                Log.d(TAG, "onResponse: sendPanicAlertToBullhornServer" + success);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    NetworkResponse response = error.networkResponse;
                    Log.d(TAG, "onErrorResponse: " + response);
                    if (response != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObject = new JSONObject(jsonError);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(PressButton.this, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params1 = new HashMap<>();
                JSONObject params = new JSONObject();
                try {
                    params.put("imei", imei);
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    params.put("security_company_name", company_name.trim());
                    params.put("new", "1");
                    params.put("isPanic", "1");
                    params.put("is_medical_emergency", "0");
                    params.put("is_first_alert", "1");
                    // panic_log_time is the device's local time, formatted to the second.
                    params.put("panic_log_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()).trim());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedData = new AESBase64Wrapper().encryptAndEncode(params.toString());
                params1.put("token", encryptedData);
                Log.d(TAG, "sendPanicAlertVolley:JSON_SPAV:  " + params.toString());
                Log.d(TAG, "sendPanicAlertVolley:Encypted JSON:  " + encryptedData);
                Log.d(TAG, "sendPanicAlertVolley:Request:    " + params1.toString());
                return params1;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                PERIOD,
                5,
                1.0f));
        MyVolley.getInstance(PressButton.this).addToRequestQueue(stringRequest);
    }

    /**
     * One post of the follow-me loop, using the same URL and body as the panic post but with
     * isPanic "0". A success of "1" turns the icon active.
     */
    private void sendLocationTrackVolley() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.PANIC_ACTIVATE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "EncryptedResponse: " + response);
                        String decrpytedData = null;
                        try {
                            decrpytedData = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "sendLocationTrackVolley:onResponse: " + decrpytedData);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(decrpytedData);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String success = dataObj.getString("success");
                            if (success.equalsIgnoreCase("1")) {

                                Log.d(TAG, "onResponse: sendLocationTrackVolley" + success);
                                trackLocationBtn.setImageResource(R.drawable.follow_active);
                            } else {
                                trackLocationBtn.setImageResource(R.drawable.follow_inactive);
                                mHandler.removeCallbacks(sendPanicLocationRunnable);
                                mHandler.removeCallbacks(sendLocationTrackRunnable);
                                userExistListener.isUserExist(false, 0, success);
                                Log.d(TAG, "onResponse: sendLocationTrackVolley" + success);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObject = new JSONObject(jsonError);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(PressButton.this, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params1 = new HashMap<>();
                JSONObject params = new JSONObject();
                try {
                    params.put("imei", imei);
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    params.put("security_company_name", company_name.trim());
                    params.put("new", "1");
                    params.put("isPanic", "0");
                    params.put("is_medical_emergency", "0");
                    params.put("is_first_alert", "1");
                    params.put("panic_log_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()).trim());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedData = new AESBase64Wrapper().encryptAndEncode(params.toString());
                params1.put("token", encryptedData);
                Log.d(TAG, "sendLocationTrackVolley:JSONy:  " + params.toString());
                Log.d(TAG, "sendLocationTrackVolley:Encypted JSON:   " + encryptedData);
                Log.d(TAG, "sendLocationTrackVolley:Request: " + params1.toString());
                return params1;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                PERIOD,
                5,
                1.0f));
        MyVolley.getInstance(PressButton.this).addToRequestQueue(stringRequest);
    }

    /**
     * Deactivate request for the panic alert, with isPanic "1"; replies are only logged.
     */
    private void stopPanicAlertVolley() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.PANIC_DEACTIVATE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "EncryptedResponse: " + response);
                        String decrpytedData = null;
                        try {
                            decrpytedData = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "stopPanicAlertVolley:onResponse: " + decrpytedData);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(decrpytedData);
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            String success = dataObj.getString("success");
                            if (success.equalsIgnoreCase("1")) {
                                Log.d(TAG, "onResponse: stopPanicAlertVolley" + success);
                            } else {
                                Log.d(TAG, "onResponse: stopPanicAlertVolley" + success);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObject = new JSONObject(jsonError);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(PressButton.this, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params1 = new HashMap<>();
                JSONObject params = new JSONObject();
                try {
                    params.put("imei", imei);
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    params.put("security_company_name", company_name.trim());
                    params.put("new", "1");
                    params.put("isPanic", "1");
                    params.put("is_medical_emergency", "0");
                    params.put("is_first_alert", "1");
                    params.put("panic_log_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()).trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedData = new AESBase64Wrapper().encryptAndEncode(params.toString());
                params1.put("token", encryptedData);
                Log.d(TAG, "stopPanicAlertVolley Json:   " + params.toString());
                Log.d(TAG, "stopPanicAlertVolley EncrytedToken:  " + encryptedData);
                Log.d(TAG, "stopPanicAlertVolley Request:   " + params1.toString());
                return params1;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                PERIOD,
                5,
                1.0f));
        MyVolley.getInstance(PressButton.this).addToRequestQueue(stringRequest);
    }

    /**
     * Deactivate request for follow-me, with isPanic "0" plus alert_type "follow me" in the body;
     * replies are only logged.
     */
    private void stopLocationTrackVolley() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.PANIC_DEACTIVATE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "EncryptedResponse: " + response);
                        String decrpytedData = null;
                        try {
                            decrpytedData = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "stopLocationTrackVolley:onResponse: " + decrpytedData);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(decrpytedData);
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            String success = dataObj.getString("success");
                            if (success.equalsIgnoreCase("1")) {
                                Log.d(TAG, "onResponse: stopLocationTrackVolley" + success);
                            } else {
                                Log.d(TAG, "onResponse: stopLocationTrackVolley" + success);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObject = new JSONObject(jsonError);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(PressButton.this, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params1 = new HashMap<>();
                JSONObject params = new JSONObject();
                try {
                    params.put("imei", imei);
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    params.put("security_company_name", company_name.trim());
                    params.put("new", "1");
                    params.put("isPanic", "0");
                    params.put("is_medical_emergency", "0");
                    params.put("is_first_alert", "1");
                    params.put("alert_type", "follow me");
                    params.put("panic_log_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()).trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedData = new AESBase64Wrapper().encryptAndEncode(params.toString());
                params1.put("token", encryptedData);
                Log.d(TAG, "stopLocationTrackVolley Json:   " + params.toString());
                Log.d(TAG, "stopLocationTrackVolley EncrytedToken:  " + encryptedData);
                Log.d(TAG, "stopLocationTrackVolley Request:   " + params1.toString());
                return params1;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                PERIOD,
                5,
                1.0f));
        MyVolley.getInstance(PressButton.this).addToRequestQueue(stringRequest);
    }

    /**
     * Notifies responders using the keys lat and lang instead of latitude and longitude. The
     * reply's data.Status is read as an int. For 503 or 400, the server Message is kept in the
     * message field and not shown.
     */
    private void panicResponder() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.RESPONDER_NOTIFY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "EncryptedResponse: " + response);
                        String decrpytedData = null;
                        try {
                            decrpytedData = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "panicResponder:onResponse: " + decrpytedData);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(decrpytedData);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String status = String.valueOf(dataObj.getInt("Status"));
                            status.equalsIgnoreCase("200");
                            if (status.equalsIgnoreCase("503")) {
                                message = dataObj.getString("Message");
                            }
                            if (status.equalsIgnoreCase("400")) {
                                message = dataObj.getString("Message");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObject = new JSONObject(jsonError);
                        String message = jsonObject.getString("Message");
                        Toast.makeText(PressButton.this, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params1 = new HashMap<>();
                JSONObject params = new JSONObject();
                try {
                    params.put("imei", imei);
                    params.put("lat", latitude);
                    params.put("lang", longitude);
                    params.put("security_company_name", company_name.trim());
                    Log.d(TAG, "getParams: " + params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedData = new AESBase64Wrapper().encryptAndEncode(params.toString());
                params1.put("token", encryptedData);
                Log.d(TAG, "panicResponder Json:   " + params.toString());
                Log.d(TAG, "panicResponder EncrytedToken:  " + encryptedData);
                Log.d(TAG, "panicResponder Request:   " + params1.toString());
                return params1;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                PERIOD,
                5,
                1.0f));
        MyVolley.getInstance(PressButton.this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends one SMS per contact in list order, waiting 30 s after each one, including the last.
     * Three contacts are sent at 0, 30 and 60 s, and the thread ends at about 90 s. An
     * interruption or any exception ends the loop silently.
     */
    class SMSSender extends Thread {
        Context context = null;
        String message = null;
        List<String> contacts = null;

        public SMSSender(Context context, String message, List<String> contacts) {
            this.context = context;
            this.message = message;
            this.contacts = contacts;
        }

        @Override
        public void run() {
            try {
                // send panic sms
                for (int k = 0; k < contacts.size(); k++) {
                    Log.d(TAG, "sendSMS: " + message);
                    sendSMS(contacts.get(k).toString().trim(), message);

                    Thread.sleep(30000);
                    System.out.println((contacts.get(k)));
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects the five stored contact slots in order, skipping blank ones, adds one fixed extra
     * entry when notify_us is set, and starts a new SMSSender. Two calls made close together run
     * two sender threads side by side.
     */
    private void sendSMSToContacts(String message) {
        String contact1 = preferences.getString("contact1", "");
        String contact2 = preferences.getString("contact2", "");
        String contact3 = preferences.getString("contact3", "");
        String contact4 = preferences.getString("contact4", "");
        String contact5 = preferences.getString("contact5", "");

        contacts = new ArrayList<>();

        if (!contact1.equalsIgnoreCase(""))
            contacts.add(contact1);
        if (!contact2.equalsIgnoreCase(""))
            contacts.add(contact2);
        if (!contact3.equalsIgnoreCase(""))
            contacts.add(contact3);
        if (!contact4.equalsIgnoreCase(""))
            contacts.add(contact4);
        if (!contact5.equalsIgnoreCase(""))
            contacts.add(contact5);
        if (preferences.getBoolean("notify_us", false))
            contacts.add("0000000000");

        new SMSSender(PressButton.this, message, contacts).start();
    }

    /**
     * Picks the SMS text from alert. When active (false) with a provider on and a location,
     * getPPPUrl fetches the link and sends later from its callback. With a provider on but no
     * location, nothing is sent. With both providers off, the fixed-link text goes out at once.
     * When idle (true), the cancellation text is sent.
     */
    private void sendSMS() {
        if (!alert) {
            if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER) || ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (isLocationAvailable()) {
                    getPPPUrl();
                    Log.d(TAG, "GetPPPUrl Called ");
                }

            } else {
                String message;
                if (preferences.getString("company_name", "").equals("RangerSecurity")) {
                    message = getString(R.string.security_message_part2) + "\n https://www.google.co.in/maps/place/0.0000,0.0000";
                    Log.d(TAG, "sendSMS: " + message);
                } else {
                    message = getString(R.string.security_message_part1) + "\n https://www.google.co.in/maps/place/0.0000,0.0000";
                    Log.d(TAG, "sendSMS: " + message);
                }

                sendSMSToContacts(message);
            }
        } else {
            String alertMessage = "";
            if (preferences.getString("company_name", "").equals("RangerSecurity")) {
                alertMessage = getString(R.string.alert_cancelRanger);
                Log.d(TAG, "sendSMS: " + alertMessage);
            } else {
                alertMessage = getString(R.string.alert_cancel);
                Log.d(TAG, "sendSMS: " + alertMessage);
            }
            sendSMSToContacts(alertMessage);
            alert = true;
        }
    }
}
