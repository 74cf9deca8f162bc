/*
 * Renders one note from a sound font sample as a mono or stereo buffer. The VoiceSink setters
 * store pitch, loop, envelope, filter and pan settings, and setSample copies the sample's frames
 * into a private mono buffer. renderVoice then loops or trims the frames to the sustain length and
 * resamples them for the target pitch. It applies the volume envelope, fades a nonzero tail and
 * runs the low-pass filter, which also receives the modulation envelope. In stereo, it writes the
 * panned result into a reused buffer that the next call overwrites.
 */
package app.audio.soundfont;

import music.audio.AudioBuffer;
import music.audio.EqualTemperament;
import music.audio.Note;
import music.audio.Tuner;

public class Voice implements VoiceRenderer.VoiceSink {


    /**
     * -1 means use the sample's own root pitch.
     */
    int overrideRootKey;
    int pitchOffset;

    VoiceRenderer.VoiceSink.LoopMode loopMode;
    /**
     * 1.0 moves the pitch a full semitone per key; 0.5 moves it half a semitone per key.
     */
    double tuningScale;


    long sampleRate;


    /**
     * Loop points are frame offsets from the sample's start, matching the frames copied into
     * buffer.
     */
    int loopStartOffset;
    int loopEndOffset;
    Note rootPitch;
    /**
     * Extra frame offsets from the zone, added to the loop points when looping.
     */
    int startFineOffset;
    int endFineOffset;
    /**
     * Holds the loaded sample frames and is reused, so setSample replaces its contents.
     */
    private final AudioBuffer buffer = AudioBuffer.create(0, 1);
    private final AudioBuffer stereoBuffer = AudioBuffer.create(0, 2);
    private float leftGain = 1.0f;
    private float rightGain = 1.0f;
    private final VolumeEnvelope volumeEnvelope = new VolumeEnvelope();
    private final VolumeEnvelope modulationEnvelope = new VolumeEnvelope();

    private final LowPassFilter filter = new LowPassFilter();
    private SampleProcessor bufferProcessor = new LinearResampler();
    /**
     * Holds the looped or trimmed copy of buffer built by the render loop methods.
     */
    private final AudioBuffer output = AudioBuffer.createMono(0);
    private final boolean stereo;


    public Voice(long outputRate, boolean stereo) {
        this.stereo = stereo;
        this.outputRate = outputRate;
        // The fade covers 250 frames at the output rate.
        fadeLength = 250;
        reset();
    }


    private long outputRate;
    private int fadeLength;

    private static final Tuner referenceTone = new EqualTemperament(440.0);

    private void applyVolumeEnvelope(AudioBuffer buffer) {
        int nsamples = buffer.getFrameCount();
        for (int i = 0; i < nsamples; i++) {
            // Time is measured in seconds from the first output frame; a zero level silences the
            // frame, and a level of exactly 1 leaves it untouched.
            double time = i * 1.0 / outputRate;
            double gain = volumeEnvelope.getLevel(time);
            if (gain == 0) {
                buffer.setSample(i, 0, 0.0f);
                continue;
            }
            if (gain != 1.0) {
                float sample = buffer.getSample(i, 0);
                buffer.setSample(i, 0, (float) (sample * gain));
            }

        }
    }


    /**
     * loop_normal and loop_and_release both repeat the loop region; any other mode plays the
     * sample once.
     */
    private void renderLoop(int sampleCount) {
        if (!(loopMode == VoiceRenderer.VoiceSink.LoopMode.loop_normal)) {
            if (loopMode == VoiceRenderer.VoiceSink.LoopMode.loop_and_release) {
                renderLoopAndRelease(sampleCount);
            } else {
                renderNoLoop(sampleCount);
                return;
            }
        } else {

            renderLooping(sampleCount);
        }
    }

    private void renderLoopAndRelease(int sampleCount) {
        // the release phase is rendered like a normal loop
        renderLooping(sampleCount);
    }

    private void renderNoLoop(int sampleCount) {
        // If the sample is shorter than the requested length, the output is shorter too: 1000
        // frames and a request of 1500 give 1000.
        int size = Math.min(buffer.getFrameCount(), sampleCount);
        output.resize(size);
        output.copyFrom(buffer, 0, 0, size);
    }

    /**
     * Copies the frames before the loop, then repeats the loop region until sampleCount frames are
     * filled. For loopStart 100, loopEnd 300 and sampleCount 750, it copies 100 head frames, three
     * full 200-frame loops to 100, 300 and 500, and a final 50 frames to 700.
     */
    private void renderLooping(int sampleCount) {
        output.resize(sampleCount);
        int loopStart = loopStartOffset + startFineOffset;
        int loopEnd = loopEndOffset + endFineOffset;
        output.copyFrom(buffer, 0, 0, Math.min(loopStart, sampleCount));
        int remaining = sampleCount - loopStart;
        // A request that ends inside the head needs no loop.
        if (remaining <= 0) {
            return;
        }
        int loopLen = loopEnd - loopStart;
        if (loopLen == 0) {
            // a loop that ends where it starts holds nothing to repeat: the sample plays once
            renderNoLoop(sampleCount);
            return;
        }
        int outerLoops = remaining / loopLen;
        for (int i = 0; i < outerLoops; i++) {
            output.copyFrom(buffer, loopStart,  (i * loopLen) + loopStart, loopLen);
        }
        output.copyFrom(buffer,  loopStart, (outerLoops * loopLen) + loopStart, remaining - (outerLoops * loopLen));
    }

