/*
 * Writes a network info record to a ValueWriter as two named fields, the network type and the
 * mobile subtype. It holds no state, so the single INSTANCE can be shared.
 */
package unnamed;

import java.io.IOException;

public final class NetworkInfoEncoder implements ErrorHandler {
    public static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();
    public static final FieldKey NETWORK_TYPE_KEY = FieldKey.of("networkType");
    public static final FieldKey MOBILE_SUBTYPE_KEY = FieldKey.of("mobileSubtype");

    @Override
    public final void encode(Object object, Object writer) throws IOException {
        // Both casts must succeed, with info actually a NetworkInfoImpl; any other type throws
        // ClassCastException.
        NetworkInfo info = (NetworkInfo) object;
        ValueWriter valueWriter = (ValueWriter) writer;

        NetworkType networkType = ((NetworkInfoImpl) info).networkType;
        // Network type is written before mobile subtype, each under its static key.
        valueWriter.add(NETWORK_TYPE_KEY, networkType);

        MobileSubtype mobileSubtype = ((NetworkInfoImpl) info).mobileSubtype;
        valueWriter.add(MOBILE_SUBTYPE_KEY, mobileSubtype);
    }
}
