/*
 * Provides a singleton error handler whose handle method never returns normally.
 */
package unnamed;

public final class ThrowingStub implements ErrorHandler {
    public static final ThrowingStub INSTANCE = new ThrowingStub();

    // Evaluated once at class load; the result is discarded.
    static {
        Class<Marker> markerClass = Marker.class;
        ReflectUtils.build(ReflectUtils.annotate(Marker.class, ReflectUtils.tagged(ReflectUtils.annotate(Marker.class, ReflectUtils.tagged(ReflectUtils.annotate(markerClass, new Tag(1)), 2)), 3)));
    }

    @Override
    public final void handle(Object cause, Object bypassDiagnostics) {
        // The value built by TextJoinKt.failure from cause is thrown; bypassDiagnostics is never
        // read.
        throw TextJoinKt.failure(cause);
    }
}
