/*
 * Stateless singleton effect whose accept always throws the exception built by
 * TextJoinKt.unsupported from its first argument. The static block registers a reflective binding
 * when the class loads.
 */
package unnamed;

public final class UnsupportedSink implements Effect {

    public static final UnsupportedSink INSTANCE = new UnsupportedSink();

    static {
        ReflectUtils.register(ReflectUtils.bind(TargetClass.class,
                ReflectUtils.index(ReflectUtils.bind(TargetClass.class,
                        ReflectUtils.index(ReflectUtils.bind(TargetClass.class, new BindingRoot(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw TextJoinKt.unsupported(obj);
    }
}
