/*
 * Spells a note as a letter, accidentals and an octave, as in C#4 or Bb3, and keeps the matching
 * Note from which MIDI numbers come. parse reads that text form, and fromMidi spells a MIDI number
 * using sharps only. transposeInterval moves a pitch by the interval between two other pitches
 * while keeping the letter step, so the step from C to E moves E to G sharp rather than A flat.
 * Equality and hash use the spelling, so C#4 and Db4 are unequal even though their notes match.
 */
package music.audio;

public class Pitch {

    // ===============================================================
    // Statics
    // ===============================================================

    public static final Pitch MIDDLE_C = parse("C4");

    /**
     * Equals 60, since C4 is 0 in C-based semitones; transposeInterval adds it to turn C4-based
     * offsets into MIDI numbers.
     */
    private static final int MIDDLE_C_MIDI = Note.fromCSemitones(0).getMidiNumber();

    /**
     * Returns an empty string when n is zero or negative.
     */
    static String repeatChar(char ch, int n) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < n; i++)
            builder.append(ch);
        return builder.toString();
    }

    public static Pitch fromMidi(int midiNumber) {
        // This octave is one above the spelled octave. For MIDI 61 it is 5, so the semitone index
        // is 61 - 60 + 12 * 0 = 1, which names C; the accidental is 61 - 60 = 1, and the result is
        // C#4. For non-negative input the index is midiNumber modulo 12; negative input gives an
        // index outside 0 to 11.
        int octave = midiNumber / 12;
        NoteName noteName = NoteName.ofSemitone(midiNumber - 60 + 12
                * (4 - (octave - 1)));
        int accidentals = midiNumber
                - Note.fromCSemitones(
                noteName.getSemitone() + (octave - 5) * 12)
                .getMidiNumber();
        return new Pitch(octave - 1, noteName, accidentals);
    }

    // ===============================================================
    // Inner classes
    // ===============================================================

    public static class PitchException extends Exception {
        public enum Reason {
            NOTE_OUT_OF_RANGE, INVALID_ACCIDENTALS
        };
        private final Reason reason;

        public PitchException(String msg, Reason reason) {
            super(msg);
            this.reason = reason;
        }
    }

    // ===============================================================
    // Members
    // ===============================================================

    private final NoteName letter;
    private final int octave;
    private final int accidentals;
    /**
     * Derived once in the constructor from the other three fields.
     */
    private final Note note;

    // ===============================================================
    // Constructors
    // ===============================================================

    protected Pitch(int octave, NoteName letter, int accidentals) {
        // semitonesFromC4 gives C4 as 0 and A4 as 9, which is the input
        // fromCSemitones expects.
        int semitones = semitonesFromC4(octave, letter, accidentals);
        this.letter = letter;
        this.octave = octave;
        this.accidentals = accidentals;
        note = Note.fromCSemitones(semitones);
    }

    // ===============================================================
    // Public methods
    // ===============================================================

    public static Pitch parse(String s) {
        // Only the last character is read as the octave, so octaves are single digits from 0 to 9.
        // The first character is the letter, and everything between is accidentals.
        String octaveStr = s.substring(s.length() - 1, s.length());
        int octave = Integer.valueOf(octaveStr);
        int accidentals;
        if (s.length() == 2) { // no accidentals
            accidentals = 0;
        } else { // accidentals
            CharSequence accSeq = s.subSequence(1, s.length() - 1);
            char accChar = accSeq.charAt(0);
            // Every middle character must equal the first, and each must be '#' or 'b'. Bb3 has
            // one flat, so accidentals is -1 * (3 - 2) = -1; F##5 gives 2.
            int accSign = (accSeq.charAt(0) == '#') ? 1 : -1;
            for (int i = 0; i < accSeq.length(); i++) {
                char ch = accSeq.charAt(i);
                if (ch != accChar) {
                    throw new RuntimeException(
                            "Can't construct a musical note from mixed accidentals");
                }
                if (!(ch == '#' || ch == 'b')) {
                    throw new RuntimeException("Unknown accidental: " + s);
                }
            }
            accidentals = accSign * (s.length() - 2);
        }
        return new Pitch(octave, NoteName.ofLetter(s.substring(0, 1)),
                accidentals);
    }

    private int semitonesFromC4(int octave, NoteName letter, int accidentals) {
        // Example: G#3 gives 7 + 1 + 12 * (3 - 4) = -4.
        return letter.getSemitone() + accidentals + 12 * (octave - 4);
    }

    public int getAccidentals() {
        return accidentals;
    }

    public Note getNote() {
        return note;
    }

    /**
     * Negative counts print flats, so -2 gives "bb".
     */
    public String getNameWithAccidentals() {
        String accPart;
        if (accidentals == 0) {
            accPart = "";
        } else if (accidentals > 0) {
            accPart = repeatChar('#', accidentals);
        } else {
            accPart = repeatChar('b', -accidentals);
        }
        return letter.toString() + accPart;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Pitch other = (Pitch) obj;
        if (accidentals != other.accidentals)
            return false;
        if (letter == null) {
            if (other.letter != null)
                return false;
        } else if (!letter.equals(other.letter))
            return false;
        if (octave != other.octave)
            return false;
        return true;
    }

    public int getOctave() {
        return octave;
    }

    /**
     * Transposes this note according to an interval described by two other
     * (relative) pitches, over a given number of octaves.
     */
    public Pitch transposeInterval(Pitch fromNote, Pitch toNote, int octaveDelta)
            throws PitchException {

        // Deduce the interval
        int semitones = toNote.getNote().getMidiNumber()
                - fromNote.getNote().getMidiNumber() + 12 * octaveDelta;
        // newMidi is the exact target MIDI number, and the spelled result must land on it.
        int newMidi = this.note.getMidiNumber() + semitones;

        // Step through natural notes according to target letter
        NoteName newLetter = letter.stepBetween(fromNote.letter, toNote.letter);

        // Now cast that with the MIDI semitones in octave 4
        int interMidi = semitonesFromC4(octave, newLetter, 0) + MIDDLE_C_MIDI;
        // Example: moving E4 by the step from C4 to E4 gives newMidi 68 and letter G. interMidi is
        // 67 in the original octave, so the difference is 1.
        int deltaSemitones = newMidi - interMidi;
        // Adding 1200 keeps the remainder non-negative for differences down to -1200. Remainders 1
        // and 2 become sharps and 10 and 11 become flats; 3 to 9 leave no accidental, so the check
        // below fails.
        int remainder = (deltaSemitones + 1200) % 12;
        int newAccidentals = 0;
        switch (remainder) {
            case 0:
                break;
            case 1:
            case 2:
                newAccidentals = remainder;
                break;
            case 10:
                newAccidentals = -2;
                break;
            case 11:
                newAccidentals = -1;
                break;
        }

        // Removing the accidentals leaves whole octaves. Moving B4 by the step from C4 to D4 gives
        // a difference of 13, one sharp and an octaveAdjust of 1, so the result is C#5.
        int octaveAdjust = (deltaSemitones - newAccidentals) / 12;

        Pitch newPitch = new Pitch(this.octave + octaveAdjust, newLetter,
                newAccidentals);

        // Check precision
        if (interMidi + octaveAdjust * 12 + newAccidentals != newMidi) {
            // Raised when the spelled pitch does not reach newMidi, as happens when the remainder
            // is 3 to 9.
            throw new PitchException("Transpose failed: " + newAccidentals,
                    PitchException.Reason.INVALID_ACCIDENTALS);
        }

        return newPitch;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + accidentals;
        result = prime * result + ((letter == null) ? 0 : letter.hashCode());
        result = prime * result + octave;
        return result;
    }

    @Override
    public String toString() {
        // Example: C#4.
        return getNameWithAccidentals() + octave;
    }

}
