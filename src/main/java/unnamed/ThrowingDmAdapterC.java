/*
 * ErrorHandler singleton whose accept always throws the exception that ErrorUtils.unsupported
 * builds from its first argument.
 */
package unnamed;

public final class ThrowingDmAdapterC implements ErrorHandler {

    public static final ThrowingDmAdapterC INSTANCE = new ThrowingDmAdapterC();

    static {
        // Runs once when the class loads: three nested bind calls wrap ProbeFactory(1) with
        // indices 2 and 3, then register the result.
        ReflectUtils.register(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, ReflectUtils.withIndex(ReflectUtils.bind(TargetClass.class, new ProbeFactory(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw ErrorUtils.unsupported(obj);
    }
}
