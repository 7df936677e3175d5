package unnamed;

/**
 * Constants: a default inset built from 12 and 0 values, and a default padding.
 */
public abstract class Dimens {
    public static final Insets DEFAULT_INSET = new Insets(12.0f, 0.0f, 12.0f, 0.0f);
    public static final float DEFAULT_PADDING = Preconditions.DEFAULT_VALUE;
}
