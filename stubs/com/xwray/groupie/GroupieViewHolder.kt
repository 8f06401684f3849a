// Stand-in for Groupie's GroupieViewHolder (not served on Maven Central): the view holder an item binds.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Only the constructor is here, whereas Groupie's GroupieViewHolder also keeps the item bound to
 * it and its extras.
 */
open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
