/*
 * Connects a view model's saved-state controller to a registry and lifecycle at most once.
 * Afterwards it either requests recreation at once, when the lifecycle is INITIALIZED or at least
 * STARTED, or leaves that to an observer.
 */
package unnamed;

public abstract class SavedStateHandleAttacher {
    public static final void attachSavedStateHandle(ViewModelBase viewModel, SavedStateStore registry, LifecycleHandle lifecycle) {
        CloseableStore store = viewModel.closeables;
        AutoCloseable closeable;
        synchronized (store.lock) {
            // The lookup runs under the store's lock; the controller is used only after the lock
            // is released.
            closeable = (AutoCloseable) store.keyedCloseables.get("androidx.lifecycle.savedstate.vm.tag");
        }
        SavedStateController controller = (SavedStateController) closeable;
        if (controller == null || controller.isAttached) {
            return;
        }
        controller.attachTo(registry, lifecycle);
        LifecycleState state = ((TrackedLifecycle) lifecycle).state;
        if (state == LifecycleState.INITIALIZED || state.compareTo(LifecycleState.STARTED) >= 0) {
            registry.requestRecreation();
        } else {
            // Not started yet: hand the work to an observer on the lifecycle.
            lifecycle.addObserver(new LifecycleCallback(lifecycle, 1, registry));
        }
    }
}
