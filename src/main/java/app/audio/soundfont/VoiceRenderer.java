/*
 * Turns a note into audio by running each matching voice zone of the selected preset through a
 * VoiceSink and summing the voices. selectPreset must be called before rendering. For each zone
 * the sink is reset, loaded with that zone's values converted to its units, given the velocity,
 * and asked to render. renderWithOffset renders again only when an argument, the gain or the
 * preset has changed since the last successful render; otherwise it returns the same buffer
 * object.
 */
package app.audio.soundfont;

import music.audio.AudioBuffer;
import music.audio.Note;

import java.util.List;

/**
 * Renders a note by mixing every preset zone that matches it through the sink. The result is
 * cached until the note, velocity, duration, gain, pitch offset or preset changes.
 */
public class VoiceRenderer {
    private final VoiceSink sink;
    private final SoundFont soundFont;
    private Preset preset;
    /**
     * The fields that start with last, together with note, record the arguments of the last
     * successful render and are compared in renderWithOffset.
     */
    private int lastVelocity = 0;
    private Note note;
    /**
     * Together with a null note and dirty set to true, this makes the first call always render.
     */
    private long lastDurationMs = -10;
    private AudioBuffer output;
    private double gain = 1;

    /**
     * Set by the constructor and by selectPreset, and cleared only after a successful render.
     */
    private boolean dirty;

    private double lastGain;

    /**
     * Each applied zone overwrites this, so after a render it holds the value from the last
     * matching zone.
     */
    private int exclusiveClass = 0;
    private double lastPitchOffset;

    public VoiceRenderer(VoiceSink sink, SoundFont soundFont) {
        this.sink = sink;
        this.soundFont = soundFont;
        dirty = true;
    }

    private void applyZone(Zone zone, int velocity, double pitchOffset) {
        // The sink is reset for each zone, so no setting of an earlier matching zone carries over.
        sink.reset();
        applyGenerators(zone, pitchOffset);
        sink.setVelocity(velocity);
    }

    private void applyGenerators(Zone zone, double pitchOffset) {
        // -1 marks an absent sample or root key, and then the sink keeps its reset value.
        if (zone.sampleId != -1)
            sink.setSample(soundFont.getSampleHeader(zone.sampleId));
        if (zone.overridingRootKey != -1)
            sink.setOverridingRootKey(zone.overridingRootKey);
        // Pitch is in cents: fineTune, plus 100 per coarse step, plus the rounded offset. For
        // example, fine 5, coarse 2 and offset 12.4 give 217.
        sink.setPitch(zone.fineTune + zone.coarseTune * 100 + (int) Math.round(pitchOffset));
        sink.setLoopMode(zone.loopMode);
        sink.setScaleTuning(zone.scaleTuning);
        sink.setStartLoopOffset(zone.startLoopOffset);
        sink.setEndLoopOffset(zone.endLoopOffset);
        sink.setPan(zone.pan);
        sink.setVolEnvDelay(AudioMath.centsToRatioAbove(zone.volumeEnvelope.delay, -12000.0));
        sink.setVolEnvAttack(AudioMath.centsToRatioAbove(zone.volumeEnvelope.attack, -12000.0));
        sink.setVolEnvHold(AudioMath.centsToRatioAbove(zone.volumeEnvelope.hold, -12000.0));
        sink.setVolEnvDecay(AudioMath.centsToRatioAbove(zone.volumeEnvelope.decay, -12000.0));
        // Stored values are divided by 10: 300 becomes -30.0 for sustain, which is negated, and
        // 30.0 for attenuation.
        sink.setVolEnvSustain(-zone.volumeEnvelope.sustain / 10.0);
        sink.setInitialAttenuation(zone.attenuation / 10.0);
        sink.setFilterQ(zone.filterQ / 10.0);
        // Filter cutoffs of 13500 cents or above are not sent, so the sink's filter stays open
        // from the reset.
        if (zone.filterFc < 13500) {
            sink.setFilterFc(AudioMath.centsToFrequency(zone.filterFc));
        }
        sink.setModEnvToFilterFc(zone.modEnvToFilterFc);
        sink.setModEnvDelay(AudioMath.centsToRatioAbove(zone.modulationEnvelope.delay, -12000.0));
        sink.setModEnvAttack(AudioMath.centsToRatioAbove(zone.modulationEnvelope.attack, -12000.0));
        sink.setModEnvHold(AudioMath.centsToRatioAbove(zone.modulationEnvelope.hold, -12000.0));
        sink.setModEnvDecay(AudioMath.centsToRatioAbove(zone.modulationEnvelope.decay, -12000.0));
        sink.setModEnvSustain(-zone.modulationEnvelope.sustain / 10.0);
        exclusiveClass = zone.exclusiveClass;
    }