    /**
     * Callers must call setSample before rendering, since reset clears rootPitch.
     */
    private AudioBuffer render(Note note, long sustain) {

        if (rootPitch == null) {
            throw new RuntimeException("sampleBaseNote was null (midi number: "
                    + note.getMidiNumber() + ", " + sampleRate + ")");
        }

        int rootKey = overrideRootKey;
        if (rootKey == -1) {
            rootKey = rootPitch.getMidiNumber();
        }

        double outputStep = computePlaybackRate(rootKey, note);

        AudioBuffer active = processBuffer(sustain, outputStep);
        applyVolumeEnvelope(active);

        // A sustain of -1 skips the tail check and fade.
        if (sustain != -1 && hasTail(active, sustain)) {
            fadeOut(active);
        }

        // Filtering comes last, so it acts on the enveloped and faded signal.
        filter.process(modulationEnvelope, active, outputRate);
        return active;
    }

    /**
     * sustain is in milliseconds and is divided by the resampling step before conversion to
     * frames. With 500 ms, step 1.0 and 44100 Hz, this gives 22050 frames. A sustain of 0 or below
     * uses the whole sample without looping.
     */
    private AudioBuffer selectBuffer(long sustain, double outputStep) {
        if (sustain > 0) {
            double inp = sustain / outputStep;
            double outp = (outputRate * inp)  / 1000.0;
            int sampleCount = (int) outp;
            renderLoop(sampleCount);
            return output;
        } else {
            return buffer;
        }
    }

    private AudioBuffer processBuffer(long sustain, double outputStep) {
        AudioBuffer active = selectBuffer(sustain, outputStep);
        active = bufferProcessor.process(active, outputStep);
        return active;
    }

