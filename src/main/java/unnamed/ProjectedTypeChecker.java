package unnamed;

public final class ProjectedTypeChecker implements ErrorHandler {
    public static final ProjectedTypeChecker INSTANCE = new ProjectedTypeChecker();
    @Override public final void fail(Object error, Object extra) {
        throw TextJoinKt.i(error);
    }
    static {
        Class<GenericTarget> kc = GenericTarget.class;
        Class<GenericTarget> a2 = GenericTarget.class;
        Class<GenericTarget> a3 = GenericTarget.class;
        Class<GenericTarget> a4 = GenericTarget.class;
        // The innermost call wraps a new GenericProbeFactory(1), and each outer level applies f
        // with 2, 3, then 4, before c.
        ReflectUtils.g(ReflectUtils.c(a4, ReflectUtils.f(ReflectUtils.c(a3, ReflectUtils.f(ReflectUtils.c(a2, ReflectUtils.f(ReflectUtils.c(kc, new GenericProbeFactory(1)), 2)), 3)), 4)));
    }
}
