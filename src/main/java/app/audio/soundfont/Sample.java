/*
 * Describes one sample header: its frame range, loop points, rate and root pitch within one PCM
 * block that all headers share. It copies its own frames into an audio buffer for playback.
 */
package app.audio.soundfont;

import music.audio.AudioBuffer;
import music.audio.Note;

public class Sample {

    public Sample(String name, long start, long end, long loopStart, long loopEnd, long sampleRate, int pitch, int pitchCorrection, int sampleLink) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
        this.sampleRate = sampleRate;
        // The raw header byte is treated as a MIDI note number.
        this.pitch = Note.fromMidi(pitch);
        this.pitchCorrection = pitchCorrection;
        this.sampleLink = sampleLink;

    }

    public long getLoopEnd() {
        return loopEnd;
    }

    /**
     * setData must be called first, because the PCM array is read here; the buffer is resized to
     * exactly end - start frames.
     */
    public void writeSamples(AudioBuffer buffer) {
        // start counts 16-bit frames, so the byte offset doubles it. For start 100 and end 150,
        // this reads 100 bytes from byte 200 into 50 frames.
        int sampleStart = (int) getStart() * 2;
        int sampleCount = (int) (end - start);
        buffer.resize(sampleCount);
        buffer.readPcm16(sampleData, sampleStart, 0, sampleCount * 2);

    }

    /**
     * One array for the whole sound font, assigned later through setData instead of the
     * constructor.
     */
    private byte[] sampleData;
    private final String name;
    private long start;
    private long end;
    private final long loopStart;
    private final long loopEnd;
    private final long sampleRate;
    private final Note pitch;
    private final int pitchCorrection;
    private final int sampleLink;

    public Note getPitch() {
        return pitch;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public void setData(byte[] sampleData) {
        this.sampleData = sampleData;
    }

    public long getStart() {
        return start;
    }

    public long getLoopStart() {
        return loopStart;
    }

}
