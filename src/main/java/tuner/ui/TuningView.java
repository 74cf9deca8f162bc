/*
 * Callbacks a presenter uses to mirror the edited tuning on screen: strings with their notes and
 * cent offsets, root, name and flags, the busy and error states, the unsaved-changes prompt and
 * the highlighted string.
 */
package tuner.ui;

import tuner2.NoteOffset;
import tuner2.Tuning;

import music.audio.Pitch;

import java.util.List;

public interface TuningView {
    void selectString(int index);

    void showUnsavedPrompt();

    void setStringNote(int editedString, Pitch p);

    void setRoot(Pitch p);

    void addString(int n, NoteOffset off);

    void removeString(int n);

    void setEqualTemperament(boolean equalTemperament);

    void showEmptyState();

    void showError();

    void setBusy(boolean busy);

    void setStrings(List offsets);

    void showTuning(Tuning t);

    void setStringCents(int editedString, int cents);

    void setAutoTune(boolean autoTune);

    void setName(String newName);
}
