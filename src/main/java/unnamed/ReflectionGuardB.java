/*
 * Same shape as ReflectionGuardA with one more nesting level: the static block wraps hookClass and
 * hookMethod calls over TargetClass three levels deep, with method arguments 2, 3 and 4, before
 * applyHook. handle ignores the exception argument and throws TextJoinKt.createException(current).
 */
package unnamed;

public final class ReflectionGuardB implements ErrorHandler {
    public static final ReflectionGuardB instance = new ReflectionGuardB();

    static {
        Class<TargetClass> innerType = TargetClass.class;
        Class<TargetClass> middleType = TargetClass.class;
        Class<TargetClass> outerType = TargetClass.class;
        ReflectUtils.applyHook(ReflectUtils.hookClass(TargetClass.class,
                ReflectUtils.hookMethod(ReflectUtils.hookClass(outerType,
                        ReflectUtils.hookMethod(ReflectUtils.hookClass(middleType,
                                ReflectUtils.hookMethod(ReflectUtils.hookClass(innerType, new TypeArgument(1)), 2)), 3)), 4)));
    }

    @Override
    public final void handle(final Object current, final Object exception) {
        throw TextJoinKt.createException(current);
    }

}
