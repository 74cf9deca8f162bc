/*
 * Operations the UI calls on the tuner. TunerController implements them, keeping instrument,
 * target note, reference and listening state and pushing results to a TunerView.
 */
package tuner;

import music.audio.Pitch;
import tuner2.Tuning;

public interface TunerEngine {
    void selectString(Pitch pitch, int stringIndex);

    void setTuningPitchAlwaysShow(boolean alwaysShow);

    void setInstrument(Tuning tuning, boolean autoStart);

    void setTranspositionAlwaysShow(boolean alwaysShow);

    void setReferenceFrequency(float frequency);

    void setTargetNote(Pitch pitch);

    void setThreshold(double threshold);

    void stop();

    void saveState(SettingsWriter settingsWriter);

    void toggleAutoMode();

    void toggleListening();
}
