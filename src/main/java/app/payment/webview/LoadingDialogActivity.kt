/*
 * Gives subclasses one lazily created, non-cancelable loading dialog that is reused across calls
 * to showLoading and hideLoading.
 */
package app.payment.webview

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AppCompatActivity
import com.ixvatix.membership.R

/**
 * 로딩 다이얼로그를 가진 기본 Activity
 */
open class LoadingDialogActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null

    fun showLoading() {
        // Showing a dialog on a finishing or destroyed activity fails with a window error, so the
        // call is ignored then.
        if (isFinishing || isDestroyed) return
        val dialog = loadingDialog ?: Dialog(this).also {
            it.setContentView(R.layout.loading_frame)
            it.setCancelable(false)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loadingDialog = it
        }
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        hideLoading()
        // Dropping the reference after dismissing keeps the dialog from holding the destroyed
        // activity.
        loadingDialog = null
        super.onDestroy()
    }
}
