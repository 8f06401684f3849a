/*
 * Prompts the user to update and records how long the prompt stayed open. On construction it logs
 * a start event, starts an ElapsedTimer and, when a card number is stored, shows that number as a
 * barcode with its formatted text. forceUpdate hides the Later button. Either button logs an end
 * event with the timer's elapsed milliseconds, dismisses the dialog and calls the DialogCallback:
 * Later calls onCancel and Update calls onConfirm.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import app.databinding.UpdateDialogBinding
import app.util.BarcodeGenerator
import app.util.PrefStore
import app.timer.ElapsedTimer
import kr.co.lorsanix.mpas.MAXY

class UpdateDialog(
    private val activity: Activity,
    private val forceUpdate: Boolean,
    private val listener: DialogCallback
) : AlertDialog.Builder(activity) {
    
    private lateinit var dialog: AlertDialog
    private var binding: UpdateDialogBinding = UpdateDialogBinding.inflate(LayoutInflater.from(activity))
    
    
    init {
        dialog = AlertDialog.Builder(activity).create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setView(binding.root)
        dialog.setCancelable(false)
    
        val cardNumber = PrefStore.getInstance().getCardNumber()
        // The timer starts at construction and is shared by both click handlers, so the end event
        // reports the time from creation to the tap.
        val timer = ElapsedTimer().also {
            MAXY.getInstance().logEvent(1048592L, "update_PS", "업데이트 시작", 0)
        }
        
        binding.apply {
            if (!TextUtils.isEmpty(cardNumber)) {
                qrContainer.visibility = View.VISIBLE
    
                // The barcode is rendered at 400 by 30. The non-empty check above is what makes
                // the !! on the next line hold.
                val bmp = BarcodeGenerator.createBarcode(cardNumber, 400, 30)
                qrImage.setImageBitmap(bmp)
                qrText.text = BarcodeGenerator.formatNumber(cardNumber!!)
                
            } else {
                qrContainer.visibility = View.GONE
            }
            
            // Because the dialog is also not cancelable, a forced update leaves the user only the
            // path to onConfirm.
            if (forceUpdate) {
                updateButton.visibility = View.VISIBLE
                laterButton.visibility = View.GONE
                
            } else {
                updateButton.visibility = View.VISIBLE
                laterButton.visibility = View.VISIBLE
            }
            
            laterButton.setOnClickListener { onLaterClick(timer, dialog, this@UpdateDialog, it) }
            updateButton.setOnClickListener { onUpdateClick(timer, dialog, this@UpdateDialog, it) }
        }
        
        // Unlike the other dialogs, this check does not look at whether the activity is finishing.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }
    
    
    //================
    // event handler
    //================

    companion object {
        private fun onLaterClick(
            timer: ElapsedTimer,
            dialog: AlertDialog,
            that: UpdateDialog,
            view: View
        ) {
            MAXY.getInstance().logEvent(1048593L, "update_PF", "업데이트 종료", timer.elapsedMillis())
            dialog.dismiss()

            that.listener.onCancel()
        }
        
        
        private fun onUpdateClick(
            timer: ElapsedTimer,
            dialog: AlertDialog,
            that: UpdateDialog,
            view: View
        ) {
            MAXY.getInstance().logEvent(1048593L, "update_PF", "업데이트 종료", timer.elapsedMillis())
            dialog.dismiss()
    
            that.listener.onConfirm()
        }
    }
    
    
}
