/*
 * Walks the splash screen through three start states in order: no user, a registered user, then a
 * responder marked logged in.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertSame;

import net.talrolor.panic.button.AppTestCase;

import org.junit.Test;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void launcherOpensTheFirstScreenForTheUser() {
        launch(Registration.class);
        // SplashScreen has to hold the very preferences object the test edits.
        assertSame(prefs(), SplashScreen.preferences);
        registerUser();
        launch(PressButton.class);
        prefs().edit().putBoolean("isResponderLoggedIn", true).apply();
        launch(ResponderHome.class);
    }
}
