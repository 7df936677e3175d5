/*
 * Defines a three-argument function returning Object that can be used wherever a TextRef is
 * expected.
 */
package unnamed;

public interface TriFunction extends TextRef {
    Object invoke(Object p0, Object p1, Object p2);

}
