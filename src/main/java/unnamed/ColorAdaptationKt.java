/*
 * Color-space helpers built on 3x3 matrices stored as nine floats in column-major order.
 * adaptToD65 re-expresses an RGB space whose white point is not D65 by adapting its transform with
 * the von Kries matrix. computeVonKriesMatrix builds that adaptation from the cone matrix and both
 * white points, using invert3x3 and multiplyMatrices. createTransform picks the conversion class
 * for a pair of spaces.
 */
package unnamed;

public abstract class ColorAdaptationKt {

    public static DispatcherRef cachedIcon;

    public static ColorSpace adaptToD65(ColorSpace original) {
        // Spaces that fail the isOfType check with this constant are returned as they are; only
        // those that pass are cast to RgbColorSpace.
        if (!ColorModels.isOfType(original.modelType, 12884901888L)) {
            return original;
        }

        RgbColorSpace rgb = (RgbColorSpace) original;
        WhitePoint currentWp = rgb.whitePoint;
        WhitePoint d65 = Illuminants.D65;

        // White points within 0.001 of D65 in both x and y count as D65, so the original object is
        // returned.
        if (isSameWhitePoint(currentWp, d65)) {
            return original;
        }

        Adaptation method = Adaptation.VonKries;
        float[] currentWpArray = currentWp.toArray();
        float[] targetWpArray = d65.toArray();
        // The new transform is the adaptation times rgb.transform, so a color vector goes through
        // rgb.transform first and is then adapted to D65.
        float[] adaptationTransform = computeVonKriesMatrix(method.matrix, currentWpArray, targetWpArray);
        float[] newTransform = multiplyMatrices(adaptationTransform, rgb.transform);

        // Every field other than the white point and transform is taken from the original space.
        int renderIntent = -1;
        return new RgbColorSpace(
                rgb.name,
                rgb.colorModel,
                d65,
                newTransform,
                rgb.min,
                rgb.max,
                rgb.eotf,
                rgb.oetf,
                rgb.transferFunction,
                renderIntent
        );
    }

    /**
     * Overwrites both white-point arrays in place with their cone responses, so callers must not
     * rely on those arrays afterwards. The result is inverse(M) · diag(dest/src) · M; scaling
     * element k by destinationScale of its row gives diag times M. Example: equal white points
     * give scales 1, 1, 1, and the result is inverse(M)·M, the identity up to rounding.
     */
    public static final float[] computeVonKriesMatrix(float[] matrix, float[] source, float[] destination) {
        multiplyMatrixVector(matrix, source);
        multiplyMatrixVector(matrix, destination);

        float[] destinationScale = new float[3];
        destinationScale[0] = destination[0] / source[0];
        destinationScale[1] = destination[1] / source[1];
        destinationScale[2] = destination[2] / source[2];

        float[] inverseMatrix = invert3x3(matrix);

        float[] transform = new float[9];
        transform[0] = destinationScale[0] * matrix[0];
        transform[1] = destinationScale[1] * matrix[1];
        transform[2] = destinationScale[2] * matrix[2];
        transform[3] = destinationScale[0] * matrix[3];
        transform[4] = destinationScale[1] * matrix[4];
        transform[5] = destinationScale[2] * matrix[5];
        transform[6] = destinationScale[0] * matrix[6];
        transform[7] = destinationScale[1] * matrix[7];
        transform[8] = destinationScale[2] * matrix[8];

        return multiplyMatrices(inverseMatrix, transform);
    }

    /**
     * Identical references match at once. Otherwise x and y must each differ by less than 0.001: x
     * 0.3127 against 0.3130 passes, while 0.3127 against 0.3140 fails.
     */
    public static final boolean isSameWhitePoint(WhitePoint wp1, WhitePoint wp2) {
        if (wp1 == wp2) {
            return true;
        }

        float diffX = Math.abs(wp1.x - wp2.x);
        if (diffX < 1.0E-3f) {
            float diffY = Math.abs(wp1.y - wp2.y);
            return diffY < 1.0E-3f;
        }
        return false;
    }

