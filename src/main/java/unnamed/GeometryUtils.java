/*
 * Shared float math helpers: vectors of one to four components set to infinity, a ValueTransform
 * factory, a fast cube root, linear interpolation, and rounding that checks for NaN.
 */
package unnamed;

public abstract class GeometryUtils {

    /**
     * Each of these four constants sets every component to positive infinity; the NEGATIVE_
     * constants below mirror them with negative infinity.
     */
    public static final FloatVector1 POSITIVE_INFINITE_1 = new FloatVector1(Float.POSITIVE_INFINITY);

    public static final FloatVector2 POSITIVE_INFINITE_2 = new FloatVector2(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

    public static final FloatVector3 POSITIVE_INFINITE_3 = new FloatVector3(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

    public static final FloatVector4 POSITIVE_INFINITE_4 = new FloatVector4(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

    public static final FloatVector1 NEGATIVE_INFINITE_1 = new FloatVector1(Float.NEGATIVE_INFINITY);

    public static final FloatVector2 NEGATIVE_INFINITE_2 = new FloatVector2(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

    public static final FloatVector3 NEGATIVE_INFINITE_3 = new FloatVector3(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

    public static final FloatVector4 NEGATIVE_INFINITE_4 = new FloatVector4(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

    /**
     * Wraps the given float with the FLOAT converter and a threshold of 0.01.
     */
    public static ValueTransform createSpring(float f) {
        Float value = f;
        Float threshold = 0.01F;
        ValueConverter converter = Converters.FLOAT;
        return new ValueTransform(value, converter, threshold, 8);
    }

    /**
     * Approximates the cube root with an estimate taken from the bit pattern, then two Newton
     * steps. Each step divides x by y*y, so the estimate must not be zero.
     */
    public static final float cubeRoot(float x) {
        // Initial estimate from the float's bit pattern
        float units = Float.intBitsToFloat((int) ((Float.floatToRawIntBits(x) & 0x1ffffffffL) / 3L) + 709952852);

        // Newton-Raphson iteration 1: y - (y - x/y²) / 3
        units -= (units - (x / (units * units))) * 0.33333334f;

        // Newton-Raphson iteration 2
        units -= (units - (x / (units * units))) * 0.33333334f;

        return units;
    }

    /**
     * Example: lerp(10, 20, 0.25) = 10*0.75 + 20*0.25 = 12.5. fraction is not clamped, so lerp(10,
     * 20, 1.5) gives -5 + 30 = 25.
     */
    public static final float lerp(float start, float stop, float fraction) {
        return (start * (1f - fraction)) + (stop * fraction);
    }

    /**
     * Scales the difference in double precision and narrows the long from Math.round to int.
     * Example: lerpInt(0.5, 0, 3) = 0 + round(1.5) = 2.
     */
    public static final int lerpInt(float fraction, int start, int stop) {
        return start + (int) Math.round((double) fraction * (stop - start));
    }

    /**
     * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2. NaN is reported through
     * ErrorLog.illegalArgument, and 0 is returned only if that call comes back.
     */
    public static int roundToInt(float f) {
        if (!Float.isNaN(f)) {
            return Math.round(f);
        }
        ErrorLog.illegalArgument("Cannot round NaN value.");
        return 0;
    }

}
