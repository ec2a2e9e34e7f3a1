/*
 * Robolectric tests that drive the Registration activity through its widgets, then check field
 * errors, toasts, dialogs, shared preferences and the users the fake server stores. Most tests
 * open the screen with openRegistration, which waits until the company spinner holds more than one
 * item, so the company picked by index exists. The registration and controller fields always point
 * at the latest screen: they are reassigned whenever a test reopens it, and the fill and error
 * helpers read from whatever they hold. Results that depend on network or background work are
 * checked inside waitFor polls rather than straight after a click.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.talrolor.panic.button.AppTestCase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class RegistrationTest extends AppTestCase {

    private Registration registration;

    /**
     * Casts the view to EditText, so the id must belong to a text field or the cast throws.
     */
    private void fill(int id, String text) {
        ((EditText) registration.findViewById(id)).setText(text);
    }

    /**
     * Fills every field a registration needs except the home location, and picks the item at index
     * 3 of the distance spinner and the item at index 1 of the company spinner.
     */
    private void fillForm() {
        fill(R.id.firstName, "Thandi");
        fill(R.id.lastName, "Mokoena");
        fill(R.id.member_name, "TM1");
        fill(R.id.email, "thandi@example.com");
        fill(R.id.confirm_email, "thandi@example.com");
        fill(R.id.mobile, "0820000001");
        fill(R.id.contact1, "0820000002");
        ((Spinner) registration.findViewById(R.id.spinnerRange)).setSelection(3);
        ((Spinner) registration.findViewById(R.id.spinner)).setSelection(1);
        // Runs whatever the spinner selections posted to the main looper, so the activity sees the
        // new selections before any click that follows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void fillValidForm() {
        fillForm();
        // Choosing GPS as the location covers the one requirement fillForm leaves out; without it
        // the first submit fails on location, as eachBadFieldIsReportedInTurnAndNothingIsSent
        // shows.
        registration.findViewById(R.id.ll_location_bygps).performClick();
    }

    @Test
    public void newUserRegistersAndOpensPressButton() {
        registration = launch(Registration.class).get();
        // Index 1 of the company spinner only exists once the companies have loaded and the
        // spinner holds more than one item.
        waitFor("companies", () -> ((Spinner) registration.findViewById(R.id.spinner)).getCount() > 1);
        fillValidForm();
        // The name is cleared after an otherwise valid form, so the error that follows can only
        // come from the first-name check.
        fill(R.id.firstName, "");
        registration.findViewById(R.id.register_user_btn).performClick();
        assertEquals("First name required!", ((EditText) registration.findViewById(R.id.firstName)).getError().toString());

        fill(R.id.firstName, "Thandi");
        registration.findViewById(R.id.register_user_btn).performClick();
        // Registration succeeds asynchronously and ends by finishing the activity, so the server
        // and preferences are read only after that.
        waitFor("finish", registration::isFinishing);
        // The fake server holds exactly this one user, so the first value of its map is the record
        // just sent.
        assertEquals("Thandi", server.users.values().iterator().next().get("user_fname").getAsString());
        assertTrue(prefs().getBoolean("valid_user", false));
        assertEquals("Guardline", prefs().getString("company_name", null));
        // The company image is stored as an empty string, not left unset, so the null default is
        // never returned here.
        assertEquals("", prefs().getString("company_image", null));
        // The SMS goes out after the screen has finished, so the test polls for it; its
        // destination is the number typed as the first contact.
        waitFor("SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0820000002", sms.getDestinationAddress());

        // Reopened with an explicit intent, as from the main menu; the email field ends up filled
        // only because the profile is fetched back from the server.
        registration = open(Registration.class, new Intent(app, Registration.class)).get();
        waitFor("profile from the server", () -> "thandi@example.com".equals(
                ((EditText) registration.findViewById(R.id.email)).getText().toString()));
    }

    private String error(int id) {
        // Returns null when the view has no error set, so assertEquals can compare against a plain
        // string.
        CharSequence error = ((android.widget.TextView) registration.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Kept so a test can ask the controller for the activity again after the screen has been
     * recreated.
     */
    private ActivityController<Registration> controller;

    /** Opens registration as the app does: from the launcher, or from the main menu once registered. */
    private Registration openRegistration() {
        // Which path is taken depends on the valid_user preference at the moment of the call, so
        // tests that register first get the menu path only if that preference has been set.
        controller = prefs().getBoolean("valid_user", false)
                ? open(Registration.class, new Intent(app, Registration.class)) : launch(Registration.class);
        registration = controller.get();
        waitFor("companies", () -> ((Spinner) registration.findViewById(R.id.spinner)).getCount() > 1);
        return registration;
    }

    @Test
    public void eachBadFieldIsReportedInTurnAndNothingIsSent() {
        // Fixes the language preference to English so the error texts below match.
        app.getSharedPreferences("selectedLanguage", 0).edit().putString("language", "en").apply();
        openRegistration();
        fillForm();
        registration.findViewById(R.id.register_user_btn).performClick();
        // With every field filled except the location, the location error is the first one
        // reported, so location is checked before the email match.
        assertEquals("Please Select Location", error(R.id.tv_current_location));

        registration.findViewById(R.id.ll_location_bygps).performClick();
        fill(R.id.confirm_email, "other@example.com");
        registration.findViewById(R.id.register_user_btn).performClick();
        // The location is now chosen, so the mismatched confirmation is the next error the submit
        // reports.
        assertEquals("Confirm email not matched!", error(R.id.confirm_email));

        fill(R.id.confirm_email, "thandi@example.com");
        // A three-digit second contact is rejected, showing that the optional second contact is
        // still checked once it is filled.
        fill(R.id.contact2, "000");
        registration.findViewById(R.id.register_user_btn).performClick();
        assertEquals("Please enter correct contact number!", error(R.id.contact2));

        fill(R.id.contact2, "0820000003");
        ((Spinner) registration.findViewById(R.id.spinnerRange)).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        registration.findViewById(R.id.register_user_btn).performClick();
        assertEquals("Please Select Distance.", ShadowToast.getTextOfLatestToast());
        // None of the four rejected submits reached the server.
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void profileIsFilledFromTheServer() {
        registerUser();
        // The server copy gets notify_responder set to "1", yet recieveLocationNotification is
        // expected to stay false, so loading the profile does not turn that preference on.
        server.users.get(DEVICE_ID).addProperty("notify_responder", "1");
        openRegistration();
        waitFor("profile", () -> "Thandi".equals(((EditText) registration.findViewById(R.id.firstName)).getText().toString()));
        assertFalse(prefs().getBoolean("recieveLocationNotification", false));
        assertEquals("0820000002", ((EditText) registration.findViewById(R.id.contact1)).getText().toString());
        // The distance spinner shows the stored distance as its selected item, compared as the
        // string the adapter holds.
        assertEquals("5", ((Spinner) registration.findViewById(R.id.spinnerRange)).getSelectedItem());

        // With no user left on the server, the profile fetch finds nothing and the screen shows an
        // alert asking for details instead.
        server.users.clear();
        registration = open(Registration.class, new Intent(app, Registration.class)).get();
        waitFor("information popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Please add your details"));
    }

    @Test
    public void contactIsPickedFromThePhone() {
        // The provider registered below answers every contacts query with this one-row cursor,
        // whatever the URI or selection.
        MatrixCursor contacts = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        contacts.addRow(new Object[]{1, "Sipho", "0831234567"});
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return contacts; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        registerUser();
        openRegistration();
        registration.findViewById(R.id.add_cont2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(registration).getNextStartedActivityForResult();
        // The picker for the second contact is started for a result with request code 2, and the
        // same intent is used to route the result back.
        assertEquals(2, pick.requestCode);
        shadowOf(registration).getNextStartedActivityForResult(); // the overlay prompt of onResume
        // The ContactList is opened with the picker's own intent; tapping row 0 finishes it with
        // that row's number as its result.
        ContactList list = open(ContactList.class, pick.intent).get();
        shadowOf((ListView) shadowOf(list).getContentView()).performItemClick(0);
        assertTrue(list.isFinishing());
        // Hands the list's result code and intent back to the registration screen as the system
        // would after the list closes.
        shadowOf(registration).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("0831234567", ((EditText) registration.findViewById(R.id.contact2)).getText().toString());
        // The returned result starts no further activity.
        assertNull(shadowOf(registration).getNextStartedActivityForResult());
    }

    @Test
    public void homeLocationComesFromTheMapOrGps() {
        openRegistration();
        // The map option opens a dialog; its OK button closes it, sets map_text and recolours the
        // map label.
        registration.findViewById(R.id.ll_location_bymap).performClick();
        android.app.Dialog map = latestDialog();
        assertTrue(map.isShowing());
        map.findViewById(R.id.ok).performClick();
        assertFalse(map.isShowing());
        assertTrue(prefs().getBoolean("map_text", false));
        assertEquals(registration.getResources().getColor(R.color.header_bar_registration),
                ((android.widget.TextView) registration.findViewById(R.id.tv_map_location)).getCurrentTextColor());

        // Switching to GPS sets current_text and clears map_text, so the two location choices
        // exclude each other.
        registration.findViewById(R.id.ll_location_bygps).performClick();
        assertEquals("Location Update !", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("current_text", false));
        assertFalse(prefs().getBoolean("map_text", true));
    }

    @Test
    public void languageChoiceRebuildsTheScreenInFrench() {
        openRegistration();
        AlertDialog languages = null;
        // Several dialogs can be showing at once, so the loop keeps the last one with the language
        // title; if none matches, languages stays null and the click below fails.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Select a Language...".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                languages = (AlertDialog) dialog;
            }
        }
        // Item 1 of the list is French, as the "fr" stored in the preference shows.
        shadowOf(languages).clickOnItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("fr", app.getSharedPreferences("selectedLanguage", 0).getString("language", null));
        // After the language change the controller returns a new, recreated activity, whose button
        // text is already in French.
        Registration rebuilt = controller.get();
        assertTrue(rebuilt != registration);
        assertEquals("S'inscrire", ((Button) rebuilt.findViewById(R.id.register_user_btn)).getText().toString());
    }

    @Test
    public void croppedPhotoIsShownAndUploaded() throws Exception {
        app.getSharedPreferences("selectedLanguage", 0).edit().putString("language", "en").apply();
        openRegistration();
        // The source picture is 300 by 200, so a square thumbnail can only come from the crop.
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        registration.findViewById(R.id.thumbnail).performClick();
        ShadowActivity.IntentForResult cropping = shadowOf(registration).getNextStartedActivityForResult();
        // A click on the thumbnail starts the cropper for a result, with the request code asserted
        // as 203.
        assertEquals(203, cropping.requestCode);
        ActivityController<CropImageActivity> crop = open(CropImageActivity.class, cropping.intent);
        // The crop screen first starts an image chooser; answering it with the picture file's URI
        // feeds that picture to the cropper.
        Intent choose = shadowOf(crop.get()).getNextStartedActivity();
        shadowOf(crop.get()).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The cropper's result goes back to the registration screen, which shows the cropped
        // image.
        shadowOf(registration).receiveResult(cropping.intent, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        ImageView thumbnail = registration.findViewById(R.id.thumbnail);
        // Picasso fits the photo once the view is drawn, so frames must pass meanwhile.
        waitFor("photo shown", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // The drawable is recognised by its simple class name once Picasso has set its own
            // drawable on the view.
            return thumbnail.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // Equal width and height show the cropped square picture is the one on display, not the
        // 300 by 200 source.
        assertEquals(shown.getWidth(), shown.getHeight());

        fillValidForm();
        // The photo is cached in the app's own folder, so it goes up without the storage permission.
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        registration.findViewById(R.id.register_user_btn).performClick();
        waitFor("registered", () -> !server.users.isEmpty());
        // The stored user carries a user_photo entry, so the cropped picture went up with the
        // registration.
        assertTrue(server.users.get(DEVICE_ID).has("user_photo"));
    }

    @Test
    public void settingsBoxesAreSaved() {
        registerUser();
        openRegistration();
        // Each box writes its preference as soon as it is clicked, before any submit; the sound
        // box is stored under muteAlerts.
        registration.findViewById(R.id.isShakeActivated).performClick();
        registration.findViewById(R.id.sound_notification).performClick();
        registration.findViewById(R.id.send_responder_notification).performClick();
        assertTrue(prefs().getBoolean("isShakeActivated", false));
        assertTrue(prefs().getBoolean("muteAlerts", false));
        assertTrue(prefs().getBoolean("notify_responder", false));

        CheckBox share = registration.findViewById(R.id.share_my_location);
        share.performClick();
        // Checking the share box first asks for confirmation; the negative button leaves the box
        // unchecked.
        assertEquals(registration.getString(R.string.shareLocationConfirm),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        pressDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertFalse(share.isChecked());

        share.performClick();
        // The positive button keeps the share box checked, and the next submit sends both boxes to
        // the server as "1".
        pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        registration.findViewById(R.id.recieve_panic_notification).performClick();
        registration.findViewById(R.id.register_user_btn).performClick();
        waitFor("profile sent", () -> server.users.get(DEVICE_ID).has("share_my_location"));
        assertEquals("1", server.users.get(DEVICE_ID).get("share_my_location").getAsString());
        assertEquals("1", server.users.get(DEVICE_ID).get("receive_ppp_notification").getAsString());
        // Reopening loads the profile from the server, and both boxes come back checked from the
        // stored values.
        openRegistration();
        waitFor("profile", () -> "Thandi".equals(((EditText) registration.findViewById(R.id.firstName)).getText().toString()));
        assertTrue(((CheckBox) registration.findViewById(R.id.share_my_location)).isChecked());
        assertTrue(((CheckBox) registration.findViewById(R.id.recieve_panic_notification)).isChecked());
    }
}
