/*
 * Converts between byte arrays and digit strings. toHexString writes two lowercase hex digits per
 * byte, and parseHex reads fixed-width tokens back into bytes: 2 digits in base 16, 3 in base 10
 * or 8. Both return null for null input.
 */
package app.prefs;

public class HexUtil {

    public static byte[] parseHex(String hex, int radix) {
        if (hex == null) {
            return null;
        }
        if (radix != 16 && radix != 10 && radix != 8) {
            throw new IllegalArgumentException("For input radix: \"" + radix + "\"");
        }
        final int tokenLength = (radix == 16 ? 2 : 3);
        int length = hex.length();
        // Only a remainder of 1 is rejected. With 3-digit tokens a remainder of 2 passes, and
        // those two trailing characters are dropped by the division below.
        if ((length % tokenLength) == 1) {
            throw new IllegalArgumentException("For input string: \"" + hex + "\"");
        }
        int size = length / tokenLength;
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Parsing as a short and then casting keeps only the low 8 bits. For example, "ff"
            // gives 255 and then -1, and decimal "300" gives 44.
            b[i] = (byte) Short.parseShort(hex.substring(i * tokenLength, i * tokenLength + tokenLength), radix);
        }
        return b;
    }

    public static String toHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Writes the high nibble, then the low nibble, each as its own digit so leading zeros
            // stay. For example, {0x0A, 0xFF} gives "0aff".
            sb.append(Integer.toString((b[i] & 0XF0) >> 4, 16));
            sb.append(Integer.toString(b[i] & 0X0F, 16));
        }
        return sb.toString();
    }
}
