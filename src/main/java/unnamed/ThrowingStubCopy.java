/*
 * Provides a singleton error handler with the same static setup and handle behaviour as
 * ThrowingStub.
 */
package unnamed;

public final class ThrowingStubCopy implements ErrorHandler {
    public static final ThrowingStubCopy INSTANCE = new ThrowingStubCopy();

    // Evaluated once at class load; the result is discarded.
    static {
        Class<Marker> markerClass = Marker.class;
        ReflectUtils.build(ReflectUtils.annotate(Marker.class, ReflectUtils.tagged(ReflectUtils.annotate(Marker.class, ReflectUtils.tagged(ReflectUtils.annotate(markerClass, new Tag(1)), 2)), 3)));
    }

    @Override
    public final void handle(Object cause, Object e) {
        // Throws the result of TextJoinKt.failure(cause); the second argument, e, is ignored.
        throw TextJoinKt.failure(cause);
    }
}
