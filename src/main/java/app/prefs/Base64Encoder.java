/*
 * Encodes bytes as standard Base64 with '=' padding and no line breaks. A static block fills the
 * 64-character alphabet (A-Z, a-z, 0-9, '+', '/') and a 128-entry reverse table. encode covers a
 * whole array and encodeBytes covers a slice, and both return a char array.
 */
package app.prefs;

public class Base64Encoder {
    public static char[] ALPHABET = new char[64];

    public static byte[] DECODE_TABLE = null;

    static {
        char c;
        char lower;
        int i = 0;
        int pos = 0;
        for (c = 'A'; c <= 'Z'; c++) {
            ALPHABET[pos] = c;
            pos++;
        }
        for (lower = 'a'; lower <= 'z'; lower++) {
            ALPHABET[pos] = lower;
            pos++;
        }
        for (c = '0'; c <= '9'; c++) {
            ALPHABET[pos] = c;
            pos++;
        }
        ALPHABET[pos] = '+';
        ALPHABET[pos + 1] = '/';
        // Every ASCII code starts at -1, so characters outside the alphabet can be told apart from
        // index 0.
        DECODE_TABLE = new byte[128];
        for (int j = 0; j < DECODE_TABLE.length; j++) {
            DECODE_TABLE[j] = -1;
        }
        while (i < 64) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
            i++;
        }
    }

    public static char[] encode(byte[] data) {
        return encodeBytes(data, 0, data.length);
    }

    public static char[] encodeBytes(byte[] data, int offset, int length) {
        // number of output characters that carry data; the rest is '=' padding
        int dataLength = ((length * 4) + 2) / 3;
        // Four characters for each started group of three bytes. For example, 1 or 3 bytes give 4
        // characters, 4 bytes give 8, and an empty slice gives an empty array.
        char[] out = new char[(((length + 2) / 3) * 4)];
        int end = length + offset;
        int outIndex = 0;
        while (offset < end) {
            int next = offset + 1;
            int byte0 = data[offset] & 255;
            int byte1;
            if (next < end) {
                offset = next + 1;
                byte1 = data[next] & 255;
            } else {
                // A missing second or third byte is read as zero, so the group still yields four
                // indexes and only the padding check decides what is written.
                offset = next;
                byte1 = 0;
            }
            int byte2;
            if (offset < end) {
                byte2 = data[offset] & 255;
                offset++;
            } else {
                byte2 = 0;
            }
            // Splits 24 bits into four 6-bit indexes. For example, the single byte 77 gives
            // indexes 19 and 16, so "TQ" followed by two '=' characters, because dataLength is 2.
            int index0 = byte0 >>> 2;
            int index1 = ((byte0 & 3) << 4) | (byte1 >>> 4);
            int index2 = ((byte1 & 15) << 2) | (byte2 >>> 6);
            int index3 = byte2 & 63;
            int nextOut = outIndex + 1;
            out[outIndex] = ALPHABET[index0];
            outIndex = nextOut + 1;
            out[nextOut] = ALPHABET[index1];
            out[outIndex] = outIndex < dataLength ? ALPHABET[index2] : '=';
            outIndex++;
            out[outIndex] = outIndex < dataLength ? ALPHABET[index3] : '=';
            outIndex++;
        }
        return out;
    }
}
