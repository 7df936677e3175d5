/*
 * HolderMarker implementation that only keeps a reference to a HeldValue delegate.
 */
package unnamed;

public final class DelegatingHolder implements HolderMarker {

    public final HeldValue delegate;

    public DelegatingHolder(HeldValue delegate) {
        this.delegate = delegate;
    }
}
