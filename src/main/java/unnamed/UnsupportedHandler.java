/*
 * Error handler whose only operation always throws the exception built by yo0.i from its first
 * argument.
 */
package unnamed;

public final class UnsupportedHandler implements ErrorHandler {
    public static final UnsupportedHandler INSTANCE = new UnsupportedHandler();

    static {
        Class<ym3> first = ym3.class;
        Class<ym3> second = ym3.class;
        Class<ym3> third = ym3.class;
        fm3.g(fm3.c(ym3.class, fm3.f(fm3.c(third, fm3.f(fm3.c(second, fm3.f(fm3.c(first, new qm3(1)), 2)), 3)), 4)));
    }

    @Override
    public final void a(Object value, Object other) {
        // The second argument is ignored, and the method never returns normally.
        throw yo0.i(value);
    }
}
