/*
 * Callback contract that receives a FloatProp key together with an untyped value.
 */
package unnamed;

public interface ActionHandler {
    void handle(FloatProp key, Object value);
}
