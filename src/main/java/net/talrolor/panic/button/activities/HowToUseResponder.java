/*
 * Shows the responder instructions using the same text_screen layout as the user guide, with its
 * text view set to how_to_use_responder_text.
 */
package net.talrolor.panic.button.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import net.talrolor.panic.button.R;

/**
 * Explains how to use the app as a responder.
 */
public class HowToUseResponder extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the layout the user guide uses, so only the string differs.
        setContentView(R.layout.text_screen);
        ((TextView) findViewById(R.id.text)).setText(R.string.how_to_use_responder_text);
    }
}
