@file:JvmName("SegmentSearch")

package app.util2

import app.buffer.SegmentedBuffer

// Returns the index of [value], or -(insertion point) - 1 when it is absent.
fun binarySearch(
    array: IntArray, value: Int, fromIndex: Int, toIndex: Int
): Int {
    var low = fromIndex
    var high = toIndex - 1
    while (low <= high) {
        // Infix ushr binds looser than +, so this is (low + high) ushr 1. The unsigned shift stays
        // correct even if the sum overflows.
        val mid = low + high ushr 1
        val midVal = array[mid]

        if (midVal < value) {
            low = mid + 1
        } else if (midVal > value) {
            high = mid - 1
        } else {
            return mid
        }
    }
    // Always negative, even for insertion point 0.
    return -(low + 1)
}

// Index of the segment that holds byte [pos].
fun findSegment(buffer: SegmentedBuffer, pos: Int): Int {
    val res = binarySearch(buffer.directory, pos + 1, 0, buffer.segments.size)
    return if (res < 0) res.inv() else res
}
