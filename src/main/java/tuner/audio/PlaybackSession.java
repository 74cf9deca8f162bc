/*
 * Owns one playback pipeline: a sink, a feeder that drives it from the synthesizer, the
 * synthesizer itself, and a message thread that passes audio requests to the synthesizer in
 * arrival order. start launches the feeder on a thread of its own and then starts the message
 * thread. stop tears the parts down and nulls each field. Methods that touch the synthesizer or
 * feeder copy the field to a local first and skip when it is null, so after stop they do nothing.
 */
package tuner.audio;

import music.audio.AudioRequest;
import music.audio.BufferedAudioSink;
import music.audio.Feeder;
import music.audio.Synthesizer;

class PlaybackSession {
    private MessageThread thread;
    private BufferedAudioSink sink;
    private Feeder feeder;
    private Synthesizer processor;

    PlaybackSession(BufferedAudioSink sink,
            Synthesizer.VoiceFactory voiceFactory) {
        this.sink = sink;
        this.feeder = new Feeder(sink, 1);
        this.processor = new Synthesizer(voiceFactory);
    }

    private void pumpAudio() {
        Feeder feeder = this.feeder;
        if (feeder != null) {
            feeder.feed(processor);
        }
    }

    public boolean isActive() {
        Synthesizer processor = this.processor;
        return processor != null && processor.hasActiveVoices();
    }

    /**
     * Requires start to have run. The message thread is null before it and after stop.
     */
    void enqueue(AudioRequest event) {
        thread.enqueue(event);
    }

    private void submit(AudioRequest event) {
        Synthesizer processor = this.processor;
        if (processor != null) {
            processor.handleEvent(event);
        }
    }

    void setVolume(int volume) {
        Synthesizer processor = this.processor;
        if (processor != null) {
            processor.setGain((float) VolumeCurve.toGain(volume));
        }
    }

    void start() {
        // pumpAudio runs once on this separate thread, apart from the message thread.
        new Thread(() -> {
            pumpAudio();
        }).start();

        // Each message is cast to AudioRequest before submission, so only AudioRequests may be
        // enqueued.
        thread = new MessageThread(obj -> {
            submit((AudioRequest) obj);
        });
        thread.start();
    }

    /**
     * Parts are released in this order: feeder, synthesizer, sink, then the message thread. Each
     * field is nulled, so a second stop does nothing.
     */
    void stop() {
        if (feeder != null) {
            feeder.stop();
            feeder = null;
        }
        if (processor != null) {
            processor.stop();
            processor = null;
        }
        if (sink != null) {
            sink.stop(true);
            sink = null;
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

}
