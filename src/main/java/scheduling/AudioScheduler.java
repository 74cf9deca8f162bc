package scheduling;

import music.audio.AudioTrackSink;
import music.audio.BufferedAudioSink;
import music.audio.EventHandler;
import music.theory.Resolver;

/** Opens the AudioTrack that tones play through, at one sample rate. */
public class AudioScheduler implements Resolver {
    private final int sampleRate;

    public AudioScheduler(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public BufferedAudioSink resolve(EventHandler source) {
        return AudioTrackSink.create(sampleRate, source);
    }
}
