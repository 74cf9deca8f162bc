/*
 * Holds one int constant, set in a static initializer.
 */
package work;

public abstract class LayoutIds {
    
    public static final int layoutId;

    static {
        layoutId = 2131034122;
    }

}
