package tuner;

import music.audio.Pitch;
import tuner2.Temperament;

/**
 * The sound-note settings and play/stop, as the screen and the service set them.
 */
public interface TunerControls {
    void setVolume(int volume);

    void setInstrument(int instrument);

    void setReferenceFrequency(float referenceFrequency);

    void setMode(NoteMode mode);

    void setActive(boolean value);

    void toggle();

    void setPitch(Pitch pitch);

    void setTemperament(Temperament temperament);

    void setAutoTune(Pitch autoTune, boolean selected);
}
