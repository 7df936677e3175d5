/*
 * Forwards each item event it receives to its mutable callback field.
 */
package unnamed;

public final class EventModifierNode extends ModifierNode implements ItemEventListener {
    public Callback callback;

    @Override
    public final void onEvent(Container myEvent) {
        this.callback.invoke(myEvent);
    }
}
