package unnamed;

/**
 * transformWith takes a u70 alongside the value; transform takes the value alone.
 */
public interface ValueTransformer {
    Object transformWith(u70 completion, Object value);
    Object transform(Object value);
}
