package com.galvotia.player.ui.search;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ExecutorDispatcher;
import unnamed.ExecutorDispatcherImpl;
import unnamed.IndexedRunnable;
import unnamed.IndexedSupplier;
import unnamed.LazyRef;
import unnamed.LazyValue;
import unnamed.NamedThreadFactory;
import unnamed.TaskDispatcher;

/**
 * Supplies one lazily built dispatcher for warmup tasks.
 */
public final class Warmup {
    public static final Warmup INSTANCE = new Warmup();
    /**
     * The dispatcher is built on the first getDispatcher call and reused after that.
     */
    private static final LazyRef dispatcher$delegate = new LazyValue(new IndexedSupplier(7));
    public static final int $stable = 8;

    private Warmup() {
    }

    public static ExecutorDispatcher dispatcher_delegate$lambda$0() {
        return dispatcher_delegate$lambda$3();
    }

    public static void runWarmup$lambda$0(Runnable block) {
        dispatcher_delegate$lambda$3$lambda$2$lambda$0(block);
    }

    public static Thread newWarmupThread(Runnable block) {
        return dispatcher_delegate$lambda$3$lambda$2(block);
    }

    private static final ExecutorDispatcher dispatcher_delegate$lambda$3() {
        // A single thread runs warmup tasks one at a time, in the order they were submitted.
        ExecutorService executorServiceNewSingleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
        executorServiceNewSingleThreadExecutor.getClass();
        return new ExecutorDispatcherImpl(executorServiceNewSingleThreadExecutor);
    }

    private static final Thread dispatcher_delegate$lambda$3$lambda$2(Runnable block) {
        // Each thread is named galvotia-warmup. Being a daemon, it does not keep the process
        // alive.
        Thread thread = new Thread(new IndexedRunnable(8, block), "galvotia-warmup");
        thread.setDaemon(true);
        return thread;
    }

    // Runs warmup work at background priority.
    private static final void dispatcher_delegate$lambda$3$lambda$2$lambda$0(Runnable block) {
        // 10 is Android's background thread priority.
        android.os.Process.setThreadPriority(10);
        block.run();
    }

    public final TaskDispatcher getDispatcher() {
        return (TaskDispatcher) dispatcher$delegate.getValue();
    }
}
