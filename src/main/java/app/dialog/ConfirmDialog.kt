/*
 * Builds and immediately shows a non-cancelable dialog with a title, a message, an OK button and,
 * when confirm is true, a Cancel button. All setup runs in the constructor, so creating an
 * instance is what displays it. Each button dismisses the dialog first and then reports the choice
 * to the DialogCallback.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import app.databinding.CommonDialogBinding

class ConfirmDialog(
    private val activity: Activity,
    private val title: String,
    private val content: String,
    private val confirm: Boolean,
    private val listener: DialogCallback
) : AlertDialog.Builder(activity) {
    
    private var binding: CommonDialogBinding = CommonDialogBinding.inflate(LayoutInflater.from(activity))
    
    
    private lateinit var dialog: AlertDialog
    
    
    init {
        dialog = AlertDialog.Builder(activity).create()
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setView(binding.root)
        // With cancel disabled, back presses and outside taps do nothing, so the listener is
        // reached only through the buttons.
        dialog.setCancelable(false)
        
        binding.apply {
            if (confirm) {
                cancelButton.visibility = View.VISIBLE
                okButton.visibility = View.VISIBLE
            } else {
                cancelButton.visibility = View.GONE
                okButton.visibility = View.VISIBLE
            }
            
            titleText.text = title
            messageText.text = content
            
            cancelButton.setOnClickListener { view -> onCancelClick(dialog, this@ConfirmDialog, view) }
            okButton.setOnClickListener { view -> onConfirmClick(dialog, this@ConfirmDialog, view) }
        }
        
        // If the activity is finishing, the dialog is not shown and neither callback will fire.
        if (!activity.isFinishing && !dialog.isShowing) {
            dialog.show()
        }
    }
    
    
    //---------------------
    //region [ onClick event handler ]
    companion object {
        private fun onCancelClick(dialog: AlertDialog, that: ConfirmDialog, view: View) {
            dialog.dismiss()
            
            that.listener.onCancel()
        }
        
        
        private fun onConfirmClick(dialog: AlertDialog, that: ConfirmDialog, view: View) {
            dialog.dismiss()
    
            that.listener.onConfirm()
        }
    }
    //endregion
    //---------------------
}
