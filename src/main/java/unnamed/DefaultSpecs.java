/*
 * Shared TextWeight constants mapping high, medium and low priority to Bold, Medium and Normal.
 */
package unnamed;

public abstract class DefaultSpecs {
    public static final TextWeight highPriority = TextWeight.Bold;
    public static final TextWeight lowPriority = TextWeight.Normal;
    public static final TextWeight mediumPriority = TextWeight.Medium;
}
