/*
 * Abstract StoredTuning type that StoredTuningImpl extends and its equals matches against.
 */
package app.tuning;

abstract class StoredTuningBase implements storage.TuningRepository.StoredTuning {
}
