package tuner;

import music.audio.Pitch;
import tuner2.Tuning;

public interface TunerEngine {
    void selectString(Pitch pitch, int i);

    void setFixedReference(boolean z);

    void setInstrument(Tuning tuning, boolean z);

    void setMuted(boolean z);

    void setReferenceFrequency(float f);

    void setTargetNote(Pitch pitch);

    /**
     * TunerController forwards this to PitchDetector, which passes on pitches only when the level
     * is strictly above it.
     */
    void setThreshold(double d);

    void stop();

    void saveState(SettingsWriter settingsWriter);

    void toggleAutoMode();

    void toggleListening();
}
