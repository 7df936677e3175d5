/*
 * Singleton ErrorHandler: handle ignores the exception argument and throws what
 * TextJoinKt.createException builds from current. Loading the class once runs applyHook on
 * hookClass and hookMethod calls over TargetClass, nested two levels deep.
 */
package unnamed;

public final class ReflectionGuardA implements ErrorHandler {
    public static final ReflectionGuardA instance = new ReflectionGuardA();

    static {
        Class<TargetClass> innerType = TargetClass.class;
        Class<TargetClass> middleType = TargetClass.class;
        ReflectUtils.applyHook(ReflectUtils.hookClass(TargetClass.class,
                ReflectUtils.hookMethod(ReflectUtils.hookClass(middleType,
                        ReflectUtils.hookMethod(ReflectUtils.hookClass(innerType, new TypeArgument(1)), 2)), 3)));
    }

    @Override
    public final void handle(Object current, Object exception) {
       throw TextJoinKt.createException(current);
    }
}
