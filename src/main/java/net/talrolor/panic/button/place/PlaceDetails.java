package net.talrolor.panic.button.place;

/**
 * Reply of a Places details request.
 */
public class PlaceDetails {
    public String status;
    public Place result;
}
