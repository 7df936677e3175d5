/*
 * Singleton error handler that rethrows. onError converts its first argument to a Throwable with
 * ErrorUtils.asThrowable, throws it, and ignores the second argument. Loading the class also
 * registers a nested chain of TargetClass bindings with TypeRegistry.
 */
package unnamed;

public final class ThrowOnErrorChain implements BiConsumerLike {
  public static final ThrowOnErrorChain INSTANCE = new ThrowOnErrorChain();

  @Override
  public final void onError(Object queueId, Object chain) {
    throw ErrorUtils.asThrowable(queueId);
  }

  static {
    // The innermost binding wraps ProbeFactory(1). Each enclosing level applies withMode with the
    // next number from 2 to 6, so six bind calls and five withMode calls run before register.
    TypeRegistry.register(
        TypeRegistry.bind(
            TargetClass.class,
            TypeRegistry.withMode(
                TypeRegistry.bind(
                    TargetClass.class,
                    TypeRegistry.withMode(
                        TypeRegistry.bind(
                            TargetClass.class,
                            TypeRegistry.withMode(
                                TypeRegistry.bind(
                                    TargetClass.class,
                                    TypeRegistry.withMode(
                                        TypeRegistry.bind(
                                            TargetClass.class,
                                            TypeRegistry.withMode(
                                                TypeRegistry.bind(
                                                    TargetClass.class,
                                                    new ProbeFactory(1)),
                                                2)),
                                        3)),
                                4)),
                        5)),
                6)));
  }
}
