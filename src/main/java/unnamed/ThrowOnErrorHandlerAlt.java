/*
 * Singleton whose onError throws ErrorUtils.asThrowable of its first argument and ignores the
 * second. Loading the class registers ProbeFactory(1) bound to TargetClass inside mode 2.
 */
package unnamed;

public final class ThrowOnErrorHandlerAlt implements BiConsumerLike {
  public static final ThrowOnErrorHandlerAlt INSTANCE = new ThrowOnErrorHandlerAlt();

  @Override
  public final void onError(Object value, Object error) {
    throw ErrorUtils.asThrowable(value);
  }

  static {
    TypeRegistry.register(
        TypeRegistry.bind(
            TargetClass.class,
            TypeRegistry.withMode(
                TypeRegistry.bind(TargetClass.class, new ProbeFactory(1)), 2)));
  }
}
