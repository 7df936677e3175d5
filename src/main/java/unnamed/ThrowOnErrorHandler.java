/*
 * Singleton whose onError throws ErrorUtils.asThrowable of its first argument and ignores the
 * second. Loading the class registers a two-level TargetClass binding: ProbeFactory(1) inside mode
 * 2.
 */
package unnamed;

public final class ThrowOnErrorHandler implements BiConsumerLike {
  public static final ThrowOnErrorHandler INSTANCE = new ThrowOnErrorHandler();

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
