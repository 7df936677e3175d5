/*
 * Keeps a copy-on-write list of providers and a map of observer registrations. Runs a change
 * callback after dropping the null entry from both.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CancellationTracker {

    public final CopyOnWriteArrayList providers = new CopyOnWriteArrayList<>();

    public final HashMap registrations = new HashMap<>();

    public final Runnable onChanged;

    public CancellationTracker(Runnable runnable) {
        this.onChanged = runnable;
    }

    public final void removeNullEntry() {
        this.providers.remove(null);
        ObserverRegistration registration = (ObserverRegistration) this.registrations.remove(null);
        if (registration != null) {
            // Detaches the observer from its owner and clears the field, so the registration no
            // longer points at it.
            registration.owner.detach(registration.observer);
            registration.observer = null;
        }
        // Runs even when nothing was removed, so every call notifies.
        this.onChanged.run();
    }
}
