/*
 * Interface whose static helper sends a completion to the Main dispatcher; the continuation must
 * also be a DispatchingScope, or the cast throws ClassCastException.
 */
package unnamed;

public interface MainContinuation extends Density2 {
    static Object runOnMain(MainContinuation continuation, Completion completion) {
        DispatcherType target = DispatcherType.Main;
        return ((DispatchingScope) continuation).dispatch(target, completion);
    }
}
