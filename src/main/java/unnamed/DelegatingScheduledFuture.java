/*
 * Couples two futures behind one ScheduledFuture: the result, completion state, listeners and
 * cancellation come from the BaseFuture, while delay and ordering come from the ScheduledFuture
 * that drives it. Cancelling goes to the BaseFuture first and reaches the schedule only when that
 * step succeeds.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Forwards result and cancellation to a future and delay queries to the
 * scheduled future that triggers it.
 */
public final class DelegatingScheduledFuture extends ForwardingBase
    implements ScheduledFuture, ListenableTask, Future {
  public final BaseFuture future;
  public final ScheduledFuture scheduledFuture;

  public DelegatingScheduledFuture(BaseFuture future, ScheduledFuture scheduledFuture) {
    this.future = future;
    this.scheduledFuture = scheduledFuture;
  }

  @Override
  public final Object delegate() {
    return this.future;
  }

  @Override
  public final void addListener(Executor executor, Runnable runnable) {
    this.future.addListener(executor, runnable);
  }

  public final boolean cancelFuture(boolean mayInterrupt) {
    return this.future.cancel(mayInterrupt);
  }

  @Override
  public final boolean cancel(boolean mayInterrupt) {
    boolean cancelFuture = cancelFuture(mayInterrupt);
    // If cancelling the BaseFuture returns false, the schedule is left as it is and false goes
    // back to the caller.
    if (cancelFuture) {
      this.scheduledFuture.cancel(mayInterrupt);
    }
    return cancelFuture;
  }

  @Override
  public final int compareTo(Object obj) {
    // Orders by the schedule through its own compareTo; an argument that is not Delayed throws
    // ClassCastException.
    return this.scheduledFuture.compareTo((Delayed) obj);
  }

  @Override
  public final Object get()
      throws InterruptedException, ExecutionException {
    return this.future.get();
  }

  @Override
  public final long getDelay(TimeUnit timeUnit) {
    return this.scheduledFuture.getDelay(timeUnit);
  }

  @Override
  public final boolean isCancelled() {
    return this.future.isCancelled();
  }

  @Override
  public final boolean isDone() {
    return this.future.isDone();
  }

  @Override
  public final Object get(long timeout, TimeUnit timeUnit)
      throws InterruptedException, ExecutionException, TimeoutException {
    return this.future.get(timeout, timeUnit);
  }

}
