/*
 * Binds a list of Contact records to ListView rows, each showing a photo, a name, a formatted
 * number and a checkbox icon with three states. Callers pass the list to setContacts, which
 * triggers a redraw. getView then reuses recycled rows through a holder kept in the row's tag and
 * redraws every field from the contact at that position. Taps on the row or on the icon both reach
 * clickItemListener with the contact and its position. The adapter never changes isChecked itself,
 * so a new selection shows only after the caller updates the data and calls setContacts again.
 * clickItemListener is lateinit and must be set before any click.
 */
package app.contact.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.listener.ContactClickListener
import app.util.AppUtils
import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.Contact
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

class ContactCheckAdapter(private var context: Context) : BaseAdapter() {
    /**
     * Starts empty, so getCount returns 0 until setContacts is called.
     */
    private var contacts: List<Contact> = ArrayList()
    lateinit var clickItemListener: ContactClickListener<Contact>

    class ContactCheckViewHolder {
        lateinit var ivContactImg: CircleImageView
        lateinit var tvContactName: TextView
        lateinit var tvContactNumber: TextView
        lateinit var cbContactSelect: ImageView
    }

    /**
     * Keeps the given list itself rather than a copy; notifyDataSetChanged makes the list view ask
     * again for the count and the rows.
     */
    fun setContacts(contacts: List<Contact>) {
        this.contacts = contacts
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Contact {
        return contacts[position]
    }

    /**
     * The position doubles as the id, so a contact's id changes whenever the list is reordered or
     * replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return contacts.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ContactCheckViewHolder
        var rowView: View? = convertView
        // Only a newly inflated row pays for inflation and findViewById; storing the holder in the
        // tag lets a recycled row skip both.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_contact_radio, parent, false)
            holder = ContactCheckViewHolder()
            holder.ivContactImg = rowView.findViewById(R.id.iv_contact_img)
            holder.tvContactName = rowView.findViewById(R.id.tv_contact_name)
            holder.tvContactNumber = rowView.findViewById(R.id.tv_contact_number)
            holder.cbContactSelect = rowView.findViewById(R.id.cb_contact_select)
            rowView.tag = holder
        } else {
            holder = rowView.tag as ContactCheckViewHolder
        }

        val item: Contact = contacts.get(position)
        // A null or empty photoUri falls back to the bundled placeholder. An image is loaded on
        // every bind, so a recycled row never keeps the previous contact's photo.
        if (item.photoUri.isNullOrEmpty()) {
            Glide.with(rowView.context)
                .load(R.drawable.mask_group)
                .into(holder.ivContactImg)
        } else {
            Glide.with(rowView.context)
                .load(item.photoUri)
                .into(holder.ivContactImg)
        }

        holder.tvContactName.setText(item.name)
        holder.tvContactNumber.setText(
            AppUtils.formatPhoneNumber(item.phoneNumber, false)
        )

        // Disabled takes priority over checked: a contact that is both disabled and checked still
        // shows the disabled icon.
        if (!item.isDisabled) {
            if (item.isChecked) {
                holder.cbContactSelect.setImageResource(R.drawable.check_box_on)
            } else {
                holder.cbContactSelect.setImageResource(R.drawable.check_box_off)
            }
        } else {
            holder.cbContactSelect.setImageResource(R.drawable.check_box_disabled)
        }
        // Set again on every bind so the lambda captures this row's current item and position, not
        // those from the row's earlier use.
        holder.cbContactSelect.setOnClickListener {
            clickItemListener.onItemClick(item, position)
        }
        // A tap on the row is forwarded to the icon's click, so both paths share one handler.
        rowView.setOnClickListener {
            holder.cbContactSelect.performClick()
        }

        return rowView
    }
}
