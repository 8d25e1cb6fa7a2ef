/*
 * Helpers for the payment request parameters: AES-encrypt a value into URL-safe text, hash a
 * string to lowercase SHA-256 hex, and stamp the current time.
 */
package app.prefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoUtil {

    public static String encryptUrlParam(String value, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String aes256 = (new AesCipher(key)).encrypt(value);
        // URL encoding turns the Base64 characters '+', '/' and '=' into %2B, %2F and %3D so they
        // survive in a query string.
        return URLEncoder.encode(aes256, "UTF-8");
    }

    public static String sha256Hex(String src) {
        MessageDigest md;
        StringBuffer hexString = new StringBuffer();
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(src.getBytes());
            byte[] byteData = md.digest();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1. For
                // example, byte 0x0a gives "10a" and then "0a", so every byte yields exactly two
                // digits.
                hexString.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (Exception e) {
            // On failure the result holds whatever was appended so far, which is empty if
            // getInstance failed.
            e.printStackTrace();
        }
        return hexString.toString();
    }

    public static String currentTimeString() {
        // hh is the 12-hour clock with no AM/PM marker, so 01:05:09 and 13:05:09 both give
        // "010509".
        return new SimpleDateFormat("hhmmss").format(new Date(System.currentTimeMillis()));
    }
}
