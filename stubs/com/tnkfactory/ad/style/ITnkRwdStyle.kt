// Stand-in for the TNK reward-ad SDK's style hooks (ITnkRwdHeader, ITnkRwdToolbar) that let an app supply the offerwall's header and toolbar.
package com.tnkfactory.ad.style

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.tnkfactory.ad.TnkAdListModel
import com.tnkfactory.ad.TnkRwdFilter
import com.xwray.groupie.GroupieViewHolder

/** 목록 첫 항목으로 보이는 헤더. 화면(Activity)의 생명주기를 따른다 */
abstract class ITnkRwdHeader : LifecycleOwner {
    internal val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry

    abstract val layout: Int
    abstract fun onCreateViewHolder(adListModel: TnkAdListModel)
    abstract fun bind(viewHolder: GroupieViewHolder, position: Int)
    abstract fun onReceiveMessage()
    abstract fun onChangeFilter(filter: TnkRwdFilter)
}

interface ITnkRwdToolbar {
    fun onCreateView(activity: Activity, inflater: LayoutInflater, parent: ViewGroup, adListModel: TnkAdListModel): View?
    fun onReceiveMessage()
    fun onChangeFilter(filter: TnkRwdFilter)
}
