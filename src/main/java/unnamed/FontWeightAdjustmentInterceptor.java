/*
 * Holds a font weight adjustment as a FontResolveInterceptor. Two instances are equal exactly when
 * their adjustments match, and hashCode is built from that same int, so equal instances hash
 * alike.
 */
package unnamed;

public final class FontWeightAdjustmentInterceptor implements FontResolveInterceptor {
    public final int fontWeightAdjustment;

    public FontWeightAdjustmentInterceptor(int fontWeightAdjustment) {
        this.fontWeightAdjustment = fontWeightAdjustment;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FontWeightAdjustmentInterceptor)) return false;
        FontWeightAdjustmentInterceptor otherInterceptor = (FontWeightAdjustmentInterceptor) other;
        return this.fontWeightAdjustment == otherInterceptor.fontWeightAdjustment;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(fontWeightAdjustment);
    }

    /**
     * The label is AndroidFontResolveInterceptor, not this class's name; an adjustment of 300
     * prints as AndroidFontResolveInterceptor(fontWeightAdjustment=300).
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidFontResolveInterceptor(fontWeightAdjustment=");
        sb.append(fontWeightAdjustment);
        sb.append(')');
        return sb.toString();
    }
}
