/*
 * Fills the panic-user screen from one of two sources, chosen once in onCreate: the starting
 * intent when it carries userName, otherwise the default shared preferences. The contact read
 * there is kept in a field so the call button's handler can dial it later.
 */
package net.talrolor.panic.button.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.talrolor.panic.button.R;

/**
 * Shows a responder the user who raised a panic: name, location, contact (with a call button)
 * and photo. They come from the alert's extras, or from the last alert saved in the preferences
 * when the screen is opened without them.
 */
public class ResponderNotification extends AppCompatActivity {

    /**
     * Set in onCreate and read only by callPanicUser.
     */
    private String contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_notification);
        Intent intent = getIntent();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only userName decides the source, so an intent with userName but without the other
        // extras shows null for those rather than the saved values.
        boolean fromAlert = intent.hasExtra("userName");
        String name = fromAlert ? intent.getStringExtra("userName") : preferences.getString("name", null);
        String latitude = fromAlert ? intent.getStringExtra("latitude") : preferences.getString("lat", null);
        String longitude = fromAlert ? intent.getStringExtra("longitude") : preferences.getString("lon", null);
        contact = fromAlert ? intent.getStringExtra("userContact") : preferences.getString("contact", null);
        String image = fromAlert ? intent.getStringExtra("userImage") : preferences.getString("imageUrl", null);

        ((TextView) findViewById(R.id.panic_user_name)).setText(name);
        ((TextView) findViewById(R.id.panic_user_location)).setText(latitude + ", " + longitude);
        ((TextView) findViewById(R.id.panic_user_contact)).setText(contact);
        // Picasso is asked to load the photo only for a non-empty URL, with the notavailable
        // drawable shown while it loads.
        if (image != null && image.length() > 0) {
            Picasso.with(this).load(image).placeholder(R.drawable.notavailable).into((ImageView) findViewById(R.id.panic_user_image));
        }
    }

    public void callPanicUser(View view) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission; a
        // null contact gives the number tel:null.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact)));
    }
}
