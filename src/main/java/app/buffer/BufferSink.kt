package app.buffer

import java.io.ByteArrayOutputStream

/**
 * 바이트를 받아 쌓는 버퍼: write(data, offset, byteCount).
 */
open class BufferSink : ByteArrayOutputStream()
