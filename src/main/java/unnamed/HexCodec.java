/*
 * Hex codec over a 16-character alphabet. Encoding looks up each byte's two digits in a
 * precomputed table, and decoding turns each pair of characters back into one byte.
 */
package unnamed;

import java.io.IOException;

public final class HexCodec extends BaseCodec {

    // Upper 256 entries hold the high nibble digit, lower 256 the low nibble digit.
    public final char[] table;

    public HexCodec(CodecAlphabet alphabet) {
        super(alphabet, null);
        char[] chars = alphabet.chars;
        // Exactly 16 symbols are needed, one per possible 4-bit value.
        Preconditions.checkArgument(chars.length == 16);
        this.table = new char[512];
        for (int i2 = 0; i2 < 256; i2++) {
            char[] table = this.table;
            table[i2] = chars[i2 >>> 4];
            // Example: byte 167 (0xA7) puts chars[10] at index 167 and chars[7] at index 167|256 =
            // 423.
            table[i2 | 256] = chars[i2 & 15];
        }
    }

    @Override
    public final int decodeTo(byte[] bytes, CharSequence sequence) throws DecodeException {
        int i = 0;
        int i2 = 0;
        // Odd lengths are rejected because each byte takes two characters; bytes must have room
        // for length/2 entries.
        if (sequence.length() % 2 == 1) {
            throw new DecodeException("Invalid input length " + sequence.length());
        } else {
            while (i2 < sequence.length()) {
                int i3 = i;
                i++;
                // The first character of a pair gives the high four bits and the second the low
                // four.
                bytes[i3] = (byte) ((this.alphabet.decode(sequence.charAt(i2)) << 4) | this.alphabet.decode(sequence.charAt(i2 + 1)));
                i2 += 2;
            }
            return i;
        }
    }

    @Override
    public final void encodeTo(StringBuilder sb, byte[] bytes, int i, int i2) throws IOException {
        // Checks that the range starting at i with length i2 lies inside the array before any byte
        // is read.
        Preconditions.checkPositionIndexes(i, i + i2, bytes.length);
        for (int i3 = 0; i3 < i2; i3++) {
            int i4 = bytes[i + i3] & 255;
            sb.append(this.table[i4]);
            sb.append(this.table[i4 | 256]);
        }
    }
}
