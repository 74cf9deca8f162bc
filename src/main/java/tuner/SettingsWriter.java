/*
 * Key/value write side used by TunerController.saveState to persist mode and string.
 */
package tuner;

public interface SettingsWriter {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);
}
