package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import net.talrolor.panic.button.AppTestCase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class RegistrationTest extends AppTestCase {

    private Registration registration;

    private void fill(int id, String text) {
        ((EditText) registration.findViewById(id)).setText(text);
    }

    private void fillValidForm() {
        fill(R.id.firstName, "Thandi");
        fill(R.id.lastName, "Mokoena");
        fill(R.id.member_name, "TM1");
        fill(R.id.email, "thandi@example.com");
        fill(R.id.confirm_email, "thandi@example.com");
        fill(R.id.mobile, "0820000001");
        fill(R.id.contact1, "0820000002");
        ((Spinner) registration.findViewById(R.id.spinnerRange)).setSelection(3);
        ((Spinner) registration.findViewById(R.id.spinner)).setSelection(1);
        registration.findViewById(R.id.ll_location_bygps).performClick();
    }

    @Test
    public void newUserRegistersAndOpensPressButton() {
        registration = launch(Registration.class).get();
        waitFor("companies", () -> ((Spinner) registration.findViewById(R.id.spinner)).getCount() > 1);
        fillValidForm();
        fill(R.id.firstName, "");
        registration.findViewById(R.id.register_user_btn).performClick();
        assertEquals("First name required!", ((EditText) registration.findViewById(R.id.firstName)).getError().toString());

        fill(R.id.firstName, "Thandi");
        registration.findViewById(R.id.register_user_btn).performClick();
        waitFor("finish", registration::isFinishing);
        assertEquals("Thandi", server.users.values().iterator().next().get("user_fname").getAsString());
        assertTrue(prefs().getBoolean("valid_user", false));
        assertEquals("Guardline", prefs().getString("company_name", null));
        waitFor("SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0820000002", sms.getDestinationAddress());
    }
}
