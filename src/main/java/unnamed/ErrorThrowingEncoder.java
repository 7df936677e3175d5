/*
 * Encoder whose encode throws whatever TextJoinKt.unexpectedValue returns for the value; its
 * static block builds and freezes a nested tagged property map.
 */
package unnamed;

public final class ErrorThrowingEncoder implements ErrorHandler {
  public static final ErrorThrowingEncoder INSTANCE = new ErrorThrowingEncoder();

  static {
    ProbeFactory factory = new ProbeFactory(1);
    EncoderMaps.freeze(EncoderMaps.mapOf(TargetClass.class, EncoderMaps.nestedTag(EncoderMaps.mapOf(TargetClass.class, factory), 2)));
  }

  @Override
  public void encode(Object value, Object writer) {
    throw TextJoinKt.unexpectedValue(value);
  }
}
