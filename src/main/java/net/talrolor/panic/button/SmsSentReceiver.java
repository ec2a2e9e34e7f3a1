/*
 * Checks the broadcast's result code: RESULT_OK shows a short toast, and any other code a long one
 * that includes the code itself.
 */
package net.talrolor.panic.button;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Reports whether an alert SMS left the phone.
 */
public class SmsSentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getResultCode() == Activity.RESULT_OK) {
            Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
        } else {
            // The raw result code is shown as is, since this receiver maps no codes to text.
            Toast.makeText(context, "SMS not sent (error " + getResultCode() + ")", Toast.LENGTH_LONG).show();
        }
    }
}
