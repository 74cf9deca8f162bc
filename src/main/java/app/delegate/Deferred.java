/*
 * Wraps a value in a mutable deferred holder, replacing null with a shared null-state sentinel
 * before wrapping.
 */
package app.delegate;

import app.internal.Marker;
import app.state.StateSentinels;

public abstract class Deferred {
    private static final Marker PENDING_MARKER = new Marker("PENDING");
    private static final Marker NONE_MARKER = new Marker("NONE");

    public static final MutableValue wrap(Object value) {
        return new DeferredValue(value == null ? StateSentinels.NULL_STATE : value);
    }
}
