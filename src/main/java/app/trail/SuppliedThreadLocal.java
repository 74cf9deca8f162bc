package app.trail;

import java.util.function.Supplier;

/**
 * A {@link ThreadLocal} whose initial value for each thread comes from a supplier.
 */
public final class SuppliedThreadLocal<T> extends ThreadLocal<T> {

    public final Supplier<? extends T> supplier;

    public SuppliedThreadLocal(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    @Override
    protected T initialValue() {
        // Called on a thread's first get(), and again after remove().
        return supplier.get();
    }
}
