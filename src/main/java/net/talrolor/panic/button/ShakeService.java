/*
 * Runs as a long-lived started service that listens for device shakes and, while the
 * "isShakeActivated" preference is on, turns a shake into PressButton's panic flow. onCreate
 * points SplashScreen.preferences at the default preferences. onStartCommand may go foreground,
 * then installs a fresh shake detector whose listener decides between launching PressButton and
 * asking its live instance for the timer dialog. That decision reads and writes PressButton's
 * static flags isShakeDialogRunning and showTimerDialogBool. START_STICKY and the alarm set in
 * onTaskRemoved bring the service back after it is killed or its task is removed.
 */
package net.talrolor.panic.button;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.squareup.seismic.ShakeDetector;

import java.util.List;

import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.SplashScreen;
import net.talrolor.panic.button.utility.Constants;

public class ShakeService extends Service {
    private static final int NOTIFICATION_ID = -1;
    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;
    /**
     * Set in onCreate; the shake listener passes it to isAppOnForeground.
     */
    public static Context context;

    public ShakeService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started rather than bound: returning null refuses any binding.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        context = this;
        // Assigned before any shake can be heard, since the listener reads this shared reference.
        SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        Log.v("onStartCommand", "onStartCommand");

        // Both branches install the detector. The foreground notification is added only from O
        // onward while shake is activated; levels below M also take the else branch and skip it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            detectShake();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && SplashScreen.preferences.getBoolean("isShakeActivated", false)) {
                showForegroundNotification();
            }
            detectShake();
        }

        // START_STICKY asks the system to recreate the service after killing it and call
        // onStartCommand again with a null intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * Runs the service in the foreground with an ongoing notification so shake detection
     * keeps working while the app is in the background.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showForegroundNotification() {

        // The package name serves as the channel id; creating a channel that already exists on
        // each start is allowed.
        NotificationChannel chan = new NotificationChannel("net.talrolor.panic.button",
                "My Background Service", NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "net.talrolor.panic.button");
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("One2Many is running..")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // startForeground needs a non-zero id; reusing 2 keeps a single ongoing notification
        // across restarts.
        startForeground(2, notification);


    }

    public void detectShake() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        ShakeDetector.Listener listener = new ShakeDetector.Listener() {
            @Override
            public void hearShake() {
                Log.v("hearShake", "hearShake");
                // Once the preference is off, the next shake stops the service, and onDestroy then
                // unregisters the detector.
                if (SplashScreen.preferences.getBoolean("isShakeActivated", false)) {
                    // App in the background: bring PressButton forward unless its shake dialog is
                    // already showing, and mark showTimerDialogBool.
                    if (!isAppOnForeground(context)) {
                        Log.e("isAppOnForeground", "hearShake: ");

                        if (!PressButton.isShakeDialogRunning) {
                            Log.e("isShakeDialogRunning1", "hearShake: ");

                            Intent intent = new Intent(getApplicationContext(), PressButton.class);
                            Log.v("isAppOnPressButton", "isAppOnForegroundPressButton");
                            // Starting an activity from a service context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PressButton.showTimerDialogBool = true;
                            Log.v("isAppOnForeground", "isAppOnForeground");
                        }
                    } else if (!PressButton.showTimerDialogBool) {
                        Log.e("showTimerDialogBool", "hearShake: ");

                        if (!PressButton.isShakeDialogRunning) {

                            Log.e("isShakeDialogRunning", "hearShake: ");
                            if (!SplashScreen.preferences.getBoolean("isResponderLoggedIn", false)) {

                                PressButton.pressButtonCtx.shakeServiceTimerDialog(PressButton.pressButtonCtx);
                            }
                        }
                    } else {
                        // Foreground with showTimerDialogBool already set: relaunch PressButton
                        // instead of opening the dialog directly.
                        Log.v("directact", "directact");

                        if (!PressButton.isShakeDialogRunning) {
                            Intent intent = new Intent(getApplicationContext(), PressButton.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PressButton.showTimerDialogBool = true;
                        }
                    }

                } else {
                    Log.v("HearShake", "hearShake");
                    stopSelf();
                }

            }
        };
        // Each start replaces the detector, so the previous one is unregistered first.
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        shakeDetector = new ShakeDetector(listener);

        // Set before start so the first readings already use the threshold from Constants.
        shakeDetector.setSensitivity(Constants.SHAKE_SENSTIVITY);

        // Registers with the sensor manager. onDestroy unregisters it.
        shakeDetector.start(sensorManager);
    }

    @Override
    public void onDestroy() {
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        super.onDestroy();
    }

    /**
     * Checks whether this app's process is running in the foreground.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        // A null list is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly after the package matches, so a process whose name adds
            // a ':' suffix does not count.
            if (appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Schedules its own restart after the app's task is removed from recents.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // One second after removal. ELAPSED_REALTIME does not wake the device, so the restart may
        // wait until it is awake, and FLAG_ONE_SHOT allows the PendingIntent to be sent once.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
    }


}
