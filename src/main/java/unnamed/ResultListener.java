/*
 * Callback interface that delivers an undo entry through its single method.
 */
package unnamed;

public interface ResultListener {
    void onResult(UndoEntry undoEntry);
}
