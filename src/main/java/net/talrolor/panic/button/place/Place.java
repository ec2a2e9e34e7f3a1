package net.talrolor.panic.button.place;

/**
 * One place of a Places search or details reply (Gson fills the fields by their JSON names).
 */
public class Place {
    public String name;
    public String reference;
    public String vicinity;
    public String formatted_address;
    public String formatted_phone_number;

    @Override
    public String toString() {
        return name + " - " + (formatted_address != null ? formatted_address : vicinity);
    }
}
