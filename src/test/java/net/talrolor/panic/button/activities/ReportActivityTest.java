/*
 * Robolectric tests of ReportActivity, reached the way a registered user does, from PressButton's
 * add-alert button. openReport registers a user, launches the main screen, dismisses the dialog it
 * shows first, clicks add alert and opens the activity it started. The tests pick a crime type,
 * type details, choose a GPS or map location and submit. They then check field errors, toasts,
 * pickers, dialogs and the crimes list the fake server records.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.talrolor.panic.button.AppTestCase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportActivityTest extends AppTestCase {

    private ReportActivity report;

    /** Opens the report screen the way the user does: from the main screen's add-alert button. */
    private void openReport() {
        registerUser();
        ActivityController<PressButton> main = launch(PressButton.class);
        // The main screen shows a dialog as it launches; its cancel button dismisses it before the
        // add-alert button is clicked.
        latestDialog().findViewById(R.id.tv_cancel).performClick();
        main.get().findViewById(R.id.addAlertsBtn).performClick();
        // The report screen is started asynchronously, so the test peeks until an intent is there
        // without taking it, then takes it with getNextStartedActivity.
        waitFor("report screen", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        // Pausing the main screen mirrors it going to the background before the report screen
        // opens.
        main.pause();
        report = open(ReportActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
    }

    private void selectType(int position) {
        ((Spinner) report.findViewById(R.id.spinner_type_crime)).setSelection(position);
        // Runs the selection callback the spinner posted, so the activity knows the chosen type
        // before a submit; position 0 counts as no type chosen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void submit() {
        report.findViewById(R.id.submit_data).performClick();
    }

    private String error(int id) {
        // Returns null when no error is set, so results compare as plain strings.
        CharSequence error = ((TextView) report.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void crimeIsReportedWithTheGpsLocation() {
        openReport();
        // Type position 1 reaches the server as "Robbery".
        selectType(1);
        ((EditText) report.findViewById(R.id.edit_type_detail)).setText("Bag snatched near the station");
        report.findViewById(R.id.ll_location_by_gps).performClick();
        submit();
        waitFor("thank you", () -> ShadowAlertDialog.getLatestAlertDialog() != null && report.getString(R.string.thankyou_crime_alert)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Robbery", server.crimes.get(0).get("type").getAsString());
        assertEquals("Bag snatched near the station", server.crimes.get(0).get("description").getAsString());
        // The GPS choice sends the device location, which equals the LAT value set for the tests.
        assertEquals(String.valueOf(LAT), server.crimes.get(0).get("lat").getAsString());
        // No privacy option is touched, yet privacy is sent as "1".
        assertEquals("1", server.crimes.get(0).get("privacy").getAsString());
        // Confirming the thank-you dialog closes the report screen.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(report.isFinishing());
    }

    @Test
    public void placeIsFoundThroughTheSearchBox() {
        openReport();
        // With GPS off, the location has to come from the map dialog's search box.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        report.findViewById(R.id.ll_location_by_map).performClick();
        AutoCompleteTextView search = latestDialog().findViewById(R.id.autoCompleteTextView);
        search.setText("sea point");
        // Suggestions arrive after a delay, so each poll first lets time pass with idleFor(1).
        waitFor("suggestions", () -> {
            idleFor(1);
            return search.getAdapter().getCount() > 0;
        });
        // The ListView only serves to read the first suggestion and to act as the parent passed to
        // the click listener, as the dropdown would.
        ListView suggestions = new ListView(report);
        suggestions.setAdapter(search.getAdapter());
        assertEquals("Sea Point Police Station, 5 Main Road Sea Point", suggestions.getItemAtPosition(0));
        // Calling the listener with position 0 chooses the first suggestion directly; OK then
        // closes the map dialog.
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        latestDialog().findViewById(R.id.ok).performClick();

        selectType(2);
        ((EditText) report.findViewById(R.id.edit_type_detail)).setText("Car window broken");
        // Submit is retried inside the poll until the chosen place has coordinates and the crime
        // is accepted.
        waitFor("place located", () -> {
            submit();
            return !server.crimes.isEmpty();
        });
        // The latitude sent is that of the chosen place, not the device's own location.
        assertEquals("-33.9155", server.crimes.get(0).get("lat").getAsString());

        // A screen opened offline takes typing in the search box once the phone is back online.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The screen is opened with no active network, and the network is restored before the
        // search box is used.
        ReportActivity offline = open(ReportActivity.class, new Intent(app, ReportActivity.class)).get();
        shadowOf(network).setActiveNetworkInfo(online);
        offline.findViewById(R.id.ll_location_by_map).performClick();
        ((AutoCompleteTextView) latestDialog().findViewById(R.id.autoCompleteTextView)).setText("sea point");
        idleFor(1);
    }

    @Test
    public void fieldsAreCheckedInOrderAndRefusalsShown() {
        openReport();
        submit();
        // The missing-type error is set on the spinner's selected view, not on the spinner itself.
        TextView type = (TextView) ((Spinner) report.findViewById(R.id.spinner_type_crime)).getSelectedView();
        assertEquals("Please select crime type.", type.getError().toString());
        selectType(1);
        submit();
        assertEquals("Type of crime details required!", error(R.id.edit_type_detail));
        ((EditText) report.findViewById(R.id.edit_type_detail)).setText("Bag snatched");
        submit();
        // Checks run in a fixed order, type, details and then location, and each submit reports
        // only the first failing field.
        assertEquals("Please Select Location", error(R.id.location_text));

        // The time field starts at the current time; its first two characters are read as the
        // hour.
        String now = ((TextView) report.findViewById(R.id.time_text)).getText().toString();
        int hour = Integer.parseInt(now.substring(0, 2));
        report.findViewById(R.id.time_text).requestFocus();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        // Picks a later time on the same day: at 14:05 it sets 15:59, and from 23:00 on it sets
        // 23:59.
        picker.updateTime(hour < 23 ? hour + 1 : 23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please select time below current time.", ShadowToast.getTextOfLatestToast());
        // A rejected time shows a toast and leaves the field unchanged.
        assertEquals(now, ((TextView) report.findViewById(R.id.time_text)).getText().toString());

        // An earlier date takes any time.
        report.findViewById(R.id.date_text).requestFocus();
        DatePickerDialog dates = (DatePickerDialog) latestDialog();
        // Sets 31 December of last year, so any time of day lies in the past.
        dates.updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1, java.util.Calendar.DECEMBER, 31);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        report.findViewById(R.id.time_text).requestFocus();
        // The time picker reopens with the time rejected before, which the earlier date now
        // accepts.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.format("%02d:59", hour < 23 ? hour + 1 : 23), ((TextView) report.findViewById(R.id.time_text)).getText().toString());

        // With no user on the server the report is refused; the refusal shows in a support
        // AlertDialog and no crime is stored.
        server.users.clear();
        report.findViewById(R.id.ll_location_by_gps).performClick();
        submit();
        waitFor("refusal", () -> latestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(report.getString(R.string.user_deleted_text),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.crimes.isEmpty());
    }
}
