/*
 * Contract to report readiness, scale a float and transform a value; cancellable and interactive
 * both default to true.
 */
package unnamed;

public interface Transform {

    boolean isReady();

    default boolean isCancellable() { return true; }

    default boolean isInteractive() { return true; }

    Object transform(LeftValue value, PageFetcher fn, Continuation continuation);

    float scale(float x0);
}