    private void startNote(Note note, int velocity, long durationMs, double pitchOffset) {
        int midiNumber = note.getMidiNumber();

        AudioBuffer buffer = null;
        // After a failed render, output ends up null, because the assignment below happens before
        // the check.
        output = null;

        List zones = preset.getVoiceZones();
        boolean rendered = false;
        for (int i = 0; i < zones.size(); i++) {
            Zone zone = (Zone) zones.get(i);
            if (zone.inRange(midiNumber, velocity)) {
                applyZone(zone, velocity, pitchOffset);
                AudioBuffer voiceSamples = sink.renderVoice(note, durationMs);
                if (buffer == null) {
                    // The first voice is copied so that later mixing writes into buffer and never
                    // into the buffer the sink returned.
                    buffer = AudioBuffer.copy(voiceSamples);
                } else {
                    // Voices are mixed from frame 0, so the sum is first grown to the longer
                    // length. An 800-frame sum and a 1200-frame voice give a 1200-frame result.
                    if (buffer.getFrameCount() < voiceSamples.getFrameCount()) {
                        AudioBuffer expandedBuffer = AudioBuffer.create(voiceSamples.getFrameCount(), buffer.getChannels());
                        expandedBuffer.copyFrom(buffer, 0, 0, buffer.getFrameCount());
                        buffer = expandedBuffer;
                    }
                    buffer.mix(voiceSamples, 0, 0, voiceSamples.getFrameCount());
                }
                rendered = true;
            }
        }

        output = buffer;

        if (!rendered) {
            // The cached note, velocity and other fields are not updated, so the next call tries to
            // render again.
            throw new RuntimeException("This preset (" + preset.name + ") can't play this note (midi number: " + note.getMidiNumber() + ")");
        }

        if (buffer != null) {
            // Gain is applied once to the mixed sum, not to each zone.
            buffer.scale(gain);
        }
        dirty = false;
        this.note = note;
        this.lastVelocity = velocity;
        this.lastDurationMs = durationMs;
        this.lastGain = gain;
        this.lastPitchOffset = pitchOffset;
    }

    /**
     * The index must be valid for soundFont.getPreset. Marking the cache dirty makes the next
     * render use the new preset even with identical arguments.
     */
    public void selectPreset(int presetIndex) {
        dirty = true;
        preset = soundFont.getPreset(presetIndex);
    }

    public AudioBuffer render(Note note, int velocity, long durationMs) {
        return renderWithOffset(note, velocity, durationMs, 0);
    }

    /**
     * Only the note's MIDI number is compared, so a different Note object with the same number
     * reuses the cache. A cache hit returns the same AudioBuffer object, so a caller that modifies
     * it changes the cached result.
     */
    public AudioBuffer renderWithOffset(Note note, int velocity, long durationMs, double pitchOffset) {
        if (dirty || this.note == null || this.note.getMidiNumber() != note.getMidiNumber() ||
                this.lastVelocity != velocity || this.lastDurationMs != durationMs || this.lastGain != gain ||
                this.lastPitchOffset != pitchOffset) {
            startNote(note, velocity, durationMs, pitchOffset);
        }
        return output;
    }

    /**
     * Does not render. The next render sees the change through lastGain and renders again with the
     * new scaling.
     */
    public void setGain(double gain) {
        this.gain = gain;
    }

    /**
     * Receives one zone's settings and then renders a voice with them. It is reset before each
     * zone.
     */
    public interface VoiceSink {
        /**
         * Called once per matching zone, after every setter. The returned buffer is copied or
         * mixed into the sum and not kept.
         */
        AudioBuffer renderVoice(Note note, long durationMs);

        void setPitch(int pitch);

        void setSample(Sample sample);

        /**
         * Called first for each zone. The sample, root key and filter cutoff setters can be
         * skipped, and then their reset values stand.
         */
        void reset();

        void setScaleTuning(int scaleTuning);

        void setVelocity(int velocity);

        void setFilterFc(double fc);

        void setOverridingRootKey(int rootKey);

        void setEndLoopOffset(int offset);

        void setModEnvToFilterFc(int modEnvToFilterFc);

        void setLoopMode(LoopMode loop);

        void setStartLoopOffset(int offset);

        void setPan(double pan);

        void setVolEnvSustain(double sustain);

        void setInitialAttenuation(double attenuation);

        void setFilterQ(double q);

        void setVolEnvDelay(double delay);

        void setVolEnvHold(double hold);

        void setVolEnvDecay(double decay);

        void setVolEnvAttack(double attack);

        void setModEnvDelay(double delay);

        void setModEnvAttack(double attack);

        void setModEnvHold(double hold);

        void setModEnvDecay(double decay);

        void setModEnvSustain(double sustain);

        /**
         * Set from the zone's loopMode each time a zone is applied.
         */
        enum LoopMode {unknown, no_loop, loop_normal, loop_and_release}
    }
}
