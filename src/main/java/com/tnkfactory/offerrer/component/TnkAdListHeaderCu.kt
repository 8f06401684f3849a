/*
 * Supplies the offerwall list header, with header menu, filter and join-item handling delegated to
 * an ITnkHeaderImpl instance. onCreateViewHolder stores the model and observes showJoinListItem to
 * push the join items and point unit into the header. bind then sets up the header menu and lays
 * the category list out as a grid. onCreateViewHolder must run before bind, since bind reads the
 * lateinit adListModel.
 */
package com.tnkfactory.offerrer.component

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tnkfactory.ad.R
import com.tnkfactory.ad.TnkAdListModel
import com.tnkfactory.ad.TnkRwdFilter
import com.tnkfactory.ad.basic.ITnkHeader
import com.tnkfactory.ad.basic.ITnkHeaderImpl
import com.tnkfactory.ad.rwd.data.MultiCampaignJoinListItem
import com.tnkfactory.ad.style.ITnkRwdHeader
import com.xwray.groupie.GroupieViewHolder

import java.util.ArrayList

class TnkAdListHeaderCu : ITnkRwdHeader(), ITnkHeader by ITnkHeaderImpl() {

    lateinit var adListModel: TnkAdListModel

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        initHeaderMenu(viewHolder.itemView, adListModel)

        try {
            rvCategory?.run {
                // GridLayoutManager rejects a span count below one, so an empty category set still
                // gives one column; three categories give three columns.
                val colCount = if(adListModel.rwdFilter.categorySet.size < 1) 1 else adListModel.rwdFilter.categorySet.size
                layoutManager = GridLayoutManager(viewHolder.itemView.context, colCount, RecyclerView.VERTICAL, false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onChangeFilter(filter: TnkRwdFilter) {
        updateFilter(filter)
    }

    override fun onCreateViewHolder(adListModel: TnkAdListModel) {
        this.adListModel = adListModel
        adListModel.showJoinListItem.observe(this) {
            val items = adListModel.multiJoinItems.value!!
            val pointUnit = adListModel.pubInfo.pnt_unit
            setJoinItem(items as ArrayList<MultiCampaignJoinListItem>, pointUnit)
        }
    }
    override val layout: Int
        get() = R.layout.com_tnk_offerwall_header

    override fun onReceiveMessage() {}
}
