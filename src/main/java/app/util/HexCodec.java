/*
 * Converts between byte arrays and digit strings. toHexString writes each byte as two lowercase
 * hex digits and fromRadix reads fixed-width chunks back, so fromRadix(toHexString(b), 16) returns
 * b.
 */
package app.util;

public class HexCodec {
    public static byte[] fromRadix(String str, int radix) {
        if (str == null) {
            return null;
        }
        if (!(radix == 16 || radix == 10 || radix == 8)) {
            throw new IllegalArgumentException("For input radix: \"" + radix + "\"");
        }
        int chunkSize = radix == 16 ? 2 : 3;
        int length = str.length();
        // Only a remainder of 1 is rejected. With 3-digit chunks a remainder of 2 is dropped by
        // the integer division below.
        if (length % chunkSize == 1) {
            throw new IllegalArgumentException("For input string: \"" + str + "\"");
        }
        byte[] result = new byte[(length / chunkSize)];
        for (int index = 0; index < result.length; index++) {
            int start = index * chunkSize;
            // Parsing as a short and then casting wraps values above 127, so "ff" in base 16 or
            // "255" in base 10 becomes -1.
            result[index] = (byte) Short.parseShort(str.substring(start, chunkSize + start), radix);
        }
        return result;
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            // Masking with 240 and 15 takes the two nibbles without sign extension, so -1 gives
            // "ff".
            stringBuffer.append(Integer.toString((b & 240) >> 4, 16));
            stringBuffer.append(Integer.toString(b & 15, 16));
        }
        return stringBuffer.toString();
    }
}
