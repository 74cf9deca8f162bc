package music.theory;

import music.audio.Note;
import music.audio.Pitch;

public class NoteNames {
	private static NoteNames instance;
	private static final Note referencePitch = Pitch.parse("A4").getNote();

	// Letter names, sharp spellings and flat spellings
	private static final String[][] englishSpellings = new String[][]{
			new String[]{"A", "A♯", "B", "C", "C♯", "D", "D♯", "E", "F", "F♯", "G", "G♯"},
			new String[]{"A", "B♭", "B", "C", "D♭", "D", "E♭", "E", "F", "G♭", "G", "A♭"}};

	// German spelling, replacing B with H, and B♭ with B
	private static final String[][] germanSpellings = new String[][]{
			new String[]{"A", "A♯", "H", "C", "C♯", "D", "D♯", "E", "F", "F♯", "G", "G♯"},
			new String[]{"A", "B", "H", "C", "D♭", "D", "E♭", "E", "F", "G♭", "G", "A♭"}};

	// Latin solfège
	private static final String[][] solfege = new String[][]{
			new String[]{"La", "La♯", "Si", "Do", "Do♯", "Re", "Re♯", "Mi", "Fa", "Fa♯", "Sol", "Sol♯"},
			new String[]{"La", "Si♭", "Si", "Do", "Re♭", "Re", "Mi♭", "Mi", "Fa", "Sol♭", "Sol", "La♭"}};

	//Japanese kana
	private static final String[][] japaneseKana = new String[][]{
			new String[]{"イ", "嬰イ", "ロ", "ハ", "嬰ハ", "ニ", "嬰ニ", "ホ", "ヘ", "嬰ヘ", "ト", "嬰ト"},
			new String[]{"イ", "変ロ", "ロ", "ハ", "変ニ", "ニ", "変ホ", "ホ", "ヘ", "変ト", "ト", "変イ"}};

	// Korean hangul
	private static final String[][] koreanHangul = new String[][]{
			new String[]{"가","올림 가","나","다","올림 다","라","올림 라","마","바","올림 바","사","올림 사"},
			new String[]{"가","내림 나","나","다","내림 라","라","내림 마","마","바","내림 사","사","내림 가"}};

	// Cyrillic solfège
	private static final String[][] cyrillicSolfege = new String[][]{
		new String[]{"Ля","Ля♯","Си","До","До♯","Ре","Ре♯","Ми","Фа","Фа♯","Соль","Соль♯"},
		new String[]{"Ля","Си♭","Си","До","Ре♭","Ре","Ми♭","Ми","Фа","Соль♭","Соль","Ля♭"}};

	// Sargam (Indian music)
	private static final String[][] sargam = new String[][]{
		new String[]{"Dha","N\u0332i","Ni","Sa","R\u0332e","Re","G\u0332a","Ga","Ma","M\u00e1","Pa","D\u0332ha"},
		new String[]{"Dha","N\u0332i","Ni","Sa","R\u0332e","Re","G\u0332a","Ga","Ma","M\u00e1","Pa","D\u0332ha"}};

	// Plain ASCII names
	private static final String[] sharpNames = {
			"A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#"
	};
	private static final String[] flatNames = {
			"A", "Bb", "B", "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab"
	};

	private boolean flats;
	/**
	 * Row 0 holds sharp spellings and row 1 flat spellings; each row is indexed by pitch class, 0
	 * = A.
	 */
	private String[][] names = englishSpellings;
		// first index: 1 for flats, 0 for sharps

	public static NoteNames getInstance() {
		// Created on first call; later calls return the same object, so notation and flat settings
		// are shared.
		if (instance == null)
			instance = new NoteNames();
		return instance;
	}

	/**
	 * 0 = A, 1 = A#, etc.
	 */
	public static int pitchClass(Note note) {
		int semitones = note.semitonesBetween(referencePitch);
		// Lifting negatives by 12 before the modulo keeps the result in 0..11, so -1 becomes 11.
		while (semitones < 0)
			semitones += 12;
		return semitones % 12;
	}

	public void setNotation(int newNotation) {
		switch (newNotation) {
			case 1:
				names = solfege;
				break;
			case 2:
				names = germanSpellings;
				break;
			case 3:
				names = japaneseKana;
				break;
			case 4:
				names = koreanHangul;
				break;
			case 5:
				names = cyrillicSolfege;
				break;
			case 6:
				names = sargam;
				break;
			// Any other value, 0 included, selects the plain letter names.
			default:
				names = englishSpellings;
		}
	}

	public void setFlats(boolean flats) {this.flats = flats;}

	/**
	 * Returns a name and octave for the given pitch.
	 */
	public NoteName noteName(Pitch pitch) {
			// Pitch class:  0 for A, 1 for A#, etc...
		
		int pc = pitchClass(pitch.getNote());
		
		// Flat spellings, if needed.
		boolean needFlat = pitch.getAccidentals() < 0;
		
		// Octave
		int octave = pitch.getNote().getMidiNumber() / 12 - 1;
		
		// The spelling follows the pitch's own accidentals, not the flats setting, which only
		// affects getNames and nameOf.
		return new NoteName(
				needFlat ? names[1][pc] : names[0][pc],
				octave
				);
	}

		// Returns the flat or the sharp names of the current notation,
		// depending on the flats setting.
	public String[] getNames() {
		if (flats)
			return names[1];
		else
			return names[0];
	}
	
	/**
	 * Always uses the plain ASCII names whatever the notation; pitchClass must be in 0..11.
	 */
	public String nameOf(int pitchClass) {
		if (flats)
			return flatNames[pitchClass];
		else
			return sharpNames[pitchClass];
	}

	public static final class NoteName {
		public final String name;
		/**
		 * Scientific pitch notation (SPN, as C4) - 4 is center C
		 */
		public final int octave;
		
		NoteName(String name, int octave) {
			this.name = name;
			this.octave = octave;
		}
	}
}
