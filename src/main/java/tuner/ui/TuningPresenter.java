/*
 * Operations an editing screen calls on its presenter for one tuning: toggling playback, editing
 * the strings, root, name, temperament and auto tune, saving, and attaching or detaching the view.
 */
package tuner.ui;

import music.audio.Pitch;
import tuner2.NoteOffset;

public interface TuningPresenter {

	void stop();

	void start();

	void confirmExit();

	void removeStringAt(int n);

	void setRoot(Pitch p);

	void setName(String newName);

	void saveTuning();

	Pitch getRoot();

	void showTuning();

	void setStringNote(int editedString, Pitch p);

	void setStringCents(int editedString, int cents);

	void setEqualTemperament(boolean equalTemperament);

	void detachView(TuningView tuningAudioView);

	void attachView(TuningView tuningAudioView);

	void addString(Pitch p);

	void playString(NoteOffset n);

	void moveString(int i, int j);

	void setAutoTune(boolean autoTune);
}
