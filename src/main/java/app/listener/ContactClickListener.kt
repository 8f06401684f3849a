/*
 * Reports a clicked item of type T together with its list position.
 */
package app.listener

/**
 * 연락처 목록 행(선택 아이콘) 클릭 리스너
 */
interface ContactClickListener<T> {
    fun onItemClick(item: T, position: Int)
}
