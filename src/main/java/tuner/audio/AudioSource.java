package tuner.audio;

/** An audio source that provides samples on demand. */
interface AudioSource {
    boolean hasRemaining();

    void mixInto(float[] buffer, int numFrames);

    /**
     * Returning false declines the request, so SwitchingSource tries the next source.
     */
    boolean load(SwitchingSource.SourceRequest request);
}
