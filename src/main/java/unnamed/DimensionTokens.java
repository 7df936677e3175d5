/*
 * Holds shared size constants: eight CornerShape values built by DpFactory.fromDp, from 4 up to
 * 48, and sizeZero, a CornerSizeValue of 0.
 */
package unnamed;

public abstract class DimensionTokens {

    public static final CornerShape size48 = DpFactory.fromDp(48.0f);

    public static final CornerShape size28 = DpFactory.fromDp(28.0f);

    public static final CornerShape size32 = DpFactory.fromDp(32.0f);

    public static final CornerShape size4 = DpFactory.fromDp(4.0f);

    public static final CornerShape size16 = DpFactory.fromDp(16.0f);

    public static final CornerShape size20 = DpFactory.fromDp(20.0f);

    public static final CornerShape size12 = DpFactory.fromDp(12.0f);

    public static final CornerShape size8 = DpFactory.fromDp(8.0f);

    /**
     * Assigned in the static block below, which runs after the CornerShape initializers because
     * static initialization follows textual order; it is the only CornerSizeValue held in a field.
     */
    public static final CornerSizeValue sizeZero;

    static {
        new CornerSizeValue(48.0f);
        new CornerSizeValue(28.0f);
        new CornerSizeValue(32.0f);
        new CornerSizeValue(4.0f);
        new CornerSizeValue(16.0f);
        new CornerSizeValue(20.0f);
        new CornerSizeValue(12.0f);
        sizeZero = new CornerSizeValue(0.0f);
        new CornerSizeValue(8.0f);
    }
}
