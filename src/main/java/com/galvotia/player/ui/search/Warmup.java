/*
 * Provides one lazily created coroutine dispatcher backed by a single-thread executor for
 * background warmup work. The first `getDispatcher` call builds the executor; later calls return
 * the same dispatcher. The executor's thread comes from `newWarmupThread`, and that thread wraps
 * each block so it lowers its priority before running.
 */
package com.galvotia.player.ui.search;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class Warmup {
    public static final Warmup INSTANCE = new Warmup();
    /**
     * `LazyKt.lazy` with no mode is synchronized, so concurrent first calls still create only one
     * executor.
     */
    private static final Lazy dispatcher$delegate = LazyKt.lazy(Warmup::dispatcher_delegate$lambda$0);
    public static final int $stable = 8;

    private Warmup() {
    }

    public static ExecutorCoroutineDispatcher dispatcher_delegate$lambda$0() {
        return dispatcher_delegate$lambda$3();
    }

    public static void runWarmup$lambda$0(Runnable block) {
        dispatcher_delegate$lambda$3$lambda$2$lambda$0(block);
    }

    public static Thread newWarmupThread(Runnable block) {
        return dispatcher_delegate$lambda$3$lambda$2(block);
    }

    private static final ExecutorCoroutineDispatcher dispatcher_delegate$lambda$3() {
        // A single thread means warmup blocks run one at a time, in submission order.
        ExecutorService executorServiceNewSingleThreadExecutor = Executors.newSingleThreadExecutor(Warmup::newWarmupThread);
        executorServiceNewSingleThreadExecutor.getClass();
        return ExecutorsKt.from(executorServiceNewSingleThreadExecutor);
    }

    private static final Thread dispatcher_delegate$lambda$3$lambda$2(Runnable block) {
        // Each thread is named galvotia-warmup. Being a daemon, it does not keep the process
        // alive.
        Thread thread = new Thread(() -> runWarmup$lambda$0(block), "galvotia-warmup");
        thread.setDaemon(true);
        return thread;
    }

    // Runs warmup work at background priority.
    private static final void dispatcher_delegate$lambda$3$lambda$2$lambda$0(Runnable block) {
        // This applies to the calling thread, which is the executor's own thread, so the lowered
        // priority stays for every later block that thread runs.
        android.os.Process.setThreadPriority(10);
        block.run();
    }

    public final CoroutineDispatcher getDispatcher() {
        return (CoroutineDispatcher) dispatcher$delegate.getValue();
    }
}
