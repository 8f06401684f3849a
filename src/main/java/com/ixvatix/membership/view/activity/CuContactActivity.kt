/*
 * Lets the user pick one phone contact and hands its name and number back to the calling screen.
 * onCreate asks for READ_CONTACTS, and only a grant leads to loadContacts. That method normalizes
 * the numbers, keeps the valid ones, removes duplicates and fills the adapter. Taps, the search
 * watcher and confirmSelection all work on the shared contacts list. Confirming returns RESULT_OK
 * with "NAME" and "NUMBER" extras, and the close button returns RESULT_CANCELED.
 */
package com.ixvatix.membership.view.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.contact.adapter.ContactRadioAdapter
import app.databinding.ContactBinding
import app.dialog.DialogCallback
import app.dialog.MessageDialog
import app.payment.webview.LoadingDialogActivity
import app.util.AppUtils
import app.util.ContactsHelper
import app.util.Logger
import permission.PermissionCallback
import permission.PermissionRequest
import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.Contact
import java.text.DecimalFormat
import app.listener.ContactClickListener

class CuContactActivity : LoadingDialogActivity() {

    private lateinit var binding: ContactBinding
    private lateinit var imm : InputMethodManager
    private lateinit var contactAdapter: ContactRadioAdapter

    /**
     * Holds the full unfiltered list, and the checked flags live on these Contact objects.
     * loadContacts replaces it with a new list, so SearchTextWatcher reads it through activity
     * each time instead of keeping its own reference.
     */
    private var contacts = ArrayList<Contact>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContactBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()

        val callback = object : PermissionCallback {
            override fun onPermissionGranted() {
                loadContacts()
            }

            // On denial nothing is loaded, so contacts stays empty and confirmSelection returns
            // without showing a dialog.
            override fun onPermissionDenied(deniedPermissions: List<String>) {

            }
        }

