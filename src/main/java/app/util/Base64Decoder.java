/*
 * Decodes standard Base64 text into bytes. decodeBytes wraps a byte array in streams and calls
 * decode, which gathers input four alphabet characters at a time and skips every other byte, such
 * as line breaks. Each group goes to decodeBlock, which turns it into up to three bytes. Padding
 * '=' counts as an alphabet character, so it fills out the last group.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Decoder {
    private static boolean enabled;
    private static int lineLength;

    public static void decode(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] quad = new byte[4];
        byte[] decoded = new byte[3];
        // available() serves as the end test, which holds for the ByteArrayInputStream that
        // decodeBytes passes in.
        while (inputStream.available() != 0) {
            int i = 0;
            while (inputStream.available() != 0) {
                byte read = (byte) inputStream.read();
                if (isBase64Char(read)) {
                    quad[i] = read;
                    i++;
                    if (i == 4) {
                        break;
                    }
                }
            }
            // A partial group fails: input "TWF" leaves i = 3 and throws with "last: 3". Input
            // with no alphabet characters leaves i = 0 and writes nothing.
            if (i != 4 && i != 0) {
                throw new IOException("Base64 decode fail, last: " + i);
            } else if (i != 0) {
                outputStream.write(decoded, 0, decodeBlock(quad, decoded));
            }
        }
    }

    public static byte[] decodeBytes(byte[] data) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        decode(new ByteArrayInputStream(data), byteArrayOutputStream);
        byteArrayOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    // Decodes four Base64 characters into output and returns the number of valid bytes.
    public static final int decodeBlock(byte[] input, byte[] output) {
        int[] values = new int[4];
        byte count = 3;
        for (int i = 0; i < 4; i++) {
            int c = input[i];
            // '=' (61) ends the block: at index 2 only one byte is valid and at index 3 two are,
            // so "TQ==" yields 1 and "TWE=" yields 2.
            if (c == 61) {
                count = (byte) (i == 2 ? 1 : 2);
                break;
            } else if (c > 96) {
                // Lowercase maps to 26..51 ('a' 97 - 71 = 26), uppercase to 0..25 and digits to
                // 52..61 ('0' 48 + 4 = 52).
                values[i] = c - 71;
            } else if (c > 64) {
                values[i] = c - 65;
            } else if (c > 47) {
                values[i] = c + 4;
            } else if (c == 43) {
                values[i] = 62;
            } else if (c == 47) {
                values[i] = 63;
            }
        }
        // The four 6-bit values are packed into 24 bits. "TWFu" gives 19, 22, 5 and 46, which
        // become the bytes 77, 97 and 110, "Man". Values past a '=' stay 0, and the caller writes
        // only count bytes.
        output[0] = (byte) ((values[0] << 2) | (values[1] >> 4));
        output[1] = (byte) ((values[2] >> 2) | (values[1] << 4));
        output[2] = (byte) ((values[2] << 6) | values[3]);
        return count;
    }

    /**
     * Accepts '+', '/', '0'..'9', '=', 'A'..'Z' and 'a'..'z'; negative bytes are rejected by the b
     * < 47 test.
     */
    private static boolean isBase64Char(byte b) {
        if (b > 122) {
            return false;
        }
        if (b == 43) {
            return true;
        }
        if (b < 47) {
            return false;
        }
        if (b <= 57) {
            return true;
        }
        if (b == 61) {
            return true;
        }
        if (b < 65) {
            return false;
        }
        if (b <= 90) {
            return true;
        }
        if (b < 97) {
            return false;
        }
        if (b <= 122) {
            return true;
        }
        return false;
    }

    public static void init() {
        lineLength = 64;
        enabled = true;
    }

    static {
        init();
    }
}
