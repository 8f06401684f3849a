/*
 * Checks small library helpers one at a time: binary search and byte-to-segment lookup over a
 * segmented buffer, code-point to char-index counting over UTF-8 bytes, hex digit decoding, ranged
 * copy into a sink, attaching a suppressed throwable, and two crypto helpers. The crypto helpers
 * are checked by running the matching JDK cipher in the other direction. Each test builds its own
 * inputs and shares no state, so the tests can run in any order.
 */
package app.util2

import app.buffer.BufferSink
import app.buffer.SegmentSource
import app.buffer.SegmentedBuffer
import app.util.AesDecryptor
import app.util.EncryptUtil
import belrovio.ThrowableSuppressor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {

    @Test
    fun binarySearchFindsOrGivesInsertionPointAndSegmentOfAByte() {
        val sorted = intArrayOf(3, 5, 9, 12)
        assertEquals(2, binarySearch(sorted, 9, 0, 4))
        // On a miss the result is minus one minus the insertion point: 6 would go at index 2,
        // giving -3, and 1 would go at index 0, giving -1.
        assertEquals(-3, binarySearch(sorted, 6, 0, 4))
        assertEquals(-1, binarySearch(sorted, 1, 0, 4))
        // 조각 끝 위치 3, 5, 9: 바이트 0..2 는 0번, 3 은 1번, 8 은 2번 조각
        val buffer = SegmentedBuffer(arrayOf(ByteArray(3), ByteArray(2), ByteArray(4)), intArrayOf(3, 5, 9, 0, 0, 0))
        // Positions 3 and 8 are the first byte of segment 1 and the last byte of segment 2, so
        // both edges of a segment are exercised.
        assertEquals(listOf(0, 0, 1, 2), listOf(0, 2, 3, 8).map { findSegment(buffer, it) })
    }

    @Test
    fun codePointIndexCountsSurrogatePairsAndRejectsBadInput() {
        // The UTF-8 bytes are 'a' (1), '€' (3), the emoji (4 bytes but two UTF-16 chars) and 'b'
        // (1), so code point 3 ('b') sits at char index 4.
        val text = "a€\uD83D\uDE00b".toByteArray()
        assertEquals(4, charIndexOfCodePoint(text, 3))
        // A code point index past the end gives the full char length, 5.
        assertEquals(5, charIndexOfCodePoint(text, 10))
        // 과잉 길이(C0 80)와 제어 문자는 목표 전에 나오면 -1
        assertEquals(-1, charIndexOfCodePoint(byteArrayOf(0x61, 0xC0.toByte(), 0x80.toByte(), 0x62), 2))
        assertEquals(-1, charIndexOfCodePoint(byteArrayOf(0x61, 0x01, 0x62), 2))
        // The overlong pair comes after the target here, so counting stops at code point 1 and
        // returns 1 instead of -1.
        assertEquals(1, charIndexOfCodePoint(byteArrayOf(0x61, 0xC0.toByte(), 0x80.toByte()), 1))
    }

    @Test
    fun hexDigitsInEitherCaseAndCopyOfARange() {
        // Lower and upper case letters decode to the same value.
        assertEquals(listOf(0, 10, 15, 15), listOf('0', 'a', 'F', 'f').map { decodeHexDigit(it) })
        assertTrue(runCatching { decodeHexDigit('g') }.exceptionOrNull() is IllegalArgumentException)
        val sink = BufferSink()
        // The offset is 1 and the byte count is 2, so only the bytes 2 and 3 reach the sink.
        SegmentSource(byteArrayOf(1, 2, 3, 4)).commonWrite(sink, 1, 2)
        assertArrayEquals(byteArrayOf(2, 3), sink.toByteArray())
    }

    @Test
    fun suppressorAttachesTheSecondThrowable() {
        val cause = IllegalStateException("first")
        val second = IllegalArgumentException("second")
        ThrowableSuppressor().addSuppressed(cause, second)
        // assertArrayEquals needs exactly one suppressed entry, so adding it twice would fail.
        assertArrayEquals(arrayOf<Throwable>(second), cause.suppressed)
    }

    // ISP 결제 앱이 돌려준 otc (AES/CBC, 0 IV, 앱의 키 자리값) 를 풀고, Base64 사이 줄바꿈은 건너뛴다
    @Test
    fun aesDecryptorOpensTheIspOtc() {
        // The test encrypts with a 32-byte key (AES-256) and an all-zero 16-byte IV, so decrypt
        // has to use the same key and IV to recover the text.
        val key = SecretKeySpec("YOUR_32_BYTE_AES_KEY_PLACEHOLDER".toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(ByteArray(16))) }
        val otc = Base64.getEncoder().encodeToString(cipher.doFinal("OTC-1234567890".toByteArray()))
        // Splitting after 8 characters puts the newline between two whole 4-character Base64
        // groups.
        assertEquals("OTC-1234567890", AesDecryptor.decrypt(otc.substring(0, 8) + "\n" + otc.substring(8)))
    }

    // NICE 파라미터는 값 + hhmmss 를 AES/ECB 로 암호화한 Base64
    @Test
    fun encryptUtilHashCarriesTheValueAndTime() {
        val hash = EncryptUtil.hash("010-1234")
        // ECB takes no IV, and the 16-byte key makes this AES-128.
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec("YOUR_16_BYTE_KEY".toByteArray(), "AES")) }
        val plain = String(cipher.doFinal(Base64.getDecoder().decode(hash)))
        // The plaintext is the failure message. The regex needs exactly six digits right after the
        // value, e.g. 010-1234093015.
        assertTrue(plain, Regex("010-1234\\d{6}").matches(plain))
    }
}
