/*
 * Wraps a Measurer in a WrapperScheduler unless it already is a SafeScheduler or WrapperScheduler,
 * so wrappers never nest; subclasses supply a Dispatcher.
 */
package unnamed;

public abstract class Wrapper {
    public static final Measurer ensureSafe(Measurer measurer) {
        if (measurer instanceof SafeScheduler) {
            return measurer;
        }

        if (measurer instanceof WrapperScheduler) {
            return measurer;
        }

        return new WrapperScheduler(measurer);
    }

    public abstract Dispatcher getDispatcher();
}
