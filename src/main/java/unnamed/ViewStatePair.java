package unnamed;

/**
 * Immutable holder pairing a LeftValue with a CancellableContinuation, stored in constructor
 * order.
 */
public final class ViewStatePair {
  public final LeftValue first;
  public final CancellableContinuation second;

  public ViewStatePair(LeftValue lifecycle, CancellableContinuation liveData) {
    this.first = lifecycle;
    this.second = liveData;
  }
}
