/*
 * Readable value that also accepts new values through setValue.
 */
package app.delegate;

public interface MutableValue extends ReadableValue {
    void setValue(Object value);

    @Override
    Object getValue();
}
