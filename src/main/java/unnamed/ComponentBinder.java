/*
 * Declares fluent registration of an error handler for a class, returning the binder for chaining.
 */
package unnamed;

public interface ComponentBinder {
    ComponentBinder handler(Class cls, ErrorHandler errorHandler);
}
