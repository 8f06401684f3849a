/*
 * Shows an offerwall list embedded in this activity. start passes an app id in the intent, and
 * onCreate shows a progress dialog while TnkOfferwall loads. On success the list view for that id
 * is added to the contents container, and on failure a toast shows the error message. Because
 * binding is lazy, the content view is set only when onSuccess first reads it.
 */
package com.tnkfactory.offerrer.scene

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.tnkfactory.ad.TnkError
import com.tnkfactory.ad.TnkOfferwall
import com.tnkfactory.ad.TnkResultListener
import com.tnkfactory.offerrer.R
import com.tnkfactory.offerrer.databinding.ActivityTnkEmbedBinding

class TnkEmbedActivity : AppCompatActivity() {

    val binding: ActivityTnkEmbedBinding by lazy {
        DataBindingUtil.setContentView(this, R.layout.activity_tnk_embed)
    }

    val offerwall : TnkOfferwall by lazy {
        TnkOfferwall(this)
    }
    /**
     * A missing extra yields 0.
     */
    val appId: Long
        get() = intent.getLongExtra("appId", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Theme 0 selects the dialog's default theme.
        val progressDialog = ProgressDialog(this, 0)
        progressDialog.show()

        offerwall.load(object : TnkResultListener {
            override fun onFail(error: TnkError) {
                progressDialog.dismiss()
                Toast.makeText(this@TnkEmbedActivity, "error : ${error.message}", Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess() {
                progressDialog.dismiss()
                binding.contents.addView(offerwall.getAdListView(appId))

            }
        })
    }

    companion object {

        @JvmStatic
        fun start(context: Context, appId: Long? = 0) {
            val intent = Intent(context, TnkEmbedActivity::class.java).apply {
                putExtra("appId", appId)
            }
            context.startActivity(intent)
        }
    }
}
