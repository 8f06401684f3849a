package app.buffer

/**
 * 여러 조각(segments)으로 나뉜 바이트열. directory 의 앞쪽 segments.size 개는 각 조각이 끝나는
 * 누적 위치(바이트 수)이다.
 */
class SegmentedBuffer(val segments: Array<ByteArray>, val directory: IntArray)
