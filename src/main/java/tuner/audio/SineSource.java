/*
 * Plays a sine tone for a fixed number of samples, set by each accepted load, and tracks how many
 * have been rendered. mixInto renders up to that count and calls the listener once the count is
 * reached. The counters are guarded by the instance lock, and the listener runs only after the
 * lock is released.
 */
package tuner.audio;

import music.audio.Note;
import music.audio.SineOscillator;

/** An audio source that plays a sine tone. */
class SineSource implements AudioSource {
    private final NoteState noteState = new NoteState();
    private final SineOscillator processor;
    private final int sampleRate;
    private final SwitchingSource.Listener listener;
    /**
     * Stays -1 until the first accepted load, so hasRemaining is false before it.
     */
    private int totalSamples = -1;
    private int samplesPlayed = 0;

    SineSource(int sampleRate, SwitchingSource.Listener listener) {
        this.sampleRate = sampleRate;
        this.processor = new SineOscillator(sampleRate);
        this.listener = listener;
    }

    @Override public synchronized boolean hasRemaining() {
        return totalSamples > 0 && samplesPlayed < totalSamples;
    }

    @Override public void mixInto(float[] buffer, int numFrames) {
        boolean finished = false;
        synchronized (this) {
            boolean firstFlag = samplesPlayed == 0;
            int remaining = totalSamples - samplesPlayed;
            // Example: at 44100 Hz a 1500 ms tone is 66150 samples. With 1024-frame blocks, the
            // 65th call has 614 samples left, renders only those and sets the end flag.
            boolean endFlag = numFrames >= remaining;
            int count = Math.min(numFrames, remaining);
            processor.renderEnvelope(buffer, 127, count, false, firstFlag, endFlag);
            samplesPlayed += count;
            if (samplesPlayed >= totalSamples) {
                finished = true;
            }
        }
        // Called outside the synchronized block, so the listener never runs while this source's
        // lock is held.
        if (finished && listener != null) {
            listener.onFinished();
        }
    }

    @Override public synchronized boolean load(
            SwitchingSource.SourceRequest request) {
        // Declines any instrument but the sine, which keeps the previous length and position.
        noteState.setPreset(request.instrument);
        if (!noteState.sine) {
            return false;
        }
        // Converts milliseconds to samples with integer division, e.g. 1500 ms at 48000 Hz gives
        // 72000.
        totalSamples = request.durationMs * sampleRate / 1000;
        samplesPlayed = 0;
        processor.setFrequency(Note.frequencyWithCents(request.pitch, request.detune));
        return true;
    }
}
