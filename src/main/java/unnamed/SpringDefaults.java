/*
 * Holds one shared LambdaHolder around ContentLambdas.DEFAULT, built once at class initialisation.
 */
package unnamed;

public abstract class SpringDefaults {
    public static final LambdaHolder DEFAULT_SPRING;

    static {
        ContentLambdas content = ContentLambdas.DEFAULT;
        DEFAULT_SPRING = new LambdaHolder(-1759434350, content, false);
    }
}
