/*
 * Runs the app's background tasks against the server the base test case provides: follow-me
 * tracking posts, the nearest-responder distance from a panic, the location placeholder before any
 * fix, and responder tasks pointed at an unreachable address. The tasks run asynchronously, so
 * each test polls server state or task status with waitFor before it asserts.
 */
package net.talrolor.panic.button.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;

import com.google.gson.JsonObject;

import net.talrolor.panic.button.AppTestCase;
import net.talrolor.panic.button.LocationUtility;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PublicTasksTest extends AppTestCase {

    /**
     * Puts one responder straight into the server's map, with no registration or login. It has
     * is_available "1", this device's imei and a position under "lat" and "lang", so a panic for
     * its company can find it.
     */
    private void onDutyResponder() {
        JsonObject responder = new JsonObject();
        String[][] fields = {{"contact_no", "0830000000"}, {"security_company", "Guardline"}, {"is_available", "1"},
                {"imei", DEVICE_ID}, {"lat", "-33.93"}, {"lang", "18.43"}};
        for (String[] field : fields) {
            responder.addProperty(field[0], field[1]);
        }
        server.responders.put("0830000000", responder);
    }

    @Test
    public void followMeTasksPostAndStopTracking() {
        registerUser();
        new SendLocationTrack(app).execute(DEVICE_ID, "-33.92", "18.42", "Guardline");
        // The tracking point has to arrive as an activation that carries isPanic "0".
        waitFor("tracking point", () -> server.events.size() == 1);
        assertEquals("activation", server.events.get(0).get("kind").getAsString());
        assertEquals("0", server.events.get(0).get("isPanic").getAsString());
        // Stopping must log a second event, a deactivation whose alert_type is "follow me".
        new StopLocationTrack(app).execute(DEVICE_ID, "-33.92", "18.42", "Guardline");
        waitFor("stop", () -> server.events.size() == 2);
        assertEquals("deactivation", server.events.get(1).get("kind").getAsString());
        assertEquals("follow me", server.events.get(1).get("alert_type").getAsString());
    }

    @Test
    public void responderPanicTaskKeepsTheNearestResponderDistance() {
        onDutyResponder();
        // distance is static and may still hold an earlier test's value, which would satisfy the
        // wait at once, so it is cleared first.
        ResponderDistanceTask.distance = null;
        new ResponderPanicTask(app).execute(DEVICE_ID, "Guardline", String.valueOf(LAT), String.valueOf(LNG));
        waitFor("distance", () -> ResponderDistanceTask.distance != null);
        assertEquals("0.8 km", ResponderDistanceTask.distance);
    }

    @Test
    public void locationUtilityGivesAPlaceholderBeforeAnyFix() {
        // A bare activity is enough here, because no location fix has been delivered yet.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Location location = new LocationUtility(screen).startLocationUpdates();
        // Before any fix, startLocationUpdates returns a location at 0,0 rather than null.
        assertEquals(0, location.getLatitude(), 0);
        assertEquals(0, location.getLongitude(), 0);
    }

    @Test
    public void responderTasksEndQuietlyWhenTheServerIsUnreachable() {
        // Both tasks get an address that nothing answers, and most of their other arguments are
        // null.
        AsyncTask<?, ?, ?>[] tasks = {
                new ResponderLogoutAsync(app, unreachableUrl(), "Guardline", null, null, null, null, null, null,
                        "-33.92", "18.42", null, DEVICE_ID, "0", null, null, null, null),
                new ResponderUpdateAsync(app, unreachableUrl(), "Guardline", null, null, null, null, null, null,
                        "-33.92", "18.42", null, DEVICE_ID, "1", "1", null)};
        // The tasks run one at a time, and each must reach FINISHED before the next one starts.
        for (AsyncTask<?, ?, ?> task : tasks) {
            ((AsyncTask<Void, ?, ?>) task).execute();
            waitFor("task end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
            // A task whose doInBackground throws ends cancelled; on a phone the app crashes.
            assertFalse(task.isCancelled());
        }
    }
}
