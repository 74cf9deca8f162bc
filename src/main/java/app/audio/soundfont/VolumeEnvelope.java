/*
 * Computes an envelope's amplitude at a time in seconds through the delay, attack, hold, decay and
 * sustain stages, lowered by an offset in dB. setSustain and setDecay both recompute the decay
 * stage length, so calling them in either order gives the same result. After reset the level is
 * full from time 0 onward.
 */
package app.audio.soundfont;

public class VolumeEnvelope {
    private double delay = 0;
    private double attack = 0;
    private double hold = 0;
    private double decay = Double.MAX_VALUE;
    private double decayDuration;
    private double sustain = 1;
    public double offset = 0; // measured in dB

    private void updateDecayDuration() {
        // The time to fall from 0 dB to the sustain level at decay dB per second. Sustain at -30
        // dB and a decayTime of 2 s give a decay of 50 dB/s and a stage of 0.6 s.
        decayDuration = (0 - AudioMath.amplitudeToDecibels(sustain)) / (decay);
    }

    /*
    * Offsets let the modulation envelope add or subtract to the level as it is
    * being read.
    */
    public void addOffset(double _offset) {
        offset += _offset;
    }

    /*
    * These are measured in seconds
    */
    public double getLevel(double time) {
        if (time < delay) return 0;
        if (time < delay + attack)
            return AudioMath.decibelsToAmplitude(((time - delay) / attack) * 100 - 100 - offset);
        if (time < delay + attack + hold)
            return AudioMath.decibelsToAmplitude(-offset);
        if (time < delay + attack + hold + decayDuration)
            return AudioMath.decibelsToAmplitude(0 - (time - delay - attack - hold) * decay - offset);
        // A positive offset lowers every stage by that many dB. After the decay stage, the level
        // holds at the sustain amplitude.
        return sustain * AudioMath.decibelsToAmplitude(-offset);
    }

    public void reset() {
        delay = 0;
        attack = 0;
        hold = 0;
        decay = Double.MAX_VALUE;
        decayDuration = 0;
        sustain = 1;
        offset = 0;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setAttack(double attack) {
        this.attack = attack;
    }

    public void setDecay(double decayTime) {
        // Stored as a rate: the decay stage falls 100 dB over decayTime seconds.
        decay = 100 / decayTime;
        updateDecayDuration();
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public void setHold(double hold) {
        this.hold = hold;
    }

    public void setSustain(double sustain) {
        this.sustain = AudioMath.decibelsToAmplitude(sustain);
        updateDecayDuration();
    }
}
