/*
 * Acts as an ErrorHandler whose handle always throws the exception that ExceptionUtils.toException
 * builds from the caught value, ignoring onResume. When the class is initialized, its static block
 * runs once and registers a chain built through ReflectUtils. That chain starts from an IntHolder
 * of 1 and wraps it in eight link calls on ModuleClass, with nest levels 2 through 8 between them.
 */
package unnamed;

public final class Ym3ModuleInit implements ErrorHandler {
    public static final Ym3ModuleInit INSTANCE = new Ym3ModuleInit();

    static {
        Class<ModuleClass> type1 = ModuleClass.class;
        Class<ModuleClass> type2 = ModuleClass.class;
        Class<ModuleClass> type3 = ModuleClass.class;
        Class<ModuleClass> type4 = ModuleClass.class;
        Class<ModuleClass> type5 = ModuleClass.class;
        Class<ModuleClass> type6 = ModuleClass.class;
        Class<ModuleClass> type7 = ModuleClass.class;
        ReflectUtils.register(ReflectUtils.link(ModuleClass.class,
                ReflectUtils.nest(ReflectUtils.link(type7,
                ReflectUtils.nest(ReflectUtils.link(type6,
                ReflectUtils.nest(ReflectUtils.link(type5,
                ReflectUtils.nest(ReflectUtils.link(type4, ReflectUtils.nest(ReflectUtils.link(type3, ReflectUtils.nest(ReflectUtils.link(type2, ReflectUtils.nest(ReflectUtils.link(type1, new IntHolder(1)), 2)), 3)), 4)), 5)), 6)), 7)),
                8)));
    }

    @Override
    public void handle(Object caught, Object onResume) {
        throw ExceptionUtils.toException(caught);
    }
}
