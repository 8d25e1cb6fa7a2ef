/*
 * Encrypts strings with AES and returns them as Base64 text. The constructor turns the key string
 * into a key object and a cipher once, and encrypt reuses both on every call. The key bytes take a
 * round trip through HexUtil (toHexString, then parseHex) that gives back the same bytes, and
 * makeKey wraps them for the named algorithm. The single Cipher instance is reinitialised at the
 * start of each encrypt call.
 */
package app.prefs;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public String plainKey = "";
    public String keyHex = "";
    public Key secretKey = null;
    public Cipher cipher = null;
    public String transformation = "AES/ECB/PKCS5Padding";

    public AesCipher(String plainKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException {
        this.plainKey = plainKey;
        // Uses the platform default charset. For example, key "ab" gives bytes 97,98, then hex
        // "6162", and parseHex turns that back into 97,98.
        keyHex = HexUtil.toHexString(plainKey.getBytes());
        secretKey = makeKey("AES", HexUtil.parseHex(keyHex, 16));
        cipher = Cipher.getInstance(transformation);
    }

    public String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Cipher.init throws InvalidKeyException here unless the key is 16, 24 or 32 bytes long,
        // so a bad key shows up on the first encrypt and not in the constructor.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] pText = plainText.getBytes("UTF-8");
        // PKCS5 padding rounds the output up to whole 16-byte blocks. For example, 5 input bytes
        // give 16 bytes, which Base64 turns into 24 characters.
        byte[] result = cipher.doFinal(pText);
        return new String(Base64Encoder.encode(result));
    }

    public Key makeKey(String algorithm, byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        String type = algorithm.toUpperCase();
        if ("DES".equals(type)) {
            KeySpec keySpec = new DESKeySpec(key);
            return SecretKeyFactory.getInstance(algorithm).generateSecret(
                    keySpec);
        }
        if ("DESede".equals(type) || "TripleDES".equals(type)) {
            KeySpec keySpec = new DESedeKeySpec(key);
            return SecretKeyFactory.getInstance(algorithm).generateSecret(
                    keySpec);
        }
        // AES, and every name not matched above, wraps the raw bytes directly in a SecretKeySpec
        // without going through a key factory.
        return new SecretKeySpec(key, algorithm);
    }
}
