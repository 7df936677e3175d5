/*
 * Node contract with a single callback that takes a Container event.
 */
package unnamed;

public interface ItemEventListener extends NodeContract {
    void onEvent(Container event);
}
