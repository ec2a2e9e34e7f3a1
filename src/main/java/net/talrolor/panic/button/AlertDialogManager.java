/*
 * Builds a one-button dialog with AlertDialog.Builder and shows it at once; the dialog object is
 * not returned, so only its OK button closes it.
 */
package net.talrolor.panic.button;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Shows a simple message dialog with an OK button. The title may be null.
 */
public class AlertDialogManager {

    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // The OK listener only dismisses the dialog, so tapping OK has no other effect.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
