/*
 * Value type for a font weight from 1 to 1000, with named constants for 300 through 900 in steps
 * of 100. Equality, hashing and ordering all use only the int weight, so two instances with the
 * same weight are interchangeable; for example, new FontWeight(700) equals Bold and has hash code
 * 700.
 */
package unnamed;

/**
 * The thickness of the glyphs used to render the text. Valid weights are in
 * the range [1, 1000].
 */
public final class FontWeight implements Comparable {
    public final int weight;
    public static final FontWeight Black;
    public static final FontWeight Bold;
    public static final FontWeight ExtraBold;
    public static final FontWeight Light;
    public static final FontWeight Medium;
    public static final FontWeight Normal;
    public static final FontWeight SemiBold;
    /**
     * Holds the 600 instance that SemiBold also refers to, so both fields name the same object.
     */
    public static final FontWeight SemiBoldCopy;

    static {
        FontWeight[] values = new FontWeight[9];
        values[0] = new FontWeight(100);
        values[1] = new FontWeight(200);
        FontWeight weight300 = new FontWeight(300);
        FontWeight weight400 = new FontWeight(400);
        FontWeight weight500 = new FontWeight(500);
        SemiBoldCopy = new FontWeight(600);
        FontWeight weight700 = new FontWeight(700);
        FontWeight weight800 = new FontWeight(800);
        FontWeight weight900 = new FontWeight(900);
        Light = weight300;
        Normal = weight400;
        Medium = weight500;
        SemiBold = SemiBoldCopy;
        Bold = weight700;
        ExtraBold = weight800;
        Black = weight900;
        values[2] = Light;
        values[3] = Normal;
        values[4] = Medium;
        values[5] = SemiBold;
        values[6] = Bold;
        values[7] = ExtraBold;
        values[8] = Black;
        CollectionHelpers.toList(values);
    }

    public FontWeight(int weight) {
        this.weight = weight;
        // Accepts 1 through 1000 inclusive, since 1001 is the exclusive upper bound; the field is
        // set before the check, and an out-of-range value is passed to Checks.illegalArgument with
        // the value in the message.
        if (!(1 <= weight && weight < 1001)) {
            Checks.illegalArgument("Font weight can be in range [1, 1000]. Current value: " + weight);
        }
    }

    @Override
    public final int compareTo(Object obj) {
        FontWeight other = (FontWeight) obj;
        return Equality.compare(this.weight, other.weight);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FontWeight)) {
            return false;
        }
        int w = ((FontWeight) other).weight;
        return this.weight == w;
    }

    @Override
    public final int hashCode() {
        // Returns the weight itself, which agrees with equals because equal instances always share
        // one weight.
        return this.weight;
    }

    @Override
    public final String toString() {
        return ConcatKt.appendAndClose(new StringBuilder("FontWeight(weight="), this.weight, ')');
    }
}
