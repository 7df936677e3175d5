/*
 * Holds two shared singletons, each constructed with the argument 11.
 */
package unnamed;

public final class CoroutineDispatchers {
    public static final KeyedLambda keyedLambda = new KeyedLambda(11);
    public static final KeyedProvider keyedProvider = new KeyedProvider(11);
}
