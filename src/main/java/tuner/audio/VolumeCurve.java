package tuner.audio;

/** Maps a volume of 0 to 100 to a gain of 0 to 1, on a square law so that steps sound even. */
class VolumeCurve {
    static double toGain(int volume) {
        double level = volume / 100.0;
        return level * level;
    }
}
