/*
 * Shows a non-cancelable waiting dialog that displays queue progress from Netfunnel callbacks,
 * along with the stored card number as a Code 128 barcode. The companion keeps one shared dialog
 * per caller Context. show() replaces the dialog when a different Context arrives and leaves it
 * unshown if the Activity is finishing. Callbacks to netfunnelMessage are posted to a main-looper
 * Handler that onCreate builds, so the dialog must be shown before events arrive. The handler
 * updates progress for continue codes; success, stop, other unmatched codes and exceptions log the
 * end event and dismiss the dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixvatix.membership.R

import java.text.DecimalFormat

import kr.co.lorsanix.mpas.MAXY

import app.util.AppUtils
import app.util.BarcodeGenerator
import app.util.PrefStore

import app.timer.ElapsedTimer

import netfunnel.Netfunnel

class NetfunnelDialog(context: Context, themeResId: Int) : Dialog(context, themeResId), Netfunnel.NetfunnelListener {

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: NetfunnelDialog? = null

        /**
         * The Context the current instance was created for, compared by identity only.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        /**
         * 현재 Instance 강제 dismiss
         */
        fun dismissInstance() {
            // Does nothing when there is no instance; it does not clear the field, so
            // getOrCreateDialog nulls it separately.
            instance?.dismiss()
        }

        /**
         * 외부 Context가 같은지 비교
         */
        private fun isSameContext(context: Context): Boolean {
            return appContext === context
        }

        /**
         * 외부 Context 저장
         */
        private fun saveContext(context: Context) {
            appContext = context
        }

        /**
         * Instance 생성 및 반환, Context가 다르거나, Instance가 null 일때 생성
         */
        private fun getOrCreateDialog(context: Context): NetfunnelDialog {
            // On the first call appContext is null, so this branch also runs then; any old dialog
            // is dismissed and dropped so the new one binds to the caller's Activity.
            if (!isSameContext(context)) {
                // 외부 context가 다른 경우
                dismissInstance()
                instance = null
            }

            if (instance == null) {
                // The theme is fixed here to the transparent style, whatever obtainInstance would
                // accept.
                instance = obtainInstance(context, R.style.netfunnel_simple_transparent)
                saveContext(context)
            }

            // The cast holds because the block above assigns instance whenever it is null.
            return instance as NetfunnelDialog
        }

        /**
         * Instance 생성 및 반환
         */
        @Synchronized
        fun obtainInstance(context: Context, themeResId: Int): NetfunnelDialog {
            // An existing instance is returned as is, even when themeResId differs from the one it
            // was built with.
            var dialog = instance
            if (dialog == null) {
                // instance를 새로 생성
                dialog = NetfunnelDialog(context, themeResId)
                instance = dialog
            }

            return dialog
        }

        fun show(context: Context): NetfunnelDialog {
            val dialog = getOrCreateDialog(context)
            try {
                // A finishing Activity gets the dialog back created but unshown.
                if ((context as Activity).isFinishing) {
                    return dialog
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (!(context as Activity).isFinishing) {
                // finish 상태가 아니면 dialog를 show
                dialog.show()
            }

            return dialog
        }

    }

    // UI
    private lateinit var textWaitTimeSecond: TextView
    private lateinit var btnLaterClose: TextView
    private lateinit var textBarcode: TextView
    private lateinit var layoutDialog: ConstraintLayout
    private lateinit var imageBarcode: ImageView
    private lateinit var btnClose: ImageView

    /**
     * Its elapsedMillis() is the duration sent with the end event.
     */
    private val waitTimer: ElapsedTimer = ElapsedTimer()
    /**
     * Created in onCreate, so netfunnelMessage can only forward events after the dialog has been
     * shown once.
     */
    private lateinit var handler: Handler

    /**
     * Set from the most recent callback; both close buttons call close() on it.
     */
    private lateinit var netfunnel: Netfunnel

    private fun bindViews() {
        textWaitTimeSecond = findViewById(R.id.text_wait_time_second)
        btnLaterClose = findViewById(R.id.btn_later_close)
        btnClose = findViewById(R.id.btn_close)
        textBarcode = findViewById(R.id.text_barcode)
        layoutDialog = findViewById(R.id.layout_dialog)
        imageBarcode = findViewById(R.id.image_barcode)
    }

    /**
     * Runs on every path that ends the wait (success, stop, unmatched code, exception), so the end
     * event always carries the elapsed time so far.
     */
    private fun logWaitEnd() {
        // 넷퍼넬 - 종료
        MAXY.getInstance().logEvent(1048593L, "netFunnel_PF", "넷터넬 종료", waitTimer.elapsedMillis())
    }

    private fun updateProgress(progress: Float) {
        // The Float is truncated toward zero, e.g. 42.9 becomes 42; ProgressBar clamps the value
        // to its own range.
        findViewById<ProgressBar>(R.id.progress_wait_timer).progress = progress.toInt()
    }

    @SuppressLint("StringFormatInvalid")
    private fun updateWaitTimeText(funnel: Netfunnel, time: Float) {
        // Caps the shown wait at maxWaitTime only when that is positive, e.g. max 60 and time 75.4
        // shows 60; zero or less disables the cap.
        val waitTime = if (funnel.config().maxWaitTime() > 0 && time > funnel.config().maxWaitTime()) {
            funnel.config().maxWaitTime().toFloat()
        } else {
            time
        }

        // "#,##0" rounds to a whole number with grouping, e.g. 1234.6 formats as "1,235" in a
        // comma-grouping locale.
        val textWaitTime = context.getString(R.string.netfunnel_waittime_text, DecimalFormat("#,##0").format(waitTime))
        textWaitTimeSecond.text = textWaitTime
    }

    /**
     * May be called off the main thread; the code value and funnel travel in a Message so all view
     * work happens in handleMessage.
     */
    override fun netfunnelMessage(pNetfunnel: Netfunnel, eventCode: Netfunnel.NetfunnelCode) {
        Log.d(":netfunnel FuncUser", "NetfunnelDialog.netfunnelMessage() start")
        try {
            netfunnel = pNetfunnel
            val msg = handler.obtainMessage()
            msg.what = eventCode.value()
            msg.obj = pNetfunnel
            handler.sendMessage(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d(":netfunnel FuncUser", "NetfunnelDialog.netfunnelMessage() end")
    }

    private fun showBarcode() {
        val width = AppUtils.dpToPx(context, 240)
        val height = AppUtils.dpToPx(context, 56)

        val cardNumber = PrefStore.getInstance().getCardNumber()
        // With no stored card number, both barcode views are hidden.
        if (cardNumber.isNullOrEmpty()) {
            imageBarcode.visibility = View.GONE
            textBarcode.visibility = View.GONE
        } else {
            // The size is 240x56 dp converted to pixels; if no bitmap comes back, the image is
            // left as is but the number text is still set.
            val bitmap = BarcodeGenerator.generateCode128(cardNumber, width, height, 0)
            if (bitmap != null) {
                imageBarcode.setImageBitmap(bitmap)
            }

            textBarcode.text = BarcodeGenerator.formatNumber(cardNumber)
        }
    }

    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bindViews looks views up in this layout, so it must come after setContentView.
        setContentView(R.layout.dialog_netfunnel)

        bindViews()

        // 넷퍼넬 - 시작
        MAXY.getInstance().logEvent(1048592L, "netFunnel_PS", "넷퍼넬 시작", 0L)

        // Both buttons close the funnel and then dismiss the dialog in the same way.
        btnClose.setOnClickListener {
            try {
                netfunnel.close()
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        btnLaterClose.setOnClickListener {
            try {
                netfunnel.close()
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Bound to the main looper so the view updates below run on the UI thread.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                try {
                    // Turns msg.what back into the code that netfunnelMessage packed.
                    val code = Netfunnel.NetfunnelCode.fromValue(msg.what)
                    val funnel = msg.obj as Netfunnel

                    Log.d(":netfunnel", "UserSimpledialog::handleMessage -> code: $code / ${funnel.result().message()} ttl=${funnel.result().ttl()}")

                    if (code.isContinue()) {
                        // 대기중 타이머 상태
                        layoutDialog.visibility = View.VISIBLE
                        val waitInfo = funnel.waitInfo()
                        // ContinueInterval only makes the layout visible; other continue codes
                        // also refresh the progress bar and wait text.
                        if (Netfunnel.NetfunnelCode.ContinueInterval != code) {
                            updateProgress(waitInfo.progress())
                            updateWaitTimeText(funnel, waitInfo.waitTime())
                        }
                    } else if (code.isSuccess()) {
                        // 성공
                        when (code) {
                            Netfunnel.NetfunnelCode.Success -> {
                            }
                            Netfunnel.NetfunnelCode.NotUsed -> {
                            }
                            Netfunnel.NetfunnelCode.Bypass -> {
                            }
                            Netfunnel.NetfunnelCode.ErrorBypass -> {
                            }
                            Netfunnel.NetfunnelCode.ExpressNumber -> {
                            }
                            else -> {
                            }
                        }

                        // Every success code ends the same way, whichever branch above matched.
                        logWaitEnd()
                        dismiss()
                    } else if (code.isFail()) {
                        // 실패
                        if (code == Netfunnel.NetfunnelCode.Block) {
                            // 차단

                        } else if (code == Netfunnel.NetfunnelCode.Success) {
                            // 성공
                        }
                    } else if (code.isStop()) {
                        Log.d(":netfunnel isStop()", "code.isStop()")
                        logWaitEnd()
                        dismiss()

                    } else {
                        // 서비스 오류
                        Netfunnel.NetfunnelCode.ErrorService
                        // Codes that fall into none of the continue, success, fail or stop groups
                        // also end the wait.
                        logWaitEnd()
                        dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception during dispatch, such as a failed cast of msg.obj, ends the
                    // wait rather than leaving the dialog open.
                    logWaitEnd()
                    dismiss()
                }
            }
        }

        // Back press and outside touches cannot close the dialog; only the buttons or the handler
        // dismiss it.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        showBarcode()

    }

}
