package net.talrolor.panic.button;

import android.content.Context;

/**
 * The screens' name for the network check, which ConnectionDetector holds.
 */
public class Connectivity {

    private final ConnectionDetector connectionDetector;

    public Connectivity(Context context) {
        connectionDetector = new ConnectionDetector(context);
    }

    public boolean isAvailable() {
        return connectionDetector.isConnectingToInternet();
    }
}
