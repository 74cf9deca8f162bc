/*
 * Abstract StoredTemperament type that StoredTemperamentImpl extends and its equals matches
 * against.
 */
package app.tuning;

abstract class StoredTemperamentBase implements storage.TuningRepository.StoredTemperament {
}
