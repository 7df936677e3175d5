package unnamed;

/**
 * Shared singleton whose onEvent ignores every event.
 */
public final class NoOpCallback extends NoOpDisposable {

  public static final NoOpCallback INSTANCE = new NoOpCallback();

  @Override
  public final void onEvent() {}
}
