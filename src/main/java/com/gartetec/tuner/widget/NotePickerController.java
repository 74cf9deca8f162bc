/*
 * Keeps a note name and an octave in step across a name picker and a row of octave buttons, and
 * reports them together as a Pitch to a NoteListener. User input arrives through onNoteSelected
 * and the octave click handlers, which end in selectOctave. selectOctave highlights the chosen
 * button, tells the picker the octave and notifies the listener with confirm true. setNote and
 * setNoteInternal push a pitch in from outside, clamped to the allowed octave range, and notify
 * with confirm false. An octave click made before any name is chosen only records the octave.
 */
package com.gartetec.tuner.widget;

import music.audio.Note;
import music.audio.Pitch;
import music.theory.NoteNames;

import android.view.View;

import com.gartetec.tuner.R;

import java.util.Locale;

/**
 * Combines the note-name picker and seven octave buttons into one pitch. currentOctave holds the
 * octave, 1 to 7.
 */
public class NotePickerController implements NotePicker.NoteSelectedListener {

    private int minOctave = 1;
    private int maxOctave = 7;
    private String noteName;
    private int currentOctave = 1;

    private final NoteListener listener;
    private final String[] noteNames;
    private final NotePicker notePicker;
    private final HighlightButton[] octaveButtons;

    public NotePickerController(View view, NoteListener listener) {
        this.listener = listener;

        notePicker = (NotePicker)view.findViewById(R.id.note_name_picker);
        notePicker.setOnValueSelectedListener(this);

        octaveButtons = new HighlightButton[]{
                (HighlightButton) view.findViewById(R.id.octave_1),
                (HighlightButton) view.findViewById(R.id.octave_2),
                (HighlightButton) view.findViewById(R.id.octave_3),
                (HighlightButton) view.findViewById(R.id.octave_4),
                (HighlightButton) view.findViewById(R.id.octave_5),
                (HighlightButton) view.findViewById(R.id.octave_6),
                (HighlightButton) view.findViewById(R.id.octave_7)
        };
        for (int i = 0; i < octaveButtons.length; i++) {
            int octave = i + 1;
            // A fresh octave variable per iteration lets button i report octave i + 1.
            octaveButtons[i].setOnClickListener(view1 -> onOctaveClicked(octave, view1));
            octaveButtons[i].setText(String.format(Locale.getDefault(), "%d", octave));
        }

        noteNames = NoteNames.getInstance().getNames();
        notePicker.setNoteNames(noteNames);

    }

    private void onOctaveClicked(int octave, View view) {
        currentOctave = octave;
        // With no name chosen there is no pitch to report yet, so the octave is only stored.
        if (noteName != null) {
            selectOctave(true);
        }
    }

    private void selectOctave(boolean notify) {
        for (int i = 0; i < octaveButtons.length; i++) {
            octaveButtons[i].setActive(false);
        }
        // currentOctave must be 1..7 here, or the index is out of range.
        octaveButtons[currentOctave - 1].setActive(true);
        notePicker.setCurrentOctave(currentOctave);
        listener.onNoteChanged(currentNote(), notify);
    }

    @Override
    public void onNoteSelected(int index) {
        // -1 means nothing is selected, and it is ignored along with an unset name list.
        if (index != -1 && noteNames != null) {
            noteName = NoteNames.getInstance().nameOf(index);
            selectOctave(true);
        }
    }

    public Pitch currentNote() {
        // Joins name and octave, so "C#" and 4 give "C#4" for Pitch.parse.
        return Pitch.parse(noteName + currentOctave);
    }

    public void setOctaveRange(int min, int max) {
        this.minOctave = min;
        this.maxOctave = max;
        for (int i = 0; i < octaveButtons.length; i++) {
            int num = i + 1;
            // Buttons outside min..max are disabled and removed from the layout.
            if (num < min || num > max) {
                octaveButtons[i].setEnabled(false);
                octaveButtons[i].setVisibility(View.GONE);
            } else {
                octaveButtons[i].setEnabled(true);
                octaveButtons[i].setVisibility(View.VISIBLE);
            }
        }
        // performClick goes through onOctaveClicked, so the octave moves into range and the
        // listener is notified if a name exists. max and min must be 1..7 to index the array.
        if (currentOctave > max) {
            octaveButtons[max - 1].performClick();
        } else if (currentOctave < min) {
            octaveButtons[min - 1].performClick();
        }
    }

    public void setNote(Note note) {
        int midiNumber = note.getMidiNumber();
        Pitch pitch = Pitch.fromMidi(midiNumber);
        setNoteInternal(pitch);
    }

    public void setNoteInternal(Pitch pitch) {
        int newOctave = pitch.getOctave();
        // Out-of-range octaves are clamped and the name is kept: octave 8 with max 7 becomes 7.
        if (newOctave > maxOctave) {
            newOctave = maxOctave;
        } else if (newOctave < minOctave){
            newOctave = minOctave;
        }
        String newName = pitch.getNameWithAccidentals();
        // An unchanged name and octave returns without touching the picker or notifying the
        // listener again.
        if (newOctave == currentOctave && newName.equals(noteName)) {
            return;
        }
        currentOctave = newOctave;
        noteName = newName;
        // The picker is selected by pitch class index, not by the name string.
        int value = NoteNames.pitchClass(pitch.getNote());
        notePicker.setCurrentOctave(currentOctave);
        notePicker.setSelection(value);
        // Passes false so the listener can tell an external update from a user choice.
        selectOctave(false);
    }

    public interface NoteListener {

        /**
         * confirm is true for user picks and false for pitches set through setNoteInternal.
         */
        void onNoteChanged(Pitch pitch, boolean confirm);
    }
}
