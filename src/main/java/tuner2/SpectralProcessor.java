package tuner2;

public interface SpectralProcessor {

	/**
	 * Called by SpectrumCalculator with the padded buffer length before any processing.
	 */
	void setSize(int size);

	/**
	 * Pre processing in place of a buffer of real values before the transform.
	 */
	void preProcess(double[] buffer);

	/**
	 * Post processing in place of a buffer of power values after a transform.
	 */
	void postProcess(double[] buffer);

}
