// Stand-in for the TNK reward-ad SDK's header menu (ITnkHeader, ITnkHeaderImpl) and embedded list host (TnkEmbedNewList).
package com.tnkfactory.ad.basic

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tnkfactory.ad.R
import com.tnkfactory.ad.TnkAdListModel
import com.tnkfactory.ad.TnkRwdFilter
import com.tnkfactory.ad.rwd.data.MultiCampaignJoinListItem

interface ITnkHeader {
    val rvCategory: RecyclerView?
    fun initHeaderMenu(view: View, adListModel: TnkAdListModel)
    fun updateFilter(filter: TnkRwdFilter)
    fun setJoinItem(items: ArrayList<MultiCampaignJoinListItem>, pointUnit: String)
}

class ITnkHeaderImpl : ITnkHeader {
    override var rvCategory: RecyclerView? = null
    private var joinText: TextView? = null
    private var filter: TnkRwdFilter? = null

    override fun initHeaderMenu(view: View, adListModel: TnkAdListModel) {
        rvCategory = view.findViewById(R.id.com_tnk_off_category)
        joinText = view.findViewById(R.id.com_tnk_off_join)
        filter = adListModel.rwdFilter
    }

    override fun updateFilter(filter: TnkRwdFilter) {
        this.filter = filter
    }

    /** 참여 중인 광고 수 표시 */
    override fun setJoinItem(items: ArrayList<MultiCampaignJoinListItem>, pointUnit: String) {
        joinText?.text = "참여 중 ${items.size}건 $pointUnit"
    }
}

class TnkEmbedNewList(val mContext: Context) {
    val host = Host()

    class Host {
        val navi = Navi()
    }

    class Navi {
        fun showDialog(context: Context, message: String?, onClose: () -> Unit) {
            AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> onClose() }
                .show()
        }
    }
}
