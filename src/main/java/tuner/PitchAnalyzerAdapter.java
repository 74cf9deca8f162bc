package tuner;

import dsp.SpectralTransform;
import tuner2.SpectralProcessor;

public class PitchAnalyzerAdapter implements SpectralProcessor {
    SpectralTransform analyzer;

    /**
     * Must run before preProcess or postProcess, since analyzer is null until then. Each call
     * replaces the transform.
     */
    @Override
    public void setSize(int size) {
        SpectralTransform analyzer = new SpectralTransform(size);
        this.analyzer = analyzer;
    }

    @Override
    public void postProcess(double[] samples) {
        this.analyzer.inverse(samples, true);
    }

    @Override
    public void preProcess(double[] samples) {
        this.analyzer.forward(samples);
    }
}
