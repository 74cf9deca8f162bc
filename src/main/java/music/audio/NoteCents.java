package music.audio;

/** A note and a deviation from it in cents; positive is sharp. */
public class NoteCents {
	public final Note note;
	public final double cents;

	public NoteCents(Note note, double cents) {
		this.note = note;
		this.cents = cents;
	}
}
