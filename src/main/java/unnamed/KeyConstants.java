/*
 * Builds one ResumeMarker constant at class load by decoding two Base64 strings, combining them
 * byte by byte and re-encoding the result.
 */
package unnamed;

import android.util.Base64;

public abstract class KeyConstants {
    public static final ResumeMarker encodedKey;

    static {
        // The value is the XOR of the two decoded byte arrays.
        byte[] decoded1 = Base64.decode("xBkDPNxUEiMRX5vPP2wqvCR4Grb8GZQqrKNyC0Y", 3);
        // Flag 3 is Base64.NO_PADDING | NO_WRAP, and the same flags are used again for the
        // encoding below.
        byte[] decoded2 = Base64.decode("xJXZd/zR0io4+XWtcwbtnyYutpO4NX7DhE3xBg4", 3);
        byte[] result = new byte[decoded1.length];

        // The loop bound comes from decoded1, so decoded2 must be at least as long or the indexing
        // throws.
        for (int i = 0; i < decoded1.length; i++) {
            result[i] = (byte) (decoded1[i] ^ decoded2[i]);
        }

        String encoded = Base64.encodeToString(result, 3);
        encodedKey = new ResumeMarker(encoded, 3);
    }
}
