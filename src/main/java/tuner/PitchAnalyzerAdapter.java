/*
 * Adapts the JTransforms one-dimensional real FFT to SpectralProcessor. setSize must run first to
 * create the transform; preProcess then transforms in place, and postProcess inverts with scaling.
 */
package tuner;

import org.jtransforms.fft.DoubleFFT_1D;
import tuner2.SpectralProcessor;

public class PitchAnalyzerAdapter implements SpectralProcessor {
    DoubleFFT_1D analyzer;

    @Override
    public void setSize(int size) {
        this.analyzer = new DoubleFFT_1D(size);
    }

    @Override
    public void postProcess(double[] samples) {
        this.analyzer.realInverse(samples, true);
    }

    @Override
    public void preProcess(double[] samples) {
        this.analyzer.realForward(samples);
    }
}
