package unnamed;

/**
 * Gives a long-valued holder boxed state access. Reads box the long, and writes accept any Number.
 * Implementers must also be LongStateHolder, or the casts throw ClassCastException.
 */
public interface MutableLongState extends MutableState2, ReadableState {
  @Override
  default Object getValue() {
    return ((LongStateHolder) this).getLong();
  }

  @Override
  default void setValue(Object value) {
    long newLong = ((Number) value).longValue();
    ((LongStateHolder) this).setLong(newLong);
  }
}
