/*
 * Single shared ColorSpec subclass instance that adds no state or behaviour.
 */
package unnamed;

public final class EmptyContext extends ColorSpec {
    public static final EmptyContext INSTANCE = new EmptyContext();
}
