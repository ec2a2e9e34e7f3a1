/*
 * Builds a two-button dialog: the positive button opens the store page for this app's own package,
 * and the negative one only dismisses. Nothing records the choice, so the dialog appears each time
 * showRateDialog is called.
 */
package net.talrolor.panic.button.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import net.talrolor.panic.button.R;

/**
 * Asks the user to rate the app and opens its store page if they agree.
 */
public class AppRater {

    public void showRateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_message);
        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // getPackageName() makes the link follow the application id the app runs under.
                String id = context.getPackageName();
                try {
                    // The market: scheme needs a store app. Without one, startActivity throws
                    // ActivityNotFoundException and the https page is opened instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
