package tuner;

/**
 * What a reference tone plays: the note alone or a chord on it. The ordinal is stored in the
 * settings and used as menu item id.
 */
public enum NoteMode {
	singleNote,
	major,
	minor,
	diminished
}
