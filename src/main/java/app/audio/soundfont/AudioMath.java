/*
 * Converts between the units used by sound font data. It maps cents to frequency ratios, absolute
 * cents to hertz and decibels to linear amplitude, and sign-extends 16-bit values.
 */
package app.audio.soundfont;

public abstract class AudioMath {

    // reference frequency of absolute cents (MIDI note 0)
    static double centsToFrequency(double l) {
        // Worked example: 6900 absolute cents gives 8.176 × 2^5.75, about 440 Hz.
        return 8.175999642f * centsToRatio(l);
    }

    public static double decibelsToAmplitude(double decibels) {
        // Levels of -100 dB or lower become exact silence; -6 dB gives about 0.501.
        if (decibels > -100) return Math.pow(10, decibels / 20.0f);
        else return 0;
    }

    static double frequencyToCents(double f) {
        return ratioToCents(f / 8.175999642f);
    }

    public static double amplitudeToDecibels(double v) {
        // Amplitudes below 0.00001, including zero and negatives, clamp to -100 dB so log10 never
        // sees them.
        if (v < 0.00001) return -100f;
        return (20 * Math.log10(v));
    }


    static double ratioToCents(double ratio) {
        // Divides by log10(2)/1200, so a ratio of 2.0 gives 1200 cents.
        return (Math.log10(ratio) / (Math.log10(2.0) / 1200f));
    }

    static double centsToRatio(double cents) {
        // -32768 cents is treated as a zero ratio instead of a tiny positive one.
        if (cents == -32768f) return 0;
        return Math.pow(10, (cents * Math.log10(2.0)) / 1200f);
    }

    static double centsToRatioAbove(double cents, double val) {
        if (cents < val) return 0;
        return centsToRatio(cents);
    }

    static int toSignedShort(int i) {
        if (i > Short.MAX_VALUE) {
            // Reads the low 16 bits as two's complement: 65535 gives -1 and 32768 gives -32768.
            return -((i ^ 65535) + 1);
        } else {
            return i;
        }
    }
}
