/*
 * Gson target for a Places nearby-search reply; results starts empty, so it is not null when the
 * reply omits it.
 */
package net.talrolor.panic.button.place;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of a Places nearby search.
 */
public class PlacesList {
    public String status;
    public List<Place> results = new ArrayList<>();

    @Override
    public String toString() {
        return status + " " + results;
    }
}
