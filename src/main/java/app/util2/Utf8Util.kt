/*
 * Maps a code-point position in UTF-8 bytes to a UTF-16 char index, decoding each sequence by hand
 * and rejecting overlong forms, surrogates and most control characters. Also holds small helpers
 * for writing a segment's bytes to a sink and for mapping a hex character to its value.
 */
@file:JvmName("Utf8Util")

package app.util2

import app.buffer.BufferSink
import app.buffer.SegmentSource

/**
 * Indexed by a value from 0 to 15 to get its lowercase hex character.
 */
val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

// UTF-16 char index of the code point at [codePointCount] in the UTF-8 [bytes];
// -1 for malformed input or control characters other than \n and \r.
fun charIndexOfCodePoint(bytes: ByteArray, codePointCount: Int): Int {
    val length = bytes.size
    var index = 0
    var charCount = 0
    var codePoints = 0

    // A malformed sequence only counts once the wanted code point has not been reached yet.
    fun malformed(): Int = if (codePoints == codePointCount) charCount else -1

    while (index < length) {
        val b0 = bytes[index].toInt()
        val codePoint: Int
        val size: Int
        // Kotlin bytes are signed, so a non-negative byte is a single-byte ASCII code point. A
        // lead byte 110xxxxx sign-extends so that shifting right by 5 gives -2.
        if (b0 >= 0) {
            codePoint = b0
            size = 1
        } else if (b0 shr 5 == -2) {
            if (length <= index + 1) return malformed()
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) return malformed()
            // The xor with 0xf80 cancels the marker bits. For example, 0xC3 0xA9 gives 0xFFFFFFA9
            // xor 0xFFFFF0C0 xor 0xF80 = 0xE9.
            codePoint = b1 xor 0xf80 xor (b0 shl 6)
            if (codePoint < 0x80) return malformed()
            size = 2
        } else if (b0 shr 4 == -2) {
            if (length <= index + 2) return malformed()
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) return malformed()
            val b2 = bytes[index + 2].toInt()
            if ((b2 and 0xc0) != 0x80) return malformed()
            codePoint = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
            if (codePoint < 0x800) return malformed()
            if (codePoint in 0xd800..0xdfff) return malformed()
            size = 3
        } else if (b0 shr 3 == -2) {
            if (length <= index + 3) return malformed()
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) return malformed()
            val b2 = bytes[index + 2].toInt()
            if ((b2 and 0xc0) != 0x80) return malformed()
            val b3 = bytes[index + 3].toInt()
            if ((b3 and 0xc0) != 0x80) return malformed()
            codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
            if (codePoint > 0x10ffff) return malformed()
            if (codePoint in 0xd800..0xdfff) return malformed()
            if (codePoint < 0x10000) return malformed()
            size = 4
        } else {
            return malformed()
        }

        // The target is checked only after its sequence decodes. A broken sequence at the target
        // still returns charCount through malformed(), and the control test below applies only to
        // earlier code points.
        if (codePoints == codePointCount) return charCount
        codePoints++
        val isControl = codePoint in 0..31 || codePoint in 127..159
        // The && binds tighter than ||, so U+FFFD is rejected even though it is not a control
        // character.
        if (codePoint != '\n'.code && codePoint != '\r'.code && isControl || codePoint == 0xfffd) {
            return -1
        }
        // Code points from U+10000 up take two UTF-16 chars, a surrogate pair. For "a😀b" with
        // target 2, the result is 3.
        charCount += if (codePoint < 0x10000) 1 else 2
        index += size
    }
    // If the target is past the end, the full UTF-16 length is returned.
    return charCount
}

fun SegmentSource.commonWrite(buffer: BufferSink, offset: Int, byteCount: Int) {
    buffer.write(data, offset, byteCount)
}

/**
 * Upper and lower case are both accepted, so 'C' and 'c' each give 12.
 */
fun decodeHexDigit(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
