/*
 * Offline screen that IntroActivity launches for a result. showFailInfo renders the saved card
 * number as a Code 128 barcode plus formatted text, or hides that area when no number is stored.
 * The retry button sets RESULT_OK only when the network is connected and then finishes after 850
 * ms. Back is ignored, so within this code the screen closes only through a successful retry.
 */
package com.ixvatix.membership.view.activity

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.payment.webview.LoadingDialogActivity
import app.databinding.NetworkFailBinding
import app.util.AppUtils
import app.util.BarcodeGenerator
import app.util.Logger
import app.util.PrefStore

class NetworkFailActivity : LoadingDialogActivity() {

    private lateinit var binding: NetworkFailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = NetworkFailBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        initLoad()
    }

    /**
     * When still offline nothing happens: no result is set and the screen stays open.
     */
    private fun onRetryClick(activity: NetworkFailActivity, view: View) {
        if (AppUtils.isNetworkConnected(activity)) {
            activity.setResult(Activity.RESULT_OK)

            // The result is set before the delayed finish, so the caller sees RESULT_OK once the
            // 850 ms delay has elapsed.
            Handler(Looper.getMainLooper()).postDelayed({
                finishDelayed(activity)
            }, 850)
        }
    }

    private fun finishDelayed(activity: NetworkFailActivity) {
        activity.finish()
    }

    private fun initLoad() {
        Logger.logDebug("initLoad()")

        showFailInfo()

        binding.toolbar.retryButton.setOnClickListener { view ->
            onRetryClick(activity = this, view)
        }
    }

    private fun showFailInfo() {
        // 240 by 56 dp is converted to pixels for the barcode bitmap size.
        val barcodeWidth = AppUtils.dpToPx(this, 240)
        val barcodeHeight = AppUtils.dpToPx(this, 56)

        val cardNumber = PrefStore.getInstance().getCardNumber()

        // A null or empty number hides the image, the text and the group. If generateCode128
        // returns null, the text and group are still shown but the image is left unchanged.
        if (cardNumber.isNullOrEmpty().not()) {
            val bmp: Bitmap? = BarcodeGenerator.generateCode128(cardNumber, barcodeWidth, barcodeHeight, 0)

            bmp?.let { binding.toolbar.qrImage.setImageBitmap(it) }

            binding.toolbar.numberText.text = BarcodeGenerator.formatNumber(cardNumber)
            binding.toolbar.infoGroup.visibility = View.VISIBLE
        } else {
            binding.toolbar.qrImage.visibility = View.GONE
            binding.toolbar.numberText.visibility = View.GONE
            binding.toolbar.infoGroup.visibility = View.GONE
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
    }
}