        // loadContacts is reached only through callback onPermissionGranted().
        PermissionRequest.with(this)
            .setCallback(callback)
            .setDeniedMessage(getString(R.string.str_contact_permssion_denied_message))
            .setPermissions(Manifest.permission.READ_CONTACTS)
            .setCancelText(R.string.cancel)
            .setRationale(R.string.str_contact_permssion_phonebook)
            .setShowSettingGuide(true)
            .setSettingMessage(R.string.common_permission_setting)
            .start()
    }

    private fun initViews() {
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        binding.btnClose.setOnClickListener {
            onCancelClick()
        }
        contactAdapter = ContactRadioAdapter(this)
        binding.rvContact.adapter = contactAdapter
        contactAdapter.clickItemListener = object : ContactClickListener<Contact>{
            override fun onItemClick(item: Contact, position: Int) {
                Logger.logError("OnClickItemListener position : $position, contact : $item")
                hideKeyboard()

                // Walks the full list rather than the visible filtered one, so a tap also unchecks
                // a contact that the current search hides. This keeps the selection to one
                // contact.
                for (i in contacts.indices) {
                    val contact = contacts[i]
                    contact.isChecked = (item == contact)
                }
                contactAdapter.notifyDataSetChanged()
            }
        }
        binding.btnInvite.setOnClickListener {
            confirmSelection()
        }
        binding.btnClear.setOnClickListener {
            clearSearch()
        }
        // The search key only hides the keyboard, because filtering already happens in the text
        // watcher.
        binding.etSearchEt.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                return@OnEditorActionListener true
            }
            false
        })
        binding.etSearchEt.addTextChangedListener(SearchTextWatcher(binding, this))
    }

    private fun clearSearch() {
        // 검색어 초기화
        binding.etSearchEt.requestFocus()
        // Setting empty text fires SearchTextWatcher, which restores the full list, the full count
        // and the all-contacts empty message, and hides the clear button.
        binding.etSearchEt.setText("")
    }

    private fun confirmSelection() {
        // 여러 명 선택 중 1명 선택 처리 로직
        val selectedContacts = contacts.filter { !it.isDisabled && it.isChecked }

        // If nothing is checked, the method returns silently and no confirmation is shown.
        if (selectedContacts.isNullOrEmpty() || selectedContacts.size == 0) return

        val message = getString(R.string.contact_select_confirm_message)

        MessageDialog(
            this,
            message,
            true,
            object : DialogCallback {
                override fun onConfirm() {
                    // The tap handler checks at most one contact, so the first element is the
                    // user's choice.
                    val contact = selectedContacts[0]
                    val data = Intent().apply {
                        putExtra("NAME",contact.name)
                        putExtra("NUMBER",contact.phoneNumber)
                    }
                    setResult(RESULT_OK, data)
                    finish()
                }

                override fun onCancel() {
                }
            }
        )
    }

    class SearchTextWatcher(private val binding: ContactBinding, private val activity: CuContactActivity) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // 50ms 후 입력값으로 목록 필터링
            Handler(Looper.getMainLooper()).postDelayed({
                filterContacts(s)
            },50)
        }

        override fun afterTextChanged(s: Editable) {
        }

        private fun filterContacts(s: CharSequence) {
            if (s.isNotEmpty()) {
                binding.btnClear.visibility = View.VISIBLE

                val filtered = activity.contacts.filter {
                    // The match is a case-sensitive substring test on the name or on the
                    // normalized number. For example, "1234" matches "01012345678".
                    it.name.contains(s.toString(), ignoreCase = false) ||
                            it.phoneNumber.contains(s.toString(), ignoreCase = false)
                }
                activity.contactAdapter.setContacts(filtered)
                // The count shows only the matches, with grouping, so 1234 is shown as "1,234".
                activity.binding.txtCountNumber.text = DecimalFormat("#,##0").format(filtered.size)
                binding.rvContact.visibility = if (filtered.isNotEmpty()) View.VISIBLE else View.GONE
                binding.tvMenuSearchEmpty.visibility = if (filtered.isNotEmpty()) View.GONE else View.VISIBLE
                binding.tvMenuSearchEmpty.text = activity.getString(R.string.contact_search_no_result)
            } else {
                binding.btnClear.visibility = View.GONE
                // An empty query shows the whole list again and uses the all-contacts empty
                // message instead of the no-result one.
                activity.contactAdapter.setContacts(activity.contacts)
                activity.binding.txtCountNumber.text = DecimalFormat("#,##0").format(activity.contacts.size)
                binding.rvContact.visibility = if (activity.contacts.isNotEmpty()) View.VISIBLE else View.GONE
                binding.tvMenuSearchEmpty.visibility = if (activity.contacts.isNotEmpty()) View.GONE else View.VISIBLE
                binding.tvMenuSearchEmpty.text = activity.getString(R.string.contact_all_no_result)
            }
        }
    }

    private fun loadContacts() {
        // 연락처 조회 서비스에서 연락처 가져오기
        val contactsHelper = ContactsHelper(this)
        contactsHelper.loadContacts { loadedContacts ->

            Logger.logDebug("getContacts -----------------------------")

            // The list is cleared before it is refilled, so loading again does not add duplicates
            // of earlier results.
            contacts.clear() // 기존 연락처 초기화

            loadedContacts.forEach {
                // Numbers are normalized before validation and storage. For example, "+82
                // 10-1234-5678" becomes "0 10-1234-5678", then "010-1234-5678", then
                // "01012345678".
                val phoneNumber = it.phoneNumber.replace("+82", "0").replace(" ", "").replace("-", "")
                Log.d("getContacts", "name : ${it.name}, number : ${it.phoneNumber}")
                // Contacts whose normalized number fails AppUtils.isValidPhoneNumber are dropped
                // and never shown.
                if (AppUtils.isValidPhoneNumber(phoneNumber)) {
                    val contact = Contact(
                        id = it.id,
                        name = it.name,
                        photoUri = it.photoUri,
                        phoneNumber = phoneNumber,
                        isChecked = false,
                        isDisabled = false
                    )
                    contacts.add(contact)
                }
            }
            // View updates and the reassignment of contacts are done on the UI thread.
            runOnUiThread {

                // distinctBy keeps the first contact for each normalized number, so two entries
                // both saved as 01012345678 show up once.
                contacts = contacts.distinctBy { it.phoneNumber }.toCollection(ArrayList())

                // 어탭터 초기화
                contactAdapter.setContacts(contacts)
                binding.txtCountNumber.text = DecimalFormat("#,##0").format(contacts.size)
                binding.rvContact.visibility = if (contacts.isNotEmpty()) View.VISIBLE else View.GONE
                binding.tvMenuSearchEmpty.visibility = if (contacts.isNotEmpty()) View.GONE else View.VISIBLE
                binding.tvMenuSearchEmpty.text = getString(R.string.contact_all_no_result)

                Logger.logDebug("getContacts size : ${contacts.size}")
                contacts.forEach {
                    Logger.logDebug("getContacts name : ${it.name}, number : ${it.phoneNumber}")
                }
                Logger.logDebug("getContacts -----------------------------")

            }
        }
    }

    /**
     * 키보드 숨기기
     */
    fun hideKeyboard() {
        // The keyboard is hidden using the decor view's application window token, so it works
        // whichever view has focus.
        imm.hideSoftInputFromWindow(window.decorView.applicationWindowToken, 0)
    }

    /**
     * Used by the close button, this ends the screen without any extras.
     */
    private fun onCancelClick() {
        // 취소 처리 로직
        setResult(RESULT_CANCELED)
        finish()
    }

}
