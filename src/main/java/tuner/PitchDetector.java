/*
 * Runs pitch detection on its own thread and reports level and smoothed pitch to one listener.
 * start builds an AudioReader over a PitchTracker, keeps it in an atomic reference and runs it on
 * a new thread. The tracker feeds onPitch, which gates each estimate by the threshold and sends
 * the frequency through the smoother. When the reader finishes, runPipeline clears the reference
 * and reports the detector as inactive.
 */
package tuner;

import tuner2.AudioReader;
import tuner2.PitchTracker;

import java.util.concurrent.atomic.AtomicReference;

public class PitchDetector implements PitchTracker.PitchListener {
    private PitchDetectorListener listener;
    private final AtomicReference<AudioReader> pipeline = new AtomicReference<>();
    private final Smoother smoother = new ExponentialSmoother(0.9d);
    private double threshold = -50.0d;

    public interface PitchDetectorListener {
        void onActiveChanged(boolean running);

        void onLevel(boolean aboveThreshold, double level);

        void onPitch(double frequency);
    }

    /**
     * Drops jumps and exponentially smooths steady pitches, returning Double.MAX_VALUE as "no
     * output". On first use it needs two calls to prime: the first sets lastRaw, and the second
     * sets lastSmoothed and a hold of two frames.
     */
    public static class ExponentialSmoother implements Smoother {
        private int holdCount = 0;
        private double lastRaw = -1.0d;
        private double lastSmoothed = -1.0d;
        private final double smoothing;

        public ExponentialSmoother(double smoothing) {
            this.smoothing = smoothing;
        }

        @Override
        public double filter(double frequency) {
            boolean reset;
            double quarterTone = Math.pow(2.0d, 1.0d / 24.0d);
            double semitone = Math.pow(2.0d, 1.0d / 12.0d);
            double rawRatio = frequency / this.lastRaw;
            if (this.lastRaw == -1.0d) {
                reset = true;
            } else {
                reset = false;
            }
            // A jump of more than a semitone (ratio 2^(1/12), about 1.0595) from the previous raw
            // value is rejected, e.g. 440 to 470 Hz is a ratio of 1.068. Such a jump only resets
            // lastRaw, so the next close frame passes.
            if (reset || rawRatio > semitone || 1.0d / rawRatio > semitone) {
                this.lastRaw = frequency;
                return Double.MAX_VALUE;
            }
            this.lastRaw = frequency;
            double sRatio = frequency / this.lastSmoothed;
            if (this.lastSmoothed == -1.0d) {
                reset = true;
            } else {
                reset = false;
            }
            // A move of more than a quarter tone (about 1.0293) from the smoothed value restarts
            // smoothing at the new frequency. The next two frames then use the lighter 0.7 weight,
            // so the display catches up faster.
            if (reset || sRatio > quarterTone || 1.0d / sRatio > quarterTone) {
                this.lastSmoothed = frequency;
                this.holdCount = 2;
                return Double.MAX_VALUE;
            }
            double smooth = this.holdCount > 0 ? 0.7d : this.smoothing;
            if (this.holdCount > 0) {
                this.holdCount--;
            }
            // Example in the hold phase: 440 × 0.7 + 442 × 0.3 = 440.6. After the hold ends, the
            // configured weight (0.9 here) applies.
            this.lastSmoothed = (this.lastSmoothed * smooth) + ((1.0d - smooth) * frequency);
            return this.lastSmoothed;
        }
    }

    public interface Smoother {
        double filter(double frequency);
    }

    private void runPipeline(AudioReader audioReader) {
        try {
            audioReader.run();
        } finally {
            // compareAndSet clears the reference only if it still holds this reader. A reader that
            // ends after start has replaced it therefore neither erases the newer reader nor
            // reports it inactive.
            if (this.pipeline.compareAndSet(audioReader, null) && this.listener != null) {
                this.listener.onActiveChanged(false);
            }
        }
    }

    @Override
    public void onPitch(PitchTracker.PitchEstimate pe) {
        boolean aboveThreshold;
        // The comparison is strict, so a level equal to the threshold (default -50) counts as
        // below it. The level is reported on every estimate, but a pitch only when above the
        // threshold with a frequency present.
        if (pe.level > this.threshold) {
            aboveThreshold = true;
        } else {
            aboveThreshold = false;
        }
        if (this.listener != null) {
            this.listener.onLevel(aboveThreshold, pe.level);
        }
        if (aboveThreshold && pe.frequency != null) {
            double frequency = this.smoother.filter(pe.frequency.doubleValue());
            // MAX_VALUE is the smoother's sentinel for a dropped or priming frame, so nothing is
            // reported.
            if (frequency != Double.MAX_VALUE) {
                if (this.listener != null) {
                    this.listener.onPitch(frequency);
                }
            }
        }
    }

    public boolean isRunning() {
        AudioReader reader = this.pipeline.get();
        return reader != null && reader.isRunning();
    }

    public void setListener(PitchDetectorListener listener) {
        this.listener = listener;
        // The new listener gets the current running state at once, so a view attached late starts
        // in sync.
        if (listener != null) {
            listener.onActiveChanged(isRunning());
        }
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setPaused(boolean paused) {
        AudioReader reader = this.pipeline.get();
        if (reader != null) {
            reader.setPaused(paused);
        }
    }

    /**
     * The sample rate goes to the new PitchTracker. The field set by setThreshold only gates
     * onPitch.
     */
    public void start(AudioReader.AudioSource audioSource, double sampleRate) {
        AudioReader reader = this.pipeline.get();
        // A new reader is only made when none exists or the current one has stopped; calling start
        // while it runs does nothing.
        if (reader == null || !reader.isRunning()) {
            AudioReader newReader = new AudioReader(new PitchTracker(this, new PitchAnalyzerAdapter(), 0.25d, sampleRate, 8192), audioSource, 8192, 0.25d);
            // The reference is set before the thread starts, so isRunning, setPaused and stop can
            // already find this reader.
            this.pipeline.set(newReader);
            Thread thread = new Thread(() -> runPipeline(newReader));
            if (this.listener != null) {
                this.listener.onActiveChanged(true);
            }
            thread.start();
        }
    }

    public void stop() {
        // Inactive is reported before the reader is asked to stop. runPipeline's finally may
        // report it once more when the run ends.
        if (this.listener != null) {
            this.listener.onActiveChanged(false);
        }
        AudioReader reader = this.pipeline.get();
        if (reader != null) {
            reader.stop();
        }
    }
}