    /**
     * Converts sustain to frames and looks for any nonzero sample near the end. When the buffer
     * holds exactly that many frames, it scans the last 24 frames.
     */
    private boolean hasTail(AudioBuffer active, long sustain) {
        int samplesUntil = (int) (outputRate * sustain / 1000.0);
        int rem = active.getFrameCount() - samplesUntil;
        rem = 24 - rem;
        int start = active.getFrameCount() - rem;
        start = Math.max(0, start);
        for (int i = start; i < active.getFrameCount(); i++) {
            float s = active.getSample(i, 0);
            if (s != 0.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scales the key's distance from the root by tuningScale, then adds the difference and
     * pitchOffset as cents. With root 60, note 72 and tuningScale 0.5, lerpMidi is 66 and
     * tunedCents is -600. The result is outputRate/sampleRate divided by the target-to-root
     * frequency ratio.
     */
    private double computePlaybackRate(int rootKey, Note note) {
        double lerpMidi = rootKey + (note.getMidiNumber() - rootKey) * tuningScale;
        double tunedCents = (lerpMidi - note.getMidiNumber()) * 100.0;
        // The root frequency always comes from 440 Hz equal temperament.
        double rootFreq = referenceTone.frequencyOfMidi(rootKey);
        double targetFreq = Note.frequencyWithCents(note, pitchOffset + tunedCents);
        double tuningRatio = targetFreq / rootFreq;
        double outputRatio = (double) outputRate / (double) sampleRate;
        return outputRatio / tuningRatio;
    }

    /**
     * Scales the last maxFade frames linearly from (maxFade-1)/maxFade down to 0; with 250 frames,
     * the first faded frame is kept at 0.996 of its level.
     */
    private void fadeOut(AudioBuffer active) {
        int maxFade = Math.min(fadeLength, active.getFrameCount());
        int fade = 0;
        for (int i = 0; i < maxFade; i++) {
            fade = i;
            int pos = active.getFrameCount() - maxFade + fade;
            float s = active.getSample(pos, 0);
            double fadeRatio = ((maxFade - fade - 1.0) / maxFade);
            active.setSample(pos, 0, (float) (s * fadeRatio));
        }
    }

    @FunctionalInterface
    public interface SampleProcessor {

        AudioBuffer process(AudioBuffer input, double outputStep);
    }


    @Override
    public void setModEnvDelay(double delay) {
        this.modulationEnvelope.setDelay(delay);
    }

    @Override
    public void setVolEnvDelay(double delay) {
        this.volumeEnvelope.setDelay(delay);
    }

    @Override

    public void setVolEnvHold(double hold) {
        this.volumeEnvelope.setHold(hold);
    }

    @Override
    public void setFilterQ(double q) {
        this.filter.setResonance(q);
    }

    @Override
    public void setOverridingRootKey(int rootKey) {
        this.overrideRootKey = rootKey;
    }

    @Override
    public void setModEnvHold(double hold) {
        this.modulationEnvelope.setHold(hold);
    }

    @Override
    public void setPitch(int cents) {
        this.pitchOffset = cents;
    }

    @Override
    public void setEndLoopOffset(int offset) {
        this.endFineOffset = offset;
    }

    @Override
    public void setSample(Sample sample) {
        // Loop offsets are taken relative to the sample's start, so start 1000 and loopStart 1100
        // give an offset of 100.
        sample.writeSamples(buffer);
        this.sampleRate = sample.getSampleRate();
        this.loopStartOffset = (int) (sample.getLoopStart() - sample.getStart());
        this.loopEndOffset = (int) (sample.getLoopEnd() - sample.getStart());
        this.rootPitch = sample.getPitch();
    }

    @Override
    public void setFilterFc(double fc) {
        this.filter.setCutoff(fc);
    }

    @Override
    public void setModEnvDecay(double decay) {
        this.modulationEnvelope.setDecay(decay);
    }

    @Override
    public void setModEnvToFilterFc(int modEnvToFilterFc) {
        this.filter.setModEnvToFilterFc(modEnvToFilterFc);
    }

    @Override
    public void setStartLoopOffset(int offset) {
        this.startFineOffset = offset;
    }

    @Override
    public void setVelocity(int velocity) {
        // Velocity 127 or above changes nothing, and velocity 0 is treated as 1. For velocity 64,
        // gvel is about 1.984, the squared gain is about 3.94, and about 11.9 dB goes to the
        // volume envelope offset.
        if (velocity < 127) {
            double gvel = 127.0 / Math.max(1, velocity);
            double gain = (gvel * gvel);
            double gainDb = AudioMath.amplitudeToDecibels(gain);
            volumeEnvelope.addOffset(gainDb);
            // An active cutoff is lowered by up to 2400 cents as velocity falls; velocity 64
            // lowers it by about 1191 cents.
            if (filter.isCutoffActive()) {
                double cutoff = AudioMath.frequencyToCents(filter.cutoff);
                double velMod = (127.0 - velocity) * -2400.0 / 127.0;
                setFilterFc(AudioMath.centsToFrequency(cutoff + velMod));
            }
        }
    }

    @Override
    public void setModEnvAttack(double attack) {
        this.modulationEnvelope.setAttack(attack);
    }

    @Override
    public void setVolEnvAttack(double attack) {
        this.volumeEnvelope.setAttack(attack);

    }

    @Override
    public void setPan(double pan) {
        // Beyond ±0.5, only one side is heard. Inside that range, the side away from the pan keeps
        // gain 1 and the other falls as a square root. Pan 0 gives 1 and 1; pan 0.25 gives left
        // 0.707 and right 1.
        if (pan < -0.5) {
            leftGain =  1;
            rightGain =0;

        } else if (pan > 0.5) {
            leftGain =  0;
            rightGain =  1;

        } else {
            float l;
            float r;
            if (pan <= 0) {
                l = 1;
            }else {
                l= (float) Math.sqrt(1-(pan*2.0));
            }
            if (!(pan >= 0)) {
                r = (float) Math.sqrt(1+(pan*2.0));
            }else {
                r=1;
            }
            leftGain = l;
            rightGain = r;
        }
    }

    @Override
    public void setLoopMode(VoiceRenderer.VoiceSink.LoopMode loopMode) {
        this.loopMode = loopMode;
    }


    @Override
    public AudioBuffer renderVoice(Note note, long sustain) {
        AudioBuffer result = render(note, sustain);
        // Channel 0 of the mono result is copied into both stereo channels, scaled by the pan
        // gains.
        if (this.stereo) {
            int n = result.getFrameCount();
            stereoBuffer.resize(n);
            for (int i = 0; i < n; i++) {
                float sample = result.getSample(i, 0);
                stereoBuffer.setSample(i, 0, leftGain * sample);
                stereoBuffer.setSample(i, 1, sample * rightGain);
            }
            result = stereoBuffer;
        }
        return result;
    }

    @Override
    public void setInitialAttenuation(double attenuation) {
        this.volumeEnvelope.setOffset(attenuation);
    }

    @Override
    public void setVolEnvSustain(double sustain) {
        this.volumeEnvelope.setSustain(sustain);
    }

    @Override
    public void reset() {
        overrideRootKey = -1;
        pitchOffset  = 0;
        loopMode = VoiceRenderer.VoiceSink.LoopMode.no_loop;
        tuningScale = 1;
        sampleRate = 0;
        loopStartOffset = 0;
        loopEndOffset = 0;
        rootPitch = null;
        startFineOffset = 0;
        endFineOffset = 0;
        filter.reset();
        volumeEnvelope.reset();
        modulationEnvelope.reset();
    }

    @Override
    public void setVolEnvDecay(double decay) {
        this.volumeEnvelope.setDecay(decay);
    }

    @Override
    public void setModEnvSustain(double sustain) {
        this.modulationEnvelope.setSustain(sustain);
    }

    @Override
    public void setScaleTuning(int scaleTuning) {
        // A value of 100 gives 1.0 and 50 gives 0.5.
        this.tuningScale = scaleTuning / 100.0;
    }


}
