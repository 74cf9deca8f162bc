/*
 * Holds a single compile-time theme resource id constant.
 */
package app.resources3;

public abstract class ResourceIds {
   public static final int themeRes = 2131820581;
}
