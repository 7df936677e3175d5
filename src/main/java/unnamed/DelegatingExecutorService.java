/*
 * Wraps another ExecutorService so that execute and the lifecycle calls go straight to the
 * delegate. submit goes through AbstractExecutorService, which builds each task with newTaskFor
 * and then hands it to execute. Because newTaskFor here creates a DelegateFutureTask, the submit
 * overrides narrow the result to ListenableTask. close shuts the delegate down and waits for it,
 * except when the delegate is the common ForkJoinPool.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

/**
 * An {@link ExecutorService} that forwards to a delegate {@link ExecutorService},
 * returning {@link ListenableTask} instances for submitted tasks.
 */
public class DelegatingExecutorService extends AbstractExecutorService implements ListeningService, AutoCloseable {
    public final ExecutorService delegate;

    /**
     * @param delegate The delegate {@link ExecutorService}.
     */
    public DelegatingExecutorService( ExecutorService delegate ) {
        // A null delegate is rejected up front so that every forwarding method can call it without
        // checks.
        if ( delegate == null ) {
            throw new NullPointerException();
        }
        this.delegate = delegate;
    }

    @Override
    public final void execute( Runnable command ) {
        delegate.execute( command );
    }

    @Override
    public final void shutdown() {
        delegate.shutdown();
    }

    @Override
    public final List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public final boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public final boolean awaitTermination( long timeout, TimeUnit unit ) throws InterruptedException {
        return delegate.awaitTermination( timeout, unit );
    }

    /**
     * Runnables are adapted to a Callable that returns the given value, so both newTaskFor paths
     * create the same task type.
     */
    @Override
    public final <T> RunnableFuture<T> newTaskFor( Runnable runnable, T value ) {
        return new DelegateFutureTask<T>( Executors.<T>callable( runnable, value ) );
    }

    @Override
    public final <T> RunnableFuture<T> newTaskFor( Callable<T> callable ) {
        return new DelegateFutureTask<T>( callable );
    }

    @Override
    public final Future<Void> submit( Runnable runnable ) {
        return (ListenableTask<Void>) super.submit( runnable );
    }

    @Override
    public final <T> Future<T> submit( Runnable task, T result ) {
        return (ListenableTask<T>) super.submit( task, result );
    }

    /**
     * Routes through submitCallable so that callers holding this class can get the ListenableTask
     * type directly.
     */
    @Override
    public final <T> Future<T> submit( Callable<T> task ) {
        return submitCallable( task );
    }

    public final <T> ListenableTask<T> submitCallable( Callable<T> task ) {
        return (ListenableTask<T>) super.submit( task );
    }

    @Override
    public final String toString() {
        return super.toString() + "[" + delegate + "]";
    }

    @Override
    public final void close() {
        // The common pool is never shut down.
        if ( delegate == ForkJoinPool.commonPool() ) {
            return;
        }
        // An already terminated delegate needs nothing. Otherwise shutdown stops new tasks, and
        // the loop waits one day at a time until termination.
        boolean terminated = isTerminated();
        if ( !terminated ) {
            shutdown();
            boolean interrupted = false;
            while ( !terminated ) {
                try {
                    terminated = awaitTermination( 1L, TimeUnit.DAYS );
                } catch ( InterruptedException e ) {
                    if ( !interrupted ) {
                        shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if ( interrupted ) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
