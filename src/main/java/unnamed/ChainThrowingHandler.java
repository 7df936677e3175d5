/*
 * ErrorHandler singleton whose handle throws whatever TextJoinKt.toThrowable builds from the
 * method argument and ignores args. On class initialization it registers, once, a ProbeFactory(1)
 * wrapped four times by ReflectUtils.forClass on TargetClass, with nest levels 2, 3 and 4 between
 * the wraps.
 */
package unnamed;

public final class ChainThrowingHandler implements ErrorHandler {
    public static final ChainThrowingHandler INSTANCE = new ChainThrowingHandler();

    static {
        Class<TargetClass> first = TargetClass.class;
        Class<TargetClass> second = TargetClass.class;
        Class<TargetClass> third = TargetClass.class;
        ReflectUtils.register(ReflectUtils.forClass(TargetClass.class, ReflectUtils.nest(ReflectUtils.forClass(third,
                ReflectUtils.nest(ReflectUtils.forClass(second, ReflectUtils.nest(ReflectUtils.forClass(first,
                        new ProbeFactory(1)), 2)), 3)), 4)));
    }

    @Override
    public final void handle(Object method, Object args) {
        throw TextJoinKt.toThrowable(method);
    }
}
