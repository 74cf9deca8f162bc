/*
 * Plays one timed tone per play call through a playback session created on first use, whose
 * synthesizer gets its voices from a SwitchingSource. Each play queues a request built from the
 * stored instrument, note, detune and mode, and stores a callback. That callback runs once: when a
 * source finishes and the session has no active voices, or when release runs. release, scheduled
 * by play and also reached through stop, tears the session down, so the next play builds a new
 * one.
 */
package tuner.audio;

import app.audio.soundfont.SoundFont;
import com.gartetec.tuner.soundnote.ToneSource;
import music.audio.Note;
import music.audio.SampleSource;
import music.theory.Resolver;
import tuner.NoteMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays tones on a background playback session.
 */
public class TonePlayer implements ToneSource {

    private final int bufferSize;
    private final Resolver audioFactory;
    private final Scheduler scheduler;
    private final SoundFont config;
    private NoteMode noteMode = NoteMode.singleNote;
    private volatile PlaybackSession playback;
    private Note pitch;
    private int instrument = 0;
    private int volume = 100;
    private double detune = 0.;
    /**
     * Holds at most one callback. getAndSet in invokeCallback makes it run at most once, even when
     * a finish and a release race.
     */
    private final AtomicReference<ToneSource.StopCallback> pendingCallback =
            new AtomicReference<>();
    private final Runnable releaseTask = this::release;

    public interface Scheduler {
        void post(Runnable runnable);

        void postDelayed(Runnable runnable, long delay);
    }

    public TonePlayer(SoundFont config, int bufferSize, Resolver audioFactory,
            Scheduler scheduler) {
        this.config = config;
        this.bufferSize = bufferSize;
        this.audioFactory = audioFactory;
        this.scheduler = scheduler;
    }

    @Override
    public void setVolume(int volume) {
        PlaybackSession session = this.playback;
        // Stored even without a session, so the next session starts at this volume.
        this.volume = volume;
        if (session != null) {
            session.setVolume(volume);
        }
    }

    @Override
    public void setInstrument(int instrument) {
        this.instrument = instrument;
    }

    private SampleSource createSource() {
        // Each call builds a new SwitchingSource whose finish listener is onSourceFinished.
        return new SwitchingSource(this.bufferSize, config, () -> onSourceFinished());
    }

    private void onSourceFinished() {
        PlaybackSession session = this.playback;
        // A finish counts only once the synthesizer reports no active voices.
        if (session != null && !session.isActive()) {
            invokeCallback();
        }
    }

    private void invokeCallback() {
        ToneSource.StopCallback callback =
                pendingCallback.getAndSet(null);
        if (callback != null) {
            callback.onDone();
        }
    }

    private void scheduleCallback() {
        // Posts the release task at once and again after 6500 ms.
        scheduler.post(releaseTask);
        scheduler.postDelayed(releaseTask, 6500L);
    }

    @Override
    public synchronized void play(StopCallback callback) {
        scheduleCallback();
        if (playback == null) {
            playback = new PlaybackSession(audioFactory.resolve(null),
                    this::createSource);
            playback.setVolume(volume);
            playback.start();
        }
        playback.enqueue(new SwitchingSource.SourceRequest(instrument, pitch,
                detune, 1500, noteMode));
        // Set after the request is queued. It replaces any earlier callback without running it.
        pendingCallback.set(callback);
    }

    @Override
    public void setMode(NoteMode mode) {
        noteMode = mode;
    }

    @Override
    public void setNote(Note note) {
        this.pitch = note;
    }

    @Override
    public void setDetune(double detune) {
        this.detune = detune;
    }

    public void stop() {
        release();
    }

    /**
     * Synchronized with play. Stops and drops the session, then runs any pending
     * callback once.
     */
    public synchronized void release() {
        if (playback != null) {
            playback.stop();
            playback = null;
        }
        invokeCallback();
    }
}
