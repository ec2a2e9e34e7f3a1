/*
 * Immutable holder of one security company's descriptive strings, all set once by the constructor.
 */
package net.talrolor.panic.button.beanclass;

/**
 * A security company as the companies list describes it.
 */
public class CompaniesModel {
    private final String companyName;
    /**
     * Held as a String rather than a boolean; this class does no parsing of it.
     */
    private final String isResponderPartner;
    private final String companyImage;
    private final String country;
    private final String securityNumber;

    public CompaniesModel(String companyName, String isResponderPartner, String companyImage, String country,
                          String securityNumber) {
        this.companyName = companyName;
        this.isResponderPartner = isResponderPartner;
        this.companyImage = companyImage;
        this.country = country;
        this.securityNumber = securityNumber;
    }
}
