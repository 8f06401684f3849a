/*
 * Reads the device's phone contacts off the main thread and passes them, with repeated numbers
 * removed, to a callback. loadContacts starts a thread that runs queryContacts, which reads phone
 * rows through the activity's content resolver, builds Contact objects, removes duplicates and
 * calls the callback on that same thread.
 */
package app.util

import android.provider.ContactsContract.CommonDataKinds
import app.payment.webview.LoadingDialogActivity
import com.ixvatix.membership.network.data.Contact
import java.util.ArrayList
import java.util.HashSet

class ContactsHelper(private val activity: LoadingDialogActivity) {
    fun loadContacts(callback: (ArrayList<Contact>) -> Unit) {
        Logger.logDebug("ContactsHelper getContacts")
        val arrayList = ArrayList<Contact>()
        // The callback runs on this worker thread, so UI work inside it needs a switch to the main
        // thread.
        Thread {
            queryContacts(arrayList) {
                callback(it)
            }
        }.start()
    }

    private fun queryContacts(arrayList: ArrayList<Contact>, callback: (ArrayList<Contact>) -> Unit) {
        val baseUri = CommonDataKinds.Phone.CONTENT_URI
        val projection = arrayOf(
            CommonDataKinds.Phone.CONTACT_ID,
            CommonDataKinds.Phone.DISPLAY_NAME,
            CommonDataKinds.Phone.NUMBER,
            CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
        )
        Logger.logDebug("ContactsHelper getContacts baseUri : ${baseUri}")
        val order = "${CommonDataKinds.Phone.DISPLAY_NAME} COLLATE LOCALIZED ASC"
        // Only rows with a display name whose contact has a phone number are returned, and the
        // order sorts them by name using the locale's collation.
        val filter = "((${CommonDataKinds.Phone.DISPLAY_NAME} NOTNULL) AND (${CommonDataKinds.Phone.HAS_PHONE_NUMBER} == 1))"
        // A null cursor skips the loop, so the callback still runs with an empty list.
        val cursor = activity.contentResolver.query(baseUri, projection, filter, null, order)
        cursor?.apply {
            try {
                while (this.moveToNext()) {
                    // Indices follow the projection order, and a contact with several numbers
                    // yields one row, and so one Contact, per number.
                    val idIndex = this.getColumnIndex(projection[0])
                    val nameIndex = this.getColumnIndex(projection[1])
                    val numberIndex = this.getColumnIndex(projection[2])
                    val imageIndex = this.getColumnIndex(projection[3])
                    val id = this.getInt(idIndex)
                    val name = this.getString(nameIndex)
                    val phoneNumber = this.getString(numberIndex)
                    val photoUri = this.getString(imageIndex)
                    arrayList.add(Contact(id, name, photoUri, phoneNumber))
                }
            } catch (e: Exception) {
                // Keep the contacts read so far
            } finally {
                this.close()
            }
        }

        // Drop contacts that repeat an already listed phone number
        val hashSet = HashSet<String>()
        val uniqueList = ArrayList<Contact>()
        arrayList.forEach {
            // The first occurrence in name order is kept, and numbers are compared as exact
            // strings, so copies of one number written in different formats all stay.
            if (hashSet.add(it.phoneNumber)) {
                uniqueList.add(it)
            }
        }
        callback.invoke(uniqueList)
    }
}
