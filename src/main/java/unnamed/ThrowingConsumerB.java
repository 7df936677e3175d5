/*
 * Shared BiConsumerLike whose accept never returns normally: it throws whatever
 * ErrorUtils.asThrowable makes of value and ignores context. Loading the class also runs a
 * ReflectUtils build over TargetClass.
 */
package unnamed;

public final class ThrowingConsumerB implements BiConsumerLike {
    public static final ThrowingConsumerB INSTANCE = new ThrowingConsumerB();

    static {
        Class<TargetClass> target = TargetClass.class;
        Class<TargetClass> target2 = TargetClass.class;
        ReflectUtils.build(ReflectUtils.field(TargetClass.class, ReflectUtils.tagged(ReflectUtils.field(target2, ReflectUtils.tagged(ReflectUtils.field(target, new ProbeFactory(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object value, Object context) {
        throw ErrorUtils.asThrowable(value);
    }
}
