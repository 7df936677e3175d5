/*
 * ErrorHandler singleton whose accept always throws the exception that ErrorUtils.unsupported
 * builds from its first argument, so it never completes normally.
 */
package unnamed;

public final class ThrowingDmAdapterD implements ErrorHandler {

    public static final ThrowingDmAdapterD INSTANCE = new ThrowingDmAdapterD();

    static {
        // Runs once when the class loads: four nested bind calls wrap ProbeFactory(1) with indices
        // 2 to 4, then register the result.
        ReflectUtils.register(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, new ProbeFactory(1)), 2)), 3)), 4)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw ErrorUtils.unsupported(obj);
    }
}
