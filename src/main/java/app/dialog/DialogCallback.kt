/*
 * Reports to the caller whether the dialog was confirmed or cancelled.
 */
package app.dialog

/**
 * 공통 다이얼로그의 버튼 콜백
 */
interface DialogCallback {
    fun onConfirm()
    fun onCancel()
}
