/*
 * Holds three shared Sentinel constants, each built once from the labels NULL, UNINITIALIZED and
 * DONE.
 */
package app.state;

import sentinel.Sentinel;

public abstract class StateSentinels {
    public static final Sentinel NULL_STATE = new Sentinel("NULL");
    public static final Sentinel UNINITIALIZED_STATE = new Sentinel("UNINITIALIZED");
    public static final Sentinel DONE_STATE = new Sentinel("DONE");
}
