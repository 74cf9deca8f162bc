package tuner.audio;

import app.audio.soundfont.SoundFont;
import music.audio.AudioRequest;
import music.audio.Note;
import music.audio.SampleSource;
import tuner.NoteMode;

/** A sample source that switches between a sine and a synthesized source per request. */
class SwitchingSource implements SampleSource {
    private final Listener listener;
    private volatile long position;
    private final AudioSource sineSource;
    private final AudioSource synthesizedSource;
    private volatile AudioSource activeSource;

    SwitchingSource(int sampleRate, SoundFont config, Listener listener) {
        this.sineSource = new SineSource(sampleRate, listener);
        this.listener = listener;
        this.synthesizedSource = new SynthesizedSource(sampleRate, config, listener);
    }

    /**
     * False while no source is active.
     */
    @Override public boolean isActive() {
        return activeSource != null && activeSource.hasRemaining();
    }

    @Override public void render(float[] buffer, int numFrames) {
        // Read once, because handle may swap the source between the null check and the call.
        AudioSource current = activeSource;
        if (current != null) {
            current.mixInto(buffer, numFrames);
        }
    }

    @Override public long getReleaseTime() {
        return position;
    }

    /**
     * Requests that are not a SourceRequest are ignored and leave the position unchanged. The
     * sine source gets first refusal. When both decline, the active source is cleared and the
     * listener runs at once. The position is recorded in every SourceRequest case.
     */
    @Override public void handle(long eventPosition, AudioRequest request) {
        if (!(request instanceof SourceRequest)) {
            return;
        }
        SourceRequest sourceRequest = (SourceRequest) request;
        if (sineSource.load(sourceRequest)) {
            activeSource = sineSource;
        } else if (synthesizedSource.load(sourceRequest)) {
            activeSource = synthesizedSource;
        } else {
            activeSource = null;
            if (listener != null) {
                listener.onFinished();
            }
        }
        position = eventPosition;
    }

    interface Listener {
        void onFinished();
    }

    /**
     * detune is passed as cents to Note.frequencyWithCents. durationMs sets the rendered length.
     */
    static class SourceRequest implements AudioRequest {
        final int instrument;
        final Note pitch;
        final double detune;
        final int durationMs;
        final NoteMode noteMode;

        SourceRequest(int instrument, Note pitch, double detune, int durationMs,
                NoteMode noteMode) {
            this.instrument = instrument;
            this.pitch = pitch;
            this.detune = detune;
            this.durationMs = durationMs;
            this.noteMode = noteMode;
        }
    }
}
