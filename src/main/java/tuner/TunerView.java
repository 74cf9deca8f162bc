/*
 * Display and platform hooks that TunerController drives. It pushes notes, deviations, signal
 * level and running state, and queries record permission and the TuningTarget before starting
 * detection.
 */
package tuner;

import music.audio.Note;
import music.audio.Pitch;
import tuner2.AudioReader;
import tuner2.Tuning;

public interface TunerView {

    public interface TuningTarget {
        double getSampleRate();

        AudioReader.AudioSource getSource();
    }

    void clearDisplay();

    TuningTarget getTuningTarget();

    boolean hasRecordPermission();

    void onStartFailed();

    void requestRecordPermission();

    void setAutoMode(boolean autoMode);

    void setDisplayedNote(Pitch pitch);

    void setInstrument(Tuning tuning);

    void setManualString(int stringIndex);

    void setRunning(boolean running);

    void setSignal(boolean aboveThreshold, double level);

    /**
     * cents is the rounded deviation. TunerController passes 0 with direction none when showing a
     * played tone or a chosen string rather than a measurement.
     */
    void showDeviation(Note note, int cents, double frequency, TuningDirection tuningDirection);

    /**
     * TunerController passes null as the frequency when the reference is 440 Hz and not set to always show.
     */
    void showNote(Pitch pitch, Float referenceFrequency);

    void showNoTargetMessage();
}
