/*
 * Produces a time-salted AES token from a string. hash appends the current hhmmss time to the
 * input and passes it to encrypt, which builds an AesCipher from a fixed password. AesCipher
 * derives the key from the password's bytes through a hex round trip in HexCodec and returns the
 * ECB ciphertext as one-line Base64. Failures are printed and become an empty string.
 */
package app.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    public static String hash(String data) {
        // The "hh" pattern uses the 12-hour clock, so "abc" at 15:04:05 becomes "abc030405", and
        // the same input gives the same token twelve hours apart.
        String plain = data + getTimeStamp();
        try {
            String encrypt = encrypt(plain, "YOUR_16_BYTE_KEY");
            Log.e("NiceEncryptUtil", "hashH : " +  encrypt);
            return encrypt;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get "" rather than an exception, so an empty result is the only failure
            // signal.
            return "";
        }
    }

    private static String encrypt(String text, String password) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AesCipher aesCipher = new AesCipher(password);
        String encrypt = aesCipher.encrypt(text);
        Log.i("NiceEncryptUtil", "B : " + encrypt);
        return encrypt;
    }

    public static String getTimeStamp() {
        return new SimpleDateFormat("hhmmss").format(new Date(System.currentTimeMillis()));
    }

    public static class AesCipher {
        private Cipher cipher = null;
        private String hexKey = "";
        private Key key = null;
        private String password;
        String transformation = "AES/ECB/PKCS5Padding";

        public AesCipher(String password) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
            this.password = password;
            // toHexString and fromRadix(..., 16) undo each other, so the key bytes equal
            // password.getBytes(). A 16-byte password gives an AES-128 key, while a length other
            // than 16, 24 or 32 fails at init in encrypt.
            this.hexKey = HexCodec.toHexString(password.getBytes());
            this.key = createKey("AES", HexCodec.fromRadix(this.hexKey, 16));
            this.cipher = Cipher.getInstance(this.transformation);
        }

        public String encrypt(String text) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
            // Re-initialising on every call resets the shared Cipher, so one AesCipher can encrypt
            // many strings in turn. ECB uses no IV, so equal inputs give equal outputs.
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key);
            // NO_WRAP keeps the Base64 on one line with no trailing newline.
            return new String(Base64.encode(this.cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP));
        }

        public Key createKey(String algorithm, byte[] keyBytes) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
            // Only "DES" goes through SecretKeyFactory with a DESKeySpec; AES reaches the plain
            // SecretKeySpec over the raw bytes.
            String upper = algorithm.toUpperCase();
            if ("DES".equals(upper)) {
                return SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(keyBytes));
            }
            if ("DESede".equals(upper) || "TripleDES".equals(upper)) {
                return SecretKeyFactory.getInstance(algorithm).generateSecret(new DESedeKeySpec(keyBytes));
            }
            return new SecretKeySpec(keyBytes, algorithm);
        }
    }
}
