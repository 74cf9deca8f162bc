/*
 * Plays a tone continuously until stopped, using one render thread per start that writes blocks to
 * a sink obtained from the resolver. Each loop builds its own sound-font renderer. On every pass
 * it either writes sine-oscillator blocks, or renders a 1500 ms note in the current mode,
 * normalizes it and writes it. Setters on the calling thread reach the loop through the volatile
 * playing, generation and needsUpdate flags. start waits for the previous loop to finish before
 * the new one writes.
 */
package tuner.audio;

import app.audio.soundfont.SoundFont;
import app.audio.soundfont.Voice;
import app.audio.soundfont.VoiceRenderer;
import com.gartetec.tuner.soundnote.PlaybackEngine;
import music.audio.AudioBuffer;
import music.audio.AudioSink;
import music.audio.Note;
import music.audio.SineOscillator;
import music.theory.Resolver;
import tuner.NoteMode;
import tuner.notes.NoteRenderer;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Generates tones with a sine oscillator or a sound-font synthesizer.
 */
public abstract class ToneGenerator implements PlaybackEngine {
    private final Resolver audioSourceFactory;
    private final NoteState pendingState = new NoteState();
    /**
     * Every start bumps this value. A render loop exits once its captured value no longer
     * matches, so only the newest loop keeps writing.
     */
    private volatile int generation;
    private volatile boolean playing;
    private volatile boolean needsUpdate;
    private final SoundFont config;
    /**
     * Being a set, it keeps one entry when the same listener is added twice. Listeners are
     * notified on whichever thread calls start or stop.
     */
    private final Set<PlayingListener> listeners = new HashSet<>();
    private final SineOscillator processor;
    private int volume = 100;
    private Thread thread;
    private VoiceRenderer synthesizer;
    private NoteMode noteMode;
    private Note pitch;

    public ToneGenerator(SoundFont config, int sampleRate, Resolver audioSourceFactory) {
        processor = new SineOscillator(sampleRate);
        this.audioSourceFactory = audioSourceFactory;
        this.config = config;
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        processor.setVolume(VolumeCurve.toGain(volume));
        // The synthesizer is published by the render loop and stays null until the first loop has
        // started.
        VoiceRenderer synth = this.synthesizer;
        if (synth != null) {
            synth.setGain(VolumeCurve.toGain(this.volume));
        }
    }

    @Override
    public void setInstrument(int instrument) {
        // Only the pending state changes here. The loop applies the preset on its next pass after
        // seeing needsUpdate.
        pendingState.setPreset(instrument);
        needsUpdate = true;
    }

    @Override
    public void setReferenceFrequency(float referenceFrequency) {
        needsUpdate = true;
        if (pitch != null) {
            processor.setFrequency(Note.frequency(pitch));
        }
    }

    @Override
    public void setMode(NoteMode mode) {
        noteMode = mode;
    }

    @Override
    public void setNote(Note note) {
        pitch = note;
        processor.setFrequency(Note.frequency(note));
    }

    @Override
    public void stop() {
        // Only flips the flag and notifies listeners. The render loop notices on its next pass,
        // writes a sine tail if needed, and stops the sink on its own thread.
        if (playing) {
            playing = false;
            for (PlayingListener listener : listeners) {
                listener.onPlayingChanged(false);
            }
        }
    }

    @Override
    public void setPlayingListener(PlayingListener listener) {
        listeners.add(listener);
    }

    @Override
    public NoteMode getMode() {
        return noteMode;
    }

    @Override
    public void start() {
        if (playing) return;

        AudioSink sink = audioSourceFactory.resolve(null);
        playing = true;

        final int gen = ++generation;

        for (PlayingListener listener : listeners) {
            listener.onPlayingChanged(true);
        }

        // Handed to the new loop, which joins it first, so the old loop's tail and sink.stop
        // finish before the new loop writes.
        final Thread previous = thread;

        thread = new Thread(() -> renderLoop(previous, sink, gen));
        thread.start();
    }

    /**
     * Waits for the thread to end. If interrupted, it restores the interrupt flag and returns
     * without waiting further.
     */
    private static void joinThread(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void renderLoop(Thread previous, AudioSink sink,
            int generation) {
        joinThread(previous);
        Voice voice = new Voice(sink.getSampleRate(), false);
        VoiceRenderer capture = new VoiceRenderer(voice, config);
        capture.setGain(VolumeCurve.toGain(volume));
        // Published so setVolume can change the gain while playing.
        synthesizer = capture;
        capture.selectPreset(pendingState.preset);
        needsUpdate = false;
        NoteRenderer noteRenderer = new NoteRenderer(capture);
        // Holds one tenth of a second of mono frames, e.g. 4800 at 48000 Hz.
        AudioBuffer buffer = AudioBuffer.createMono((int) (sink.getSampleRate() / 10));
        while (true) {
            if (!playing || generation != this.generation) {
                break;
            }
            // The flag is cleared before the attack block, so a setInstrument or
            // setReferenceFrequency during the write is caught right after it. In that case a
            // decaying block, of the length renderDecaying reports, is written as well.
            if (pendingState.sine) {
                needsUpdate = false;
                processor.renderAttack(buffer);
                sink.write(buffer);
                if (needsUpdate) {
                    int sampleCount = processor.renderDecaying(buffer);
                    sink.writeSamples(buffer, 0, sampleCount);
                }
                continue;
            }
            // Preset changes take effect only between notes, because each note is rendered whole.
            if (needsUpdate) {
                capture.selectPreset(pendingState.preset);
                needsUpdate = false;
            }
            AudioBuffer audioBuffer = noteRenderer.render(noteMode, pitch,
                    127, 1500);
            if (audioBuffer == null) {
                // No note or mode to render: this run ends as stop would end it, on the main
                // thread where the listeners run, unless a newer start has taken over.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (generation == this.generation) stop();
                });
                // This early return skips the sine tail written after the loop.
                sink.stop(false);
                return;
            }
            // If any sample exceeds 1 in magnitude, the whole note is scaled so its peak becomes
            // 1; e.g. a peak of 1.25 scales by 0.8. Quieter notes are left unchanged.
            float peak = 0.0f;
            for (int i = 0; i < audioBuffer.getFrameCount(); i++) {
                for (int ch = 0; ch < audioBuffer.getChannels(); ch++) {
                    peak = Math.max(peak,
                            Math.abs(audioBuffer.getSample(i, ch)));
                }
            }
            if (peak > 1.0f) {
                audioBuffer.scale(1.0f / peak);
            }
            sink.write(audioBuffer);
        }
        // When the loop ends through stop or a newer start, a sine tone gets one decaying block
        // before the sink is stopped.
        if (pendingState.sine) {
            int samples = processor.renderDecaying(buffer);
            sink.writeSamples(buffer, 0, samples);
        }
        sink.stop(false);
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }
}
