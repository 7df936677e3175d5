package unnamed;

/**
 * Receives the outcome of an operation: a value on success or a Throwable on failure.
 */
public interface ResultCallback {

  void onSuccess(Object value);

  void onFailure(Throwable t);
}
