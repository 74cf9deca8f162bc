/*
 * Resamples a mono buffer by linear interpolation and returns one reused output buffer, whose
 * contents the next call overwrites.
 */
package app.audio.soundfont;

import music.audio.AudioBuffer;

public class LinearResampler implements Voice.SampleProcessor {
    private AudioBuffer outputBuffer = AudioBuffer.createMono(0);

    @Override
    public AudioBuffer process(AudioBuffer buffer, double rate) {
        int length = buffer.getFrameCount();
        float[] sampleData = buffer.getSamples();
        // Output length is the input length times rate, rounded: 100 frames at rate 0.5 give 50
        // output frames.
        int outputSize = (int) (length * rate + 0.5);
        outputBuffer.resize(outputSize);

        double sampleIndex = 0;
        // Each output frame moves the read position forward by 1/rate input frames, so a rate
        // above 1 stretches the sound and a rate below 1 shortens it.
        for (int i = 0; i < outputSize; i++, sampleIndex += 1 / rate) {
            int nearestIndex = (int) sampleIndex;
            // clamp both indices to the last sample
            int index0 = Math.min(nearestIndex, length - 1);
            int index1 = Math.min(index0 + 1, length - 1);
            double s0 = sampleData[index0];
            double s1 = sampleData[index1];
            // The fractional part weights the two neighbours: at position 2.25 the result is s0 +
            // 0.25 * (s1 - s0).
            double distance = sampleIndex - (int) sampleIndex;
            double derivative = (s1 - s0);
            double newSample = s0 + distance * derivative;

            outputBuffer.setSample(i, 0, (float) newSample);
        }

        return outputBuffer;
    }
}
