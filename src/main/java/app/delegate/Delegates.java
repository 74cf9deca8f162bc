/*
 * Public entry point forwarding to the package-private read-only wrapper factory.
 */
package app.delegate;

public abstract class Delegates {
    public static final ReadableValue wrap(MutableValue wrappee) {
        return DelegateFactory.create(wrappee);
    }
}
