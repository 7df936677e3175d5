/*
 * Holds a 1.0 default scale and a null-tolerant equality check.
 */
package unnamed;

public abstract class FloatUtils {
    public static final float DEFAULT_SCALE = 1.0f;

    public static boolean equalsSafe(Object a, Object b) {
        if (a == b) return true;
        return a != null && a.equals(b);
    }
}
