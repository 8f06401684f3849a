/*
 * Shows the error message via the host navigator's dialog, passing a do-nothing callback.
 */
package com.tnkfactory.ad.basic

import com.tnkfactory.ad.TnkError

internal class EmbedNewListErrorDialog(
    private val newList: TnkEmbedNewList,
    private val error: TnkError
) {
    fun show() {
        newList.host.navi.showDialog(newList.mContext, error.message, NoOpCallback)
    }
}
