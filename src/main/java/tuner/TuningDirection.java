/*
 * Verdict passed with each deviation; none marks a shown tone rather than a measurement.
 */
package tuner;

public enum TuningDirection {
    flat,
    sharp,
    inTune,
    none
}
