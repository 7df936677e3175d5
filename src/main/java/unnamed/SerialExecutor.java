/*
 * Holds a task deque, empty at construction, and the wrapped Executor.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class SerialExecutor implements ExecutorHandle, QueueOwner {

    public ArrayDeque tasks;

    public final Executor executor;

    public SerialExecutor(Executor executor) {
        new HashMap<>();
        this.tasks = new ArrayDeque<>();
        this.executor = executor;
    }

}
