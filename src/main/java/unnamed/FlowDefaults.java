package unnamed;

public abstract class FlowDefaults {

    public static final int defaultConcurrency;

    static {
        // defaultConcurrency is read from a system property when the class loads.
        defaultConcurrency = (int) SystemProps.getLong("kotlinx.coroutines.flow.defaultConcurrency", 16L, 1L, 2147483647L);
    }
}