    /**
     * The same object gives an IdentityTransform onto itself. Two spaces that both pass the
     * model-type check get an RgbTransform, and every other pair gets the generic Transform with
     * argument 0.
     */
    public static final Transform createTransform(ColorSpace source, ColorSpace destination) {
        if (source == destination) {
            return new IdentityTransform(source, source, 1);
        }
        if (ColorModels.isOfType(source.modelType, 12884901888L) &&
                ColorModels.isOfType(destination.modelType, 12884901888L)) {
            return new RgbTransform((RgbColorSpace) source, (RgbColorSpace) destination);
        }
        return new Transform(source, destination, 0);
    }

    /**
     * Inverse built from cofactors divided by the determinant, in the same column-major layout as
     * the input. A singular matrix gives det zero, and the float divisions then produce infinities
     * or NaN rather than an exception.
     */
    public static final float[] invert3x3(float[] matrix) {
        float a = matrix[0];
        float b = matrix[1];
        float c = matrix[2];
        float d = matrix[3];
        float e = matrix[4];
        float f = matrix[5];
        float g = matrix[6];
        float h = matrix[7];
        float i = matrix[8];

        float eInv = e * i - f * h;
        float fInv = f * g - d * i;
        float iInv = d * h - e * g;
        float det = a * eInv + d * (c * h - b * i) + g * (b * f - c * e);

        float[] inverse = new float[matrix.length];
        inverse[0] = eInv / det;
        inverse[1] = (c * h - b * i) / det;
        inverse[2] = (b * f - c * e) / det;
        inverse[3] = fInv / det;
        inverse[4] = (a * i - c * g) / det;
        inverse[5] = (c * d - a * f) / det;
        inverse[6] = iInv / det;
        inverse[7] = (b * g - a * h) / det;
        inverse[8] = (a * e - b * d) / det;
        return inverse;
    }

    public static final float[] multiplyMatrices(float[] a, float[] b) {
        float[] result = new float[9];
        // An input shorter than nine elements yields an all-zero matrix instead of an exception.
        if (a.length < 9 || b.length < 9) {
            return result;
        }

        // Column-major product a·b. Column j of the result is a applied to column j of b; for
        // example, result[0] is row 0 of a (a0, a3, a6) dotted with b0, b1, b2.
        result[0] = b[0] * a[0] + b[1] * a[3] + b[2] * a[6];
        result[1] = b[0] * a[1] + b[1] * a[4] + b[2] * a[7];
        result[2] = b[0] * a[2] + b[1] * a[5] + b[2] * a[8];
        result[3] = b[3] * a[0] + b[4] * a[3] + b[5] * a[6];
        result[4] = b[3] * a[1] + b[4] * a[4] + b[5] * a[7];
        result[5] = b[3] * a[2] + b[4] * a[5] + b[5] * a[8];
        result[6] = b[6] * a[0] + b[7] * a[3] + b[8] * a[6];
        result[7] = b[6] * a[1] + b[7] * a[4] + b[8] * a[7];
        result[8] = b[6] * a[2] + b[7] * a[5] + b[8] * a[8];
        return result;
    }

    public static final float[] multiplyMatrixVector(float[] matrix, float[] vector) {
        // Short inputs come back untouched. Otherwise the vector is overwritten in place with
        // matrix·vector, and the same array is returned.
        if (matrix.length < 9 || vector.length < 3) {
            return vector;
        }

        float x = vector[0];
        float y = vector[1];
        float z = vector[2];
        vector[0] = matrix[6] * z + (matrix[3] * y + matrix[0] * x);
        vector[1] = matrix[7] * z + (matrix[4] * y + matrix[1] * x);
        vector[2] = matrix[8] * z + (matrix[5] * y + matrix[2] * x);
        return vector;
    }
}
