/*
 * Immutable wrapper that carries one BackupState reference, set once at construction.
 */
package unnamed;

public final class StateHolder {

    public final BackupState state;

    public StateHolder(BackupState state) {
        this.state = state;
    }
}
