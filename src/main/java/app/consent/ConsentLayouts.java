package app.consent;

/**
 * Layout resource ids passed to setContentView by the consent activities.
 */
public abstract class ConsentLayouts {
    public static final int layoutConsent;
    public static final int layoutNoConsent;

    static {
        layoutNoConsent = 2131492893;
        layoutConsent = 2131492897;
    }
}
