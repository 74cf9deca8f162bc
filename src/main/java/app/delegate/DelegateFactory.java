/*
 * Wraps a mutable value in a read-only wrapper without task handle.
 */
package app.delegate;

abstract class DelegateFactory {
    public static final ReadableValue create(MutableValue wrappee) {
        return new ValueWrapper(wrappee, null);
    }
}
