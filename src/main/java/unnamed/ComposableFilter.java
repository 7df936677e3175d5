/*
 * Contract for a filter that evaluates data and tests callbacks; combine treats
 * ModifierCompanion.INSTANCE as a partner that changes nothing.
 */
package unnamed;

public interface ComposableFilter {
    Object evaluate(PageFetcher f, Object data);

    default ComposableFilter combine(ComposableFilter other) {
        return other == ModifierCompanion.INSTANCE ? this : new CombinedFilter(this, other);
    }

    boolean accepts(Callback cb);
}
