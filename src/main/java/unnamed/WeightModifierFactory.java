/*
 * Appends a RowWeightModifier to a modifier after checking the weight. A value not above zero,
 * including NaN, goes to Preconditions2.checkArgument, and values above Float.MAX_VALUE are
 * clamped, so infinity becomes 3.4028235E38.
 */
package unnamed;

public final class WeightModifierFactory implements WeightScope, WeightMarker {
    public static final WeightModifierFactory instance = new WeightModifierFactory();

    @Override
    public final ComposableFilter weight(final ComposableFilter weight, float weightValue, boolean fill) {
        if (!(weightValue > 0.0)) {
            Preconditions2.checkArgument("invalid weight; must be greater than zero");
        }
        float value = weightValue > 3.4028235E38f ? 3.4028235E38f : weightValue;
        return weight.combine(new RowWeightModifier(value, fill));
    }
}
