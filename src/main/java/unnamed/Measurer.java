/*
 * One-method contract: measure within a MeasureScope, continuing through a Continuation.
 */
package unnamed;

public interface Measurer {
    Object measure(MeasureScope measureScope, Continuation continuation);
}
