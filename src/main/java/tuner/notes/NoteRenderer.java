package tuner.notes;

import app.audio.soundfont.VoiceRenderer;
import music.audio.AudioBuffer;
import music.audio.Note;
import tuner.NoteMode;

/** Renders a note, or the chord built on it, through a sound-font voice renderer. */
public class NoteRenderer {
    private final VoiceRenderer renderer;

    public NoteRenderer(VoiceRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Returns a new buffer with the notes mixed, or null with no note or mode to play.
     */
    public AudioBuffer render(NoteMode mode, Note root, int velocity, int durationMs) {
        if (mode == null || root == null) {
            return null;
        }
        AudioBuffer chord = null;
        for (int interval : intervalsOf(mode)) {
            AudioBuffer tone = renderer.render(root.transpose(interval), velocity, durationMs);
            if (chord == null) {
                // Copied: the renderer returns its cached buffer.
                chord = AudioBuffer.copy(tone);
            } else {
                chord.mix(tone, 0, 0, Math.min(tone.getFrameCount(), chord.getFrameCount()));
            }
        }
        return chord;
    }

    /** Semitones above the root. */
    private static int[] intervalsOf(NoteMode mode) {
        switch (mode) {
            case major:
                return new int[] {0, 4, 7};
            case minor:
                return new int[] {0, 3, 7};
            case diminished:
                return new int[] {0, 3, 6};
            default:
                return new int[] {0};
        }
    }
}
