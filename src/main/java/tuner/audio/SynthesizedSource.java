/*
 * Renders a whole note into a sample array when a request is loaded, then hands it out block by
 * block on each mixInto call, adding it to the output. Rendering runs outside the instance lock.
 * Only the swap of the array and read position is locked, so mixInto and hasRemaining never see a
 * half-set state. When the array is used up, it is dropped and the listener is called outside the
 * lock.
 */
package tuner.audio;

import app.audio.soundfont.SoundFont;
import app.audio.soundfont.Voice;
import app.audio.soundfont.VoiceRenderer;
import music.audio.AudioBuffer;
import tuner.NoteMode;
import tuner.notes.NoteRenderer;

/** An audio source that plays notes rendered by a sound-font synthesizer. */
class SynthesizedSource implements AudioSource {
    private final NoteState noteState = new NoteState();
    private final VoiceRenderer synthesizer;
    private final NoteRenderer noteRenderer;
    private final SwitchingSource.Listener listener;
    private float[] buffer;
    private int readPosition;

    SynthesizedSource(int sampleRate, SoundFont config, SwitchingSource.Listener listener) {
        this.synthesizer =
                new VoiceRenderer(
                        new Voice(sampleRate, false), config);
        this.noteRenderer = new NoteRenderer(synthesizer);
        this.listener = listener;
    }

    @Override public synchronized boolean hasRemaining() {
        return buffer != null && readPosition < buffer.length;
    }

    @Override public void mixInto(float[] output, int numFrames) {
        boolean finished = false;
        synchronized (this) {
            if (buffer == null) {
                return;
            }
            int remaining = buffer.length - readPosition;
            int count = Math.min(numFrames, remaining);
            for (int i = 0; i < count; i++) {
                // Adds to the output rather than overwriting it, one float per frame from the
                // output's start. Example: 72000 samples in 4096-frame calls finish on the 18th
                // call, which copies the last 2368.
                output[i] += buffer[readPosition + i];
            }
            readPosition += count;
            if (readPosition >= buffer.length) {
                buffer = null;
                readPosition = 0;
                finished = true;
            }
        }
        if (finished && listener != null) {
            listener.onFinished();
        }
    }

    @Override public boolean load(SwitchingSource.SourceRequest request) {
        noteState.setPreset(request.instrument);
        // Accepts exactly when the note state is not the sine, the opposite of SineSource.
        if (noteState.sine) {
            return false;
        }
        // The preset is selected before rendering, so the note uses the instrument of this
        // request.
        synthesizer.selectPreset(noteState.preset);
        float[] samples = null;
        try {
            NoteMode mode = request.noteMode;
            // Single-note mode renders with the request's detune. Other modes go through
            // NoteRenderer, which is given no detune.
            AudioBuffer bufferResult =
                    mode == NoteMode.singleNote
                            ? synthesizer.renderWithOffset(
                                    request.pitch,
                                    127,
                                    request.durationMs,
                                    request.detune)
                            : noteRenderer.render(
                                    mode, request.pitch, 127,
                                    request.durationMs);
            samples = bufferResult.getSamples();
        } catch (RuntimeException ignored) {
            // Rendering failed; the buffer stays empty.
        }
        // After a failed render this stores null, so hasRemaining is false and mixInto returns at
        // once without calling the listener. load still reports acceptance.
        synchronized (this) {
            buffer = samples;
            readPosition = 0;
        }
        return true;
    }
}
