/*
 * Interface for lifecycle holders that also expose a SavedStateRegistry.
 */
package unnamed;

public interface SavedStateOwner extends LifecycleHolder {
    SavedStateRegistry getSavedStateRegistry();
}
