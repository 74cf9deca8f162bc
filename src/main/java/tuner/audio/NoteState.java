package tuner.audio;

/**
 * The instrument a tone plays with, numbered as in the sound-note menu: 0 piano, 1 sine,
 * 2 square, 3 saw. The sine is the oscillator; piano, square and saw are the presets of
 * Instruments.SF2, in that order.
 */
class NoteState {
    /** True for the sine oscillator. */
    boolean sine;
    /** The sound-font preset index. */
    int preset;

    void setPreset(int instrument) {
        sine = instrument == 1;
        preset = instrument == 0 ? 0 : instrument - 1;
    }
}
