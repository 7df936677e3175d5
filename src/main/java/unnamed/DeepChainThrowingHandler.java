/*
 * ErrorHandler singleton whose handle throws the throwable that TextJoinKt.toThrowable builds from
 * the method argument, so it never returns normally; the args parameter is ignored.
 */
package unnamed;

public final class DeepChainThrowingHandler implements ErrorHandler {
    public static final DeepChainThrowingHandler INSTANCE = new DeepChainThrowingHandler();

    static {
        Class<TargetClass> first = TargetClass.class;
        Class<TargetClass> second = TargetClass.class;
        Class<TargetClass> third = TargetClass.class;
        Class<TargetClass> fourth = TargetClass.class;
        Class<TargetClass> fifth = TargetClass.class;
        Class<TargetClass> sixth = TargetClass.class;
        // Runs once at class initialization: a ProbeFactory(1) is wrapped by ReflectUtils.forClass
        // on TargetClass seven times, with nest levels 2 through 7 between the wraps, and the
        // outermost result is passed to ReflectUtils.register.
        ReflectUtils.register(ReflectUtils.forClass(TargetClass.class,
                ReflectUtils.nest(ReflectUtils.forClass(sixth,
                ReflectUtils.nest(ReflectUtils.forClass(fifth,
                ReflectUtils.nest(ReflectUtils.forClass(fourth,
                ReflectUtils.nest(ReflectUtils.forClass(third,
                ReflectUtils.nest(ReflectUtils.forClass(second,
                ReflectUtils.nest(ReflectUtils.forClass(first,
                        new ProbeFactory(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void handle(Object method, Object args) {
        throw TextJoinKt.toThrowable(method);
    }
}
