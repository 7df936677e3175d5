/*
 * Holds one shared AnimationSpec built from 15, 0 and the standard easing curve.
 */
package unnamed;

public abstract class DefaultSpecHolder {
    public static final AnimationSpec DEFAULT_SPEC;

    static {
        DEFAULT_SPEC = new AnimationSpec(15, 0, EasingCurves.standard);
    }
}
