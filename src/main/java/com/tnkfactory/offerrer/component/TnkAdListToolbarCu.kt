/*
 * Builds the offerwall toolbar. onCreateView inflates the toolbar layout into the parent and hands
 * it to the delegated ITnkHeaderImpl for the header menu. It then wires the close button to finish
 * the hosting activity, and filter changes go to the same delegate.
 */
package com.tnkfactory.offerrer.component

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tnkfactory.ad.TnkAdListModel
import com.tnkfactory.ad.TnkRwdFilter
import com.tnkfactory.ad.basic.ITnkHeader
import com.tnkfactory.ad.basic.ITnkHeaderImpl
import com.tnkfactory.ad.style.ITnkRwdToolbar
import com.tnkfactory.offerrer.R

class TnkAdListToolbarCu : ITnkRwdToolbar, ITnkHeader by ITnkHeaderImpl() {

    var root: View? = null

    override fun onChangeFilter(filter: TnkRwdFilter) {
        updateFilter(filter)
    }

    override fun onCreateView(
        activity: Activity,
        inflater: LayoutInflater,
        parent: ViewGroup,
        adListModel: TnkAdListModel
    ) : View? {
        // With attachToRoot true, inflate returns the parent rather than the toolbar layout, so
        // root and the returned view are that parent.
        root = inflater.inflate(R.layout.com_tnk_offerwall_toolbar, parent, true)

        initHeaderMenu(root!!, adListModel)

        root?.run {
            val btnClose = findViewById<View>(R.id.com_tnk_off_header_close)
            btnClose?.setOnClickListener { activity.finish() }
        }

        return root
    }

    override fun onReceiveMessage() {}
}
