package net.talrolor.panic.button;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Robolectric's host has no SMS service, so SmsManager.divideMessage throws there. This splits
 * texts into SMS parts as a phone does (160 characters, or 153 with the concatenation header), so
 * that the app's sends reach Robolectric's record of sent messages.
 */
@Implements(SmsManager.class)
public class PhoneSmsManager extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        int size = text.length() <= 160 ? 160 : 153;
        for (int i = 0; i < text.length(); i += size) {
            parts.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        return parts;
    }
}
