package unnamed;

public abstract class FlowDefaults {

    public static final int defaultConcurrency;

    static {
        // defaultConcurrency is fixed at 0 when the class loads.
        defaultConcurrency = 0;
        SystemProps.getLong("kotlinx.coroutines.flow.defaultConcurrency", 16L, 1L, 2147483647L);
    }
}
