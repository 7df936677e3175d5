/*
 * Two shared SpringSpec constants, one built with linear easing and one with a FrameSpec of 5. A
 * helper treats NaN or any magnitude below 0.5 as near zero, so 0.49 and -0.3 count but 0.5 does
 * not.
 */
package unnamed;

public abstract class SpringSpecs {

    public static final SpringSpec fastSpring;

    public static final SpringSpec slowSpring;

    static {
        LinearEasing linearEasing = new LinearEasing();
        fastSpring = new SpringSpec(-1571120048, linearEasing, false);
        FrameSpec frameSpec = new FrameSpec(5);
        slowSpring = new SpringSpec(-1455401925, frameSpec, false);
    }

    public static final boolean isNearZero(float f) {
        return Float.isNaN(f) || Math.abs(f) < 0.5f;
    }
}
