package unnamed;

public final class ChainedTypeChecker implements ErrorHandler {
    public static final ChainedTypeChecker INSTANCE = new ChainedTypeChecker();
    @Override public final void fail(Object error, Object extra) {
        throw TextJoinKt.i(error);
    }
    static {
        Class<TargetClass> kc = TargetClass.class;
        Class<TargetClass> a2 = TargetClass.class;
        Class<TargetClass> a3 = TargetClass.class;
        // The innermost call wraps a new ProbeFactory(1), and each outer level applies e with 2,
        // then 3, before b.
        ReflectUtils.g(ReflectUtils.b(a3, ReflectUtils.e(ReflectUtils.b(a2, ReflectUtils.e(ReflectUtils.b(kc, new ProbeFactory(1)), 2)), 3)));
    }
}
