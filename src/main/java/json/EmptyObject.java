/*
 * Provides one shared JsonValue that prints as {}, built by passing null to its parent.
 */
package json;

/**
 * An empty JSON object.
 */
public final class EmptyObject extends JsonValue {
    public static final EmptyObject EMPTY = new EmptyObject();

    private EmptyObject() {
        super(null);
    }

    @Override
    public String toString() {
        return "{}";
    }
}
