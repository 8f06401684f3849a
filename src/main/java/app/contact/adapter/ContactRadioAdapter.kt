/*
 * Binds Contact records to ListView rows with a radio-style icon, following the same flow as the
 * checkbox adapter. setContacts swaps the list and triggers a redraw, and getView refills recycled
 * rows from the contact at each position. Clicks go to clickItemListener, and the caller must
 * update isChecked and rebind for the icon to change. The caller's data decides whether only one
 * contact is checked at a time; this adapter draws whatever flags it is given.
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

class ContactRadioAdapter(private var context: Context) : BaseAdapter() {
    /**
     * Empty until setContacts runs, so the list shows no rows before then.
     */
    private var contacts: List<Contact> = ArrayList()
    lateinit var clickItemListener: ContactClickListener<Contact>

    class ContactRadioViewHolder {
        lateinit var ivContactImg: CircleImageView
        lateinit var tvContactName: TextView
        lateinit var tvContactNumber: TextView
        lateinit var cbContactSelect: ImageView
    }

    /**
     * Replaces the list reference and asks the view to rebuild its rows; later changes made to the
     * same list appear only after another notify.
     */
    fun setContacts(contacts: List<Contact>) {
        this.contacts = contacts
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Contact {
        return contacts[position]
    }

    /**
     * Ids are simply positions and are not stable across data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return contacts.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ContactRadioViewHolder
        var rowView: View? = convertView
        // Inflation and view lookups happen only when no recycled row is offered; the tag holds
        // the holder for later reuse.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_contact_radio, parent, false)
            holder = ContactRadioViewHolder()
            holder.ivContactImg = rowView.findViewById(R.id.iv_contact_img)
            holder.tvContactName = rowView.findViewById(R.id.tv_contact_name)
            holder.tvContactNumber = rowView.findViewById(R.id.tv_contact_number)
            holder.cbContactSelect = rowView.findViewById(R.id.cb_contact_select)
            rowView.tag = holder
        } else {
            holder = rowView.tag as ContactRadioViewHolder
        }

        val item: Contact = contacts.get(position)
        // With no photoUri the placeholder drawable is loaded, so a reused row's image is always
        // replaced.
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

        // A disabled contact shows radio_off whatever its isChecked value, so it looks the same as
        // an unchecked one.
        if (!item.isDisabled) {
            if (item.isChecked) {
                holder.cbContactSelect.setImageResource(R.drawable.radio_on)
            } else {
                holder.cbContactSelect.setImageResource(R.drawable.radio_off)
            }
        } else {
            holder.cbContactSelect.setImageResource(R.drawable.radio_off)
        }
        // Rebinding replaces any earlier listener, so a click reports the contact now shown in
        // this row.
        holder.cbContactSelect.setOnClickListener {
            clickItemListener.onItemClick(item, position)
        }
        // Row taps trigger the icon's click handler, so the listener is called from either spot.
        rowView.setOnClickListener {
            holder.cbContactSelect.performClick()
        }

        return rowView
    }
}
