/*
 * Exposes the shared DefaultTriFunction instance, which is registered with ComposerRegistry under
 * 3 when the class is first loaded.
 */
package unnamed;

public abstract class DefaultHolder {
    public static final TriFunction defaultValue;

    static {
        DefaultTriFunction instance = DefaultTriFunction.INSTANCE;
        ComposerRegistry.register(3, instance);
        defaultValue = instance;
    }
}
