package net.talrolor.panic.button.async;

/**
 * Holds the distance of the nearest responder that the last responder alert reported.
 */
public class ResponderDistanceTask {
    public static String distance;
}
