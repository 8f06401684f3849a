/*
 * Shows a non-cancelable message dialog with no title, built from the EmptyTitleDialogBinding
 * layout. Everything happens in the constructor: the dialog is created, filled and shown at once.
 * OK is always visible and Cancel only when confirm is true. A tap dismisses the dialog before
 * calling onConfirm or onCancel on the DialogCallback.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import app.databinding.EmptyTitleDialogBinding

class MessageDialog(
    private val activity: Activity,
    private val content: String,
    private val confirm: Boolean,
    private val listener: DialogCallback
) : AlertDialog.Builder(activity) {
    
    private var binding: EmptyTitleDialogBinding = EmptyTitleDialogBinding.inflate(LayoutInflater.from(activity))
    
    
    private lateinit var dialog: AlertDialog
    
    
    init {
        dialog = AlertDialog.Builder(activity).create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setView(binding.root)
        dialog.setCancelable(false)
        
        binding.apply {
            // With confirm false, only OK remains, so onCancel can never be reached.
            if (confirm) {
                cancelButton.visibility = View.VISIBLE
                okButton.visibility = View.VISIBLE
            } else {
                cancelButton.visibility = View.GONE
                okButton.visibility = View.VISIBLE
            }
            
            messageText.text = content
    
            cancelButton.setOnClickListener { view -> onCancelClick(dialog, this@MessageDialog, view) }
            okButton.setOnClickListener { view -> onConfirmClick(dialog, this@MessageDialog, view) }
        }
        
        // Nothing is shown for a finishing activity, and no callback is delivered in that case.
        if (!activity.isFinishing && !dialog.isShowing) {
            dialog.show()
        }
    }
    
    
    //---------------------
    //region [ onClick event handler ]
    companion object {
        private fun onCancelClick(dialog: AlertDialog, that: MessageDialog, view: View) {
            dialog.dismiss()
            
            that.listener.onCancel()
        }
        
        
        private fun onConfirmClick(dialog: AlertDialog, that: MessageDialog, view: View) {
            dialog.dismiss()
    
            that.listener.onConfirm()
        }
    }
    //endregion
    //---------------------
}
