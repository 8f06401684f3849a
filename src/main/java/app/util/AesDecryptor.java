/*
 * Decrypts Base64 text with AES in CBC mode using one key and one IV shared by every call. The
 * static block builds the key once when the class loads. decrypt then Base64-decodes its argument
 * through Base64Decoder, runs the cipher and turns the plaintext bytes into a String.
 */
package app.util;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private static final byte[] iv = new byte[16];
    private static SecretKeySpec key;

    public static String decrypt(String encryptData) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // Both getBytes and new String use the platform default charset.
        return new String(cipher.doFinal(Base64Decoder.decodeBytes(encryptData.getBytes())));
    }

    static {
        try {
            byte[] keyBytes = new byte[32];
            byte[] bytes = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes("UTF-8");
            // The key is always 32 bytes (AES-256). A shorter string leaves its tail as zero bytes
            // and a longer one is cut at 32, so a 20-byte string fills bytes 0..19.
            System.arraycopy(bytes, 0, keyBytes, 0, bytes.length <= 32 ? bytes.length : 32);
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (Exception unused) {
        }
    }
}
