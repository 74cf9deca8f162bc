/*
 * Edits a single tuning through a mutable TuningDraft and mirrors each change to an attached
 * TuningView. Changes that affect sound also go to TuningAudio. Setters update the draft and the
 * view, then pushTuningToAudio sends the strings transposed by the draft root together with their
 * cent offsets. The draft's changed flag decides whether leaving prompts about unsaved work, and
 * saveTuning stores a snapshot through the repository. Several methods use view without a null
 * check, so they need an attached view.
 */
package tuner.ui;

import storage.TuningRepository;

import music.audio.Note;
import music.audio.Pitch;
import music.theory.ListShifter;

import tuner.audio.TuningAudio;

import tuner2.NoteOffset;
import tuner2.Tuning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DefaultTuningPresenter implements TuningPresenter {

	private TuningView view;
	/**
	 * True while the draft came from createDefaultTuning and has not yet been saved. While it is
	 * set, showTuning reports null instead of the draft.
	 */
	private boolean defaultCreated = false;

	private final TuningRepository importSource;
	private final TuningDraft draft;
	private final TuningAudio audio;

	public DefaultTuningPresenter(Tuning tuning, TuningRepository importSource, TuningAudio tuningAudio) {
		this.importSource = importSource;
		// A null tuning starts an empty draft rooted at middle C, and audio gets the initial
		// strings right away.
		tuning = tuning == null ? createDefaultTuning() : tuning;
		draft = new TuningDraft(tuning);
		audio = tuningAudio;
		pushTuningToAudio();
	}

	private void showTuningInView(Tuning t) {
		if (view != null) {
			view.showTuning(t);
		}
	}

	private void selectStringInView(int i) {
		if (view != null) {
			view.selectString(i);
		}
	}

	private Tuning createDefaultTuning() {
		defaultCreated = true;
		return new Tuning(UUID.randomUUID(), "New tuning", new Pitch[0], Pitch.MIDDLE_C, true);
	}

	// Shifts the note by the distance between the current root and the default root.
	private Note withRootNote(Note n) {
		int diff = TuningDraft.rootOf(draft).getNote().semitonesBetween(Pitch.MIDDLE_C.getNote());
		return n.transpose(diff);
	}

	private Note[] mapStrings(Note[] tuningStrings) {
		final int n = tuningStrings.length;
		Note[] result = new Note[n];
		for (int i = 0; i < n; i++) {
			result[i] = withRootNote(tuningStrings[i]);
		}
		return result;
	}

	/**
	 * Called after each edit that changes a pitch, the string order or the offsets, so playback
	 * follows the current draft.
	 */
	private void pushTuningToAudio() {
		audio.setStrings(mapStrings(draft.getTuningStrings()), draft.getCentOffsets());
	}

	@Override
    public void stop() {
		audio.stop();
		view.setBusy(false);
		view.selectString(-1);
	}

	@Override
    public void start() {
		// Toggles playback, so a call while playing stops it instead. The audio callback
		// highlights the sounding string, and a failed start clears busy and shows an error.
		if (!audio.isPlaying()) {
			try {
				audio.start(i -> selectStringInView(i));
				view.setBusy(true);
			} catch (Exception ex) {
				view.setBusy(false);
				view.showError();
			}
		} else {
			stop();
		}
	}

	@Override
    public void confirmExit() {
		if (draft.isChanged()) {
			view.showUnsavedPrompt();
		} else {
			showTuning();
		}
	}

	@Override
    public void removeStringAt(int n) {
		view.removeString(n);
		draft.removeString(n);
		pushTuningToAudio();
	}

	@Override
    public void setRoot(Pitch p) {
		// Compared with !=, so only a Pitch that is not the identical object triggers the update.
		if (p != TuningDraft.rootOf(draft)) {
			draft.setRoot(p);
			view.setRoot(p);
			pushTuningToAudio();
		}
	}

	@Override
    public void setName(String newName) {
		// newName must not be null, since equals is called on it.
		if (!newName.equals(draft.getName())) {
			draft.setName(newName);
			view.setName(newName);
		}
	}

	@Override
    public void saveTuning() {
		// defaultCreated and changed are cleared right after the request, before the store
		// callback shows the saved tuning.
		importSource.storeTuning(draft.toTuning(), t -> showTuningInView(t));
		defaultCreated = false;
		draft.clearChanged();
	}

	@Override
    public Pitch getRoot() {
		return TuningDraft.rootOf(draft);
	}

	@Override
    public void showTuning() {
		view.showTuning(defaultCreated ? null : draft.toTuning());
	}

	@Override
    public void setStringNote(int editedString, Pitch p) {
		view.setStringNote(editedString, p);
		draft.setStringNote(editedString, p);
		pushTuningToAudio();
	}

	@Override
    public void setStringCents(int editedString, int cents) {
		// Accepts at most one octave (1200 cents) either way. Values outside that range are
		// dropped without feedback.
		if (cents >= -1200 && cents <= 1200) {
			draft.setStringCents(editedString, cents);
			view.setStringCents(editedString, cents);
			pushTuningToAudio();
		}
	}

	@Override
    public void setEqualTemperament(boolean equalTemperament) {
		// Temperament is not part of the data sent to audio, so no audio push follows.
		if (equalTemperament != draft.isEqualTemperament()) {
			draft.setEqualTemperament(equalTemperament);
			view.setEqualTemperament(equalTemperament);
		}
	}

	@Override
    public void detachView(TuningView tuningAudioView) {
		view = null;
	}

	@Override
    public void attachView(TuningView tuningAudioView) {
		this.view = tuningAudioView;
		tuningAudioView.setName(draft.getName());
		tuningAudioView.setStrings(draft.getStrings());
		// The view gets the same list object the draft edits, not a copy, and shows the empty
		// state when it holds no strings.
		if (draft.getStrings().size() == 0) {
			tuningAudioView.showEmptyState();
		}
		tuningAudioView.setEqualTemperament(draft.isEqualTemperament());
		tuningAudioView.setAutoTune(draft.isAutoTune());
		tuningAudioView.setRoot(TuningDraft.rootOf(draft));
	}

	@Override
    public void addString(Pitch p) {
		NoteOffset off = new NoteOffset(p);
		// The new string's index is the size before adding, so the view row and the draft entry
		// line up.
		view.addString(draft.getStrings().size(), off);
		draft.addString(p);
		pushTuningToAudio();
	}

	@Override
    public void playString(NoteOffset n) {
		// Cent offsets apply only while auto tune is on, and the note is transposed by the root as
		// in pushTuningToAudio.
		final int cents = draft.isAutoTune() ? n.getCentsOffset() : 0;
		try {
			audio.playString(withRootNote(n.getNote().getNote()), cents);
		} catch (Exception ex) {
			view.showError();
		}
	}

	@Override
    public void moveString(int i, int j) {
		// Only the draft and audio change here; the view is not updated.
		draft.moveString(i, j);
		pushTuningToAudio();
	}

	@Override
    public void setAutoTune(boolean autoTune) {
		if (autoTune != draft.isAutoTune()) {
			draft.setAutoTune(autoTune);
			view.setAutoTune(autoTune);
			pushTuningToAudio();
		}
	}

	/**
	 * Mutable working copy of a Tuning. Edits set changed, which confirmExit reads and saveTuning
	 * clears.
	 */
	private static class TuningDraft {

		private boolean changed = false;
		private final UUID id;
		private String name;
		private final List strings;
		private boolean equalTemperament;
		private boolean autoTune;
		private Pitch root;

		TuningDraft(Tuning t) {
			id = t.getId();
			name = t.getName();
			strings = new ArrayList<>(Arrays.asList(t.getNotes()));
			// equalTemperament is read from isEnabled, autoTune from isOffsetsEnabled and root
			// from getTransposition.
			equalTemperament = t.isEnabled();
			autoTune = t.isOffsetsEnabled();
			root = t.getTransposition();
		}

		static Pitch rootOf(TuningDraft tuning) {
			return tuning.root;
		}

		void addString(Pitch p) {
			strings.add(new NoteOffset(p));
			changed = true;
		}

		/**
		 * Copies the strings into a new array, so later list edits do not change the returned
		 * Tuning's notes.
		 */
		Tuning toTuning() {
			return new Tuning(id, name, (NoteOffset[]) strings.toArray(new NoteOffset[0]), root,
					equalTemperament, autoTune);
		}

		// Cent offsets per string; all zero while auto tune is off.
		int[] getCentOffsets() {
			int[] result = new int[strings.size()];
			if (autoTune) {
				for (int i = 0; i < strings.size(); i++) {
					result[i] = ((NoteOffset) strings.get(i)).getCentsOffset();
				}
			}
			return result;
		}

		public List getStrings() {
			return strings;
		}

		boolean isAutoTune() {
			return autoTune;
		}

		boolean isEqualTemperament() {
			return equalTemperament;
		}

		public String getName() {
			return name;
		}

		boolean isChanged() {
			return changed;
		}

		void clearChanged() {
			changed = false;
		}

		Note[] getTuningStrings() {
			Note[] result = new Note[strings.size()];
			for (int i = 0; i < strings.size(); i++) {
				result[i] = ((NoteOffset) strings.get(i)).getNote().getNote();
			}
			return result;
		}

		/**
		 * Moving a string to its own index does not count as a change.
		 */
		void moveString(int i, int j) {
			ListShifter.moveItem(strings, i, j);
			if (i != j) {
				changed = true;
			}
		}

		void removeString(int n) {
			strings.remove(n);
			changed = true;
		}

		/**
		 * Out-of-range indexes are ignored, and the string keeps its cent offset while the note
		 * changes.
		 */
		public void setStringNote(int editedString, Pitch p) {
			if (editedString < 0 || editedString >= strings.size()) {
				return;
			}
			NoteOffset current = (NoteOffset) strings.get(editedString);
			strings.set(editedString, new NoteOffset(p, current.getCentsOffset()));
			changed = true;
		}

		/**
		 * Keeps the note and replaces only the cents. Out-of-range indexes are ignored.
		 */
		void setStringCents(int editedString, int cents) {
			if (editedString < 0 || editedString >= strings.size()) {
				return;
			}
			NoteOffset current = (NoteOffset) strings.get(editedString);
			strings.set(editedString, new NoteOffset(current.getNote(), cents));
			changed = true;
		}

		void setAutoTune(boolean autoTune) {
			this.autoTune = autoTune;
			changed = true;
		}

		void setEqualTemperament(boolean equalTemperament) {
			this.equalTemperament = equalTemperament;
			changed = true;
		}

		/**
		 * Renaming to the same text leaves changed untouched.
		 */
		public void setName(String newName) {
			if (!newName.equals(name)) {
				changed = true;
			}
			this.name = newName;
		}

		public void setRoot(Pitch p) {
			this.root = p;
			changed = true;
		}
	}
}
