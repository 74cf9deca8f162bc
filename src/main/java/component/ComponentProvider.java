package component;

/**
 * Exposes a primary and a secondary component to callers.
 */
public interface ComponentProvider {

    PrimaryComponent getPrimary();

    SecondaryComponent getSecondary();

}
