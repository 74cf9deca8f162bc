package tuner;

/** Minimal key/value read interface. */
public interface SettingsReader {
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * TunerController passes its current value as the default, so an absent key leaves it
     * unchanged.
     */
    int getInt(String key, int defaultValue);
}
