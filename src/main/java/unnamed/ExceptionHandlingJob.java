/*
 * Coroutine job that hands each exception to CoroutineExceptions.handle with its context and
 * reports it handled.
 */
package unnamed;

public class ExceptionHandlingJob extends CoroutineJob {
  public ExceptionHandlingJob(JobContext parentContext, boolean active) {
    super(parentContext, active);
  }

  @Override
  public final boolean handleException(Throwable exception) {
    CoroutineExceptions.handle(this.context, exception);
    return true;
  }
}
