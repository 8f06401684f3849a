/*
 * Handles the browser-window side of a payment WebView: popups opened by the page, JavaScript
 * alert and confirm boxes, and file uploads. The activity is held only through a weak reference,
 * and each handler casts or checks it before use. For uploads, onShowFileChooser stores WebView's
 * callback in filePathCallback. launchFileChooser then starts the image picker through the
 * launcher registered at construction, and onFileChooserResult answers the callback with the
 * picked URIs or null. A popup gets a fresh WebView in a full-screen Dialog, which is handed back
 * to WebView through the transport message.
 */
package app.payment.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.ixvatix.membership.R

import app.dialog.ConfirmDialog
import app.dialog.DialogCallback
import app.util.ImagePicker
import app.util.Logger

import java.lang.ref.WeakReference

class AppWebChromeClient(context: Context) : WebChromeClient() {
    private val tag: String = AppWebChromeClient::class.java.simpleName
    /**
     * A weak reference, so this client does not keep the activity alive; get() can return null
     * once the activity is collected.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    // file chooser
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set once in init and reused for every upload request.
     */
    private val fileChooserLauncher: ActivityResultLauncher<Intent>

    /**
     * The dialog's confirm button releases the page script that is waiting on window.alert.
     */
    private class JsAlertCallback(private val result: JsResult) : DialogCallback {
        override fun onConfirm() {result.confirm() }
        override fun onCancel() { }
    }

    /**
     * Confirm makes the page's window.confirm return true, and cancel makes it return false.
     */
    private class JsConfirmCallback(private val result: JsResult) : DialogCallback {
        override fun onConfirm() { result.confirm() }
        override fun onCancel() { result.cancel() }
    }

    init {
        // AndroidX only accepts registerForActivityResult before the activity is started, so this
        // client must be built early in the activity's life, and with a LoadingDialogActivity
        // context, or this cast throws.
        val act = contextRef.get() as LoadingDialogActivity
        fileChooserLauncher = act.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onFileChooserResult(result)
        }
    }

    // file chooser 로직/핸들러
    private fun cancelPendingCallback() {
        // Null tells WebView the pick ended with no file; clearing the field keeps the same
        // callback from being answered twice.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    private fun launchFileChooser() {
        // Without mounted external storage the picker is not tried, and the pending upload is
        // answered empty at once.
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            cancelPendingCallback()
            return
        }
        val act = contextRef.get() as LoadingDialogActivity

        try {
            ImagePicker.pickImage(act, fileChooserLauncher)
        } catch (e: Exception) {
            Toast.makeText(act, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
            cancelPendingCallback()
        }
    }

    private fun onFileChooserResult(result: ActivityResult) {
        // Result codes other than OK and CANCELED match neither branch, so the callback stays
        // pending until the next onShowFileChooser answers it with null.
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                val data = result.data
                val cb = filePathCallback
                if (cb != null) {
                    // A picker that answers OK without data is answered null, like a cancel.
                    val uris = data?.let { WebChromeClient.FileChooserParams.parseResult(result.resultCode, it) }
                    cb.onReceiveValue(uris)
                    filePathCallback = null
                }
            }
            Activity.RESULT_CANCELED -> {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        Logger.logDebug("$tag onCreateWindow ::")
        val ctx = contextRef.get()
        if (ctx is Activity && !ctx.isFinishing) {
            val popup = WebView(ctx).apply {
                webViewClient = WebViewClient()
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // The popup cannot itself open further windows.
                settings.setSupportMultipleWindows(false)
            }
            val dlg = Dialog(ctx).apply {
                setContentView(popup)
                window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                show()
                // Back steps through the popup's own history; on its first page it closes the
                // dialog and destroys the WebView.
                setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (popup.canGoBack()) {
                            popup.goBack()
                        } else {
                            dismiss()
                            popup.destroy()
                        }
                        true
                    } else false
                }
            }
            popup.webChromeClient = object : WebChromeClient() {
                // Runs when the popup's page calls window.close, tearing down the dialog and
                // WebView the same way the back key does.
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    Logger.logDebug("$tag onCloseWindow ::")
                    dlg.dismiss()
                    popup.destroy()
                }
            }
            // WebView places a WebViewTransport in resultMsg.obj; setting the popup there and
            // sending the message gives the new window to the page that called window.open, and
            // true reports that a window was made.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = popup
            resultMsg.sendToTarget()
            return true
        }
        // No window was made, so WebView is told that none was opened.
        return false
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger.logDebug("$tag onJsAlert :: $message")
        val ctx = contextRef.get() as? Activity
        if (ctx != null && !ctx.isFinishing) {
            val title = ctx.getString(R.string.common_noti_label)
            ConfirmDialog(ctx, title, message, false, JsAlertCallback(result))
        } else {
            // No screen to show it on: the page's script goes on at once.
            result.cancel()
        }
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger.logDebug("$tag onJsConfirm :: $message")
        val ctx = contextRef.get() as? Activity
        if (ctx != null && !ctx.isFinishing) {
            val title = ctx.getString(R.string.common_noti_label)
            // The alert passes false and the confirm passes true for ConfirmDialog's fourth
            // argument; each alert or confirm returns true so that WebView shows no default dialog
            // of its own.
            ConfirmDialog(ctx, title, message, true, JsConfirmCallback(result))
        } else {
            result.cancel()
        }
        return true
    }

    /**
     * Only defers to the default, so no loading progress is shown here.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        Logger.logDebug("$tag onShowFileChooser ::")

        // 이전 콜백 정리
        this.filePathCallback?.onReceiveValue(null)

        // 현재 콜백 보관 후 즉시 실행
        this.filePathCallback = filePathCallback
        // Only one upload can be pending, so any earlier callback has already been answered with
        // null; returning true promises WebView that this callback will be answered.
        launchFileChooser()
        return true
    }
}
