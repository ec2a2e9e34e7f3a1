/*
 * Runs as a single JUnit test. It optionally seeds a registered user and launches the app through
 * the inherited launch helper. After a fixed wait for network replies it prints the visible texts
 * of the activity and of each open dialog, then renders the decor view to a PNG.
 */
package net.talrolor.panic.button;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test: launches the app from its launcher activity the way Android does, under
 * Robolectric as the host, against the alert-server replacement on 127.0.0.1. It prints the texts
 * of the screen that opens and of its dialogs, and draws the screen to target/start-screen.png.
 * -Dstart.registered=true starts it as a user who registered earlier.
 *
 *   mvn -q test -Dtest=AppStart [-Dstart.registered=true]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so only -Dstart.registered=true enables
        // this; it runs before launch so the launched app sees the registration.
        if (Boolean.getBoolean("start.registered")) {
            registerUser();
        }
        Activity screen = launch().get();
        // The server calls give no completion signal, so waitFor is handed a condition that turns
        // true 1500 ms after this line.
        long settled = System.currentTimeMillis() + 1500;
        waitFor("the server's answers", () -> System.currentTimeMillis() > settled);
        System.out.println("Alert server: " + server.apiUrl());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root, "  ");
        // getShownDialogs lists every dialog shown so far, dismissed ones included, so isShowing
        // keeps only those still open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                // An AlertDialog's title is read from its shadow and printed above its texts.
                if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getTitle() != null) {
                    System.out.println("    " + shadowOf((AlertDialog) dialog).getTitle());
                }
                printTexts(dialog.getWindow().getDecorView(), "    ");
            }
        }
        // The bitmap matches the decor view's laid-out size, e.g. 720 x 1280 pixels for
        // w360dp-h640dp at xhdpi (2x density); NATIVE graphics mode makes draw render real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        // try-with-resources closes the file even if compression fails.
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // Hidden or gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A text view prints its text, or its hint in brackets when the text is empty, e.g. an
            // empty field hinted Password prints [Password]; one with neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println(indent + shown);
            }
        }
        // Children are visited depth-first in order with the same indent, so the output is a flat
        // list in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
