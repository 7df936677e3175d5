package unnamed;

public final class TypeTokenChecker implements ErrorHandler {
    public static final TypeTokenChecker INSTANCE = new TypeTokenChecker();
    @Override public final void fail(Object error, Object extra) {
        throw TextJoinKt.i(error);
    }
    static {
        Class<TargetClass> kc = TargetClass.class;
        Class<TargetClass> a2 = TargetClass.class;
        Class<TargetClass> a3 = TargetClass.class;
        Class<TargetClass> a4 = TargetClass.class;
        // The innermost call wraps a new ProbeFactory(1), and each outer level applies e with 2,
        // 3, then 4, before b.
        ReflectUtils.g(ReflectUtils.b(a4, ReflectUtils.e(ReflectUtils.b(a3, ReflectUtils.e(ReflectUtils.b(a2, ReflectUtils.e(ReflectUtils.b(kc, new ProbeFactory(1)), 2)), 3)), 4)));
    }
}
