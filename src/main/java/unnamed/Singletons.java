/*
 * Holds one SpinnerState, created when the class is initialized and shared by everyone who reads
 * this field.
 */
package unnamed;

public abstract class Singletons {
    public static final SpinnerState instance = new SpinnerState();
}
