/*
 * Modifier node that adds itself to its event source's listeners on attach and removes itself on
 * detach. It does so only when the source is a MutableEventSource; autoInvalidates reports false.
 */
package unnamed;

public final class ObserverNode extends ModifierNode {
    public EventSource source;

    @Override
    public final void attachNode() {
        EventSource current = source;
        // Any earlier registration of this node is removed before it is registered again.
        if (current instanceof MutableEventSource) {
            MutableEventSource recomposition2 = (MutableEventSource) current;
            recomposition2.listeners.unregister(this);
        }
        if (current instanceof MutableEventSource) {
            MutableEventSource recomposition2 = (MutableEventSource) current;
            recomposition2.listeners.register(this);
        }
        source = current;
    }

    @Override
    public final void detachNode() {
        EventSource current = source;
        if (current instanceof MutableEventSource) {
            ((MutableEventSource) current).listeners.unregister(this);
        }
    }

    @Override
    public final boolean autoInvalidates() {
        return false;
    }
}
