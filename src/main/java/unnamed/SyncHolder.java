/*
 * Static holder of a mutable dispatcher reference, plus a shared lock object.
 */
package unnamed;

public abstract class SyncHolder {
    public static DispatcherRef dispatcher;
    public static final Object LOCK = new Object();
}
