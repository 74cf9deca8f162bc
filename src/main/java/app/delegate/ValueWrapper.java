/*
 * Read-only view that forwards each getValue call to its source and exposes no setter, even when
 * the source is mutable.
 */
package app.delegate;

import app.async.TaskHandle;

final class ValueWrapper implements ReadableValue {
    public ValueWrapper(ReadableValue valueSource, TaskHandle flows) {
        this.valueSource = valueSource;
        this.flows = flows;
    }

    private final ReadableValue valueSource;
    private final TaskHandle flows;

    @Override
    public Object getValue() {
        return valueSource.getValue();
    }
}
