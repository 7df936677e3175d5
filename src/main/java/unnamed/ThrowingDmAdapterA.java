/*
 * ErrorHandler singleton whose accept always throws the exception that ErrorUtils.unsupported
 * builds from its first argument, so it never returns normally.
 */
package unnamed;

public final class ThrowingDmAdapterA implements ErrorHandler {

    public static final ThrowingDmAdapterA INSTANCE = new ThrowingDmAdapterA();

    static {
        // Runs once when the class loads: five nested bind calls on TargetClass wrap
        // ProbeFactory(1) with indices 2 to 5, and the result is registered.
        ReflectUtils.register(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, new ProbeFactory(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw ErrorUtils.unsupported(obj);
    }
}
