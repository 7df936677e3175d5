/*
 * Acts as an ErrorHandler that always throws what ExceptionUtils.toException builds from the
 * caught value, ignoring onResume. Class initialization registers three ModuleClass links nested
 * at levels 2 and 3 around an IntHolder of 1.
 */
package unnamed;

public final class Ym3ModuleInitAlt implements ErrorHandler {
    public static final Ym3ModuleInitAlt INSTANCE = new Ym3ModuleInitAlt();

    static {
        Class<ModuleClass> type1 = ModuleClass.class;
        Class<ModuleClass> type2 = ModuleClass.class;
        ReflectUtils.register(ReflectUtils.link(ModuleClass.class, ReflectUtils.nest(ReflectUtils.link(type2, ReflectUtils.nest(ReflectUtils.link(type1, new IntHolder(1)), 2)), 3)));
    }

    @Override
    public void handle(Object caught, Object onResume) {
        throw ExceptionUtils.toException(caught);
    }
}
