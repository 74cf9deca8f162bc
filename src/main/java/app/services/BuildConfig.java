package app.services;

/**
 * The build's constants, as a build generates them; ACRA reads this class (AcraApplication).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gartetec.tuner";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 62;
    public static final String VERSION_NAME = "3.9.0";
}
