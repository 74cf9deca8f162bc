package trail;

/**
 * The license state of the current user. Send the value to {@link TrailSdk#setLicenseType(LicenseType)}.
 */
public enum LicenseType {
    /**
     * Each label is the lowercase snake-case form, so it differs from name() for every constant.
     */
    FREE("free"),
    TRIAL("trial"),
    SUBSCRIBED("subscribed"),
    LIFETIME("lifetime"),
    EARLY_ADOPTER("early_adopter");

    private final String label;

    LicenseType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
