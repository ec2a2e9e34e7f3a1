/*
 * Reads the broadcast's result code: RESULT_OK gives a short success toast, and any other code a
 * long failure toast.
 */
package net.talrolor.panic.button;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Reports whether an alert SMS reached its recipient.
 */
public class SmsDeliveredReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultCode() returns the code set on this broadcast by whoever sent it.
        if (getResultCode() == Activity.RESULT_OK) {
            Toast.makeText(context, "SMS delivered", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "SMS not delivered", Toast.LENGTH_LONG).show();
        }
    }
}
