/*
 * Immutable value that pairs a pitch with a whole-cent offset. Equality and hashing cover both
 * fields, and it prints as the pitch text with a signed cent suffix when the offset is not zero.
 */
package tuner2;

import java.util.Objects;
import music.audio.Pitch;

public class NoteOffset {
    private final Pitch note;
    private final int centsOffset;

    /**
     * Defaults to no offset, which prints as the bare pitch text.
     */
    public NoteOffset(Pitch note) {
        this(note, 0);
    }

    public NoteOffset(Pitch note, int centsOffset) {
        this.note = note;
        this.centsOffset = centsOffset;
    }

    public int getCentsOffset() {
        return this.centsOffset;
    }

    public Pitch getNote() {
        return this.note;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NoteOffset)) {
            return false;
        }

        NoteOffset other = (NoteOffset) obj;
        return this.centsOffset == other.centsOffset && Objects.equals(this.note, other.note);
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.note, Integer.valueOf(this.centsOffset)});
    }

    @Override
    public String toString() {
        if (this.centsOffset == 0) {
            return this.note.toString();
        } else {
            String baseString = this.note.toString();
            // A negative value already carries its minus sign, so only a positive one gets a plus:
            // 15 appends "+15c" and -7 appends "-7c".
            String sign = this.centsOffset > 0 ? "+" : "";
            return baseString + sign + this.centsOffset + "c";
        }
    }
}
