/*
 * Singleton encoder that writes an ApiRecord's api value to the writer under one field descriptor
 * named "api", whose property map is built once in the static block and made unmodifiable.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class ApiFieldEncoder implements ErrorHandler {
  public static final ApiFieldEncoder INSTANCE = new ApiFieldEncoder();
  public static final FieldDescriptor apiDescriptor;

  static {
    ProbeFactory factory = new ProbeFactory(1);
    HashMap properties = EncoderMaps.mapOf(TargetClass.class, factory);
    apiDescriptor = new FieldDescriptor("api", EncoderMaps.unmodifiable(properties));
  }

  @Override
  public void encode(Object value, Object writer) throws IOException {
    ApiRecord message = (ApiRecord) value;
    ((EncoderContext) writer).add(apiDescriptor, message.api);
  }
}
