/*
 * Applies a two-pole low-pass filter in place to channel 0 of a buffer. reset opens the cutoff and
 * sets unity damping, and the setters configure cutoff, resonance and envelope depth. process does
 * nothing unless the cutoff is at most 20 kHz. The two state variables carry over between process
 * calls until reset, so consecutive buffers continue the same filter.
 */
package app.audio.soundfont;

import music.audio.AudioBuffer;

class LowPassFilter {
    private double coefficientA;
    private double coefficientB;
    private double coefficientC;
    private double coefficientD;
    private double filterState1;
    private double filterState2;
    private double damping;
    private double resonanceDb = 0; // measured in dB
    double cutoff = Double.MAX_VALUE; // measured in Hz
    private double modEnvToFilterFc;

    /**
     * The cutoff is given as a fraction of the sample rate, and tan(pi * f) prewarps it as in the
     * bilinear transform; 0.25 gives k = 1.
     */
    private void computeCoefficients(double cutoff) {
        double k = Math.tan(Math.PI * cutoff);
        double k2 = k * k;
        // damping scales the k term in the numerator and denominator.
        double a0over1 = 1 / (1 + damping * k + k2);
        coefficientA = k2 * a0over1;
        coefficientB = 2 * coefficientA;
        coefficientC = 2 * (k2 - 1) * a0over1;
        coefficientD = (1 - damping * k + k2) * a0over1;
    }

    void process(VolumeEnvelope modulationEnvelope, AudioBuffer buffer, double sampleRate) {
        if (!isCutoffActive()) return;

        // These base-cutoff coefficients stay fixed for the whole buffer unless the modulation
        // envelope is in use.
        computeCoefficients(cutoff / sampleRate);
        boolean useModulationEnvelope = modEnvToFilterFc > 0;
        // When modEnvToFilterFc is positive, coefficients follow the modulation envelope but are
        // recomputed only every 64 frames.
        int updateFilterEveryNSamples = 64;

        int frameCount = buffer.getFrameCount();
        for (int i = 0; i < frameCount; i++) {
            if (useModulationEnvelope && i % updateFilterEveryNSamples == 0) {
                // Envelope time is the frame index in seconds and restarts at zero for each
                // buffer.
                double amount = modulationEnvelope.getLevel(i * 1.0 / sampleRate);
                // Example: a 1000 Hz cutoff, an envelope level of 0.5 and modEnvToFilterFc of 200
                // give 1100 Hz.
                double newCutoff = cutoff + amount * modEnvToFilterFc;
                computeCoefficients(newCutoff / sampleRate);
            }
            double input = buffer.getSample(i, 0);
            // Transposed direct form II: the output uses the stored state, then both states are
            // updated from this input and output, with a feed-forward of A, B, A and a feedback of
            // C, D.
            double out = filterState1 + coefficientA * input;
            filterState1 = filterState2 + coefficientB * input - coefficientC * out;
            filterState2 = coefficientA * input - coefficientD * out;
            buffer.setSample(i, 0, (float) out);
        }
    }

    boolean isCutoffActive() {
        // Any cutoff above 20000 Hz, including the reset value, leaves the buffer untouched.
        return cutoff <= 20000; // 20 kHz
    }

    void reset() {
        resonanceDb = 0;
        cutoff = Double.MAX_VALUE;
        filterState1 = 0;
        filterState2 = 0;
        damping = 1;
        modEnvToFilterFc = 0;
    }

    void setCutoff(double cutoff) {
        this.cutoff = cutoff;
    }

    void setResonance(double db) {
        resonanceDb = db;
        double logGain = resonanceDb / 20; // amplitude is 10^gainDb/20
        // Turns dB into a divisor: 20 dB gives damping 0.1, and 0 dB gives 1.
        damping = 1 / Math.pow(10, logGain);
    }

    void setModEnvToFilterFc(double modEnvToFilterFc) {
        this.modEnvToFilterFc = modEnvToFilterFc;
    }
}
