package app.buffer

/**
 * 바이트열 원본.
 */
open class SegmentSource(val data: ByteArray)
