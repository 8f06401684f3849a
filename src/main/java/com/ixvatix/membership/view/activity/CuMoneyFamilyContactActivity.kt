/*
 * Shows the phone's contacts as a checkable list and returns the ones the user picks to the
 * caller. onCreate wires the views, reads the caller's "LIST" of numbers and asks for
 * READ_CONTACTS; once it is granted, loadContacts normalizes and validates each number, flags
 * those already in the caller's list, and refreshList drops duplicate numbers before filling the
 * adapter. Taps toggle flags on the shared contacts list, and the search watcher filters that same
 * list by name or number. Confirm returns "number|name" strings with RESULT_OK, while close and
 * back return RESULT_CANCELED.
 */
package com.ixvatix.membership.view.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.timer.ElapsedTimer
import app.contact.adapter.ContactCheckAdapter
import app.databinding.FamilyContactBinding
import app.payment.webview.LoadingDialogActivity
import app.util.AppUtils
import app.util.ContactsHelper
import app.util.Logger
import permission.PermissionCallback
import permission.PermissionRequest
import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.Contact
import java.text.DecimalFormat
import java.util.HashSet
import kr.co.lorsanix.mpas.MAXY
import app.listener.ContactClickListener

/**
 * 전화번호 선택 화면
 *
 * @property contacts 핸드폰에 저장되어 있는 모든 전화번호
 */
class CuMoneyFamilyContactActivity: LoadingDialogActivity() {

    /**
     * Used only by the clear button, to reopen the soft keyboard on the search field.
     */
    private lateinit var imm : InputMethodManager

    private lateinit var binding: FamilyContactBinding

    private lateinit var contactsAdapter: ContactCheckAdapter

    private var keyword = ""

    // 핸드폰에 저장되어 있는 모든 전화번호
    private var contacts: ArrayList<Contact> = ArrayList()

    /**
     * Numbers supplied by the caller; they count toward the selection limit and decide which
     * loaded contacts start flagged.
     */
    private var numberList = ArrayList<String>()

    /**
     * Its elapsedMillis is sent with the end event in onDestroy.
     */
    private val timer = ElapsedTimer()

    /**
     * 화면 구성 및 이벤트 설정
     */
    private fun setupViews() {

        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        binding.btnClose.setOnClickListener{ view ->
            onCancelButtonClicked(view)
        }

        // Inside the listener, the bare it in the filter lambdas is a Contact, while
        // it.notifyDataSetChanged() refers to this adapter.
        contactsAdapter = ContactCheckAdapter(this@CuMoneyFamilyContactActivity).also {
            binding.rvContact.adapter = it
            it.clickItemListener = object : ContactClickListener<Contact> {
                override fun onItemClick(contact: Contact, position: Int) {
                    Logger.logDebug("OnClickItemListener position : $position, contact : $contact")

                    // Contacts flagged from the caller's list ignore taps, so they can be neither
                    // selected nor cleared here.
                    if (contact.isDisabled) return

                    // Caller numbers and new picks share one limit: with 3 numbers passed in and 2
                    // new picks, 3 + 2 = 5, so a tap on an unchecked contact shows the toast,
                    // while unchecking still works.
                    val receiveCount = numberList.size
                    val sendCount = contacts.filter { !it.isDisabled && it.isChecked }.size
                    Logger.logDebug("OnClickItemListener receiveCount : $receiveCount, sendCount : $sendCount")

                    if (!contact.isChecked && receiveCount + sendCount >= 5) {
                        AppUtils.showToast(this@CuMoneyFamilyContactActivity, getString(R.string.contact_count_check_no_message))
                        return
                    }

                    // The flag is set on the shared Contact object, which is what
                    // onConfirmButtonClicked later reads, even if the tap happened in a filtered
                    // view.
                    contact.isChecked = !contact.isChecked

                    it.notifyDataSetChanged()

                    // Counted again after the toggle so the invite button shows the new number of
                    // picks.
                    val sendCount2 = contacts.filter { !it.isDisabled && it.isChecked }.size
                    binding.btnInvite.text = getString(R.string.contact_count_invite_message, sendCount2)
                }
            }
        }

        binding.btnInvite.setOnClickListener{ view ->
            onConfirmButtonClicked(view)
        }

        binding.btnClear.setOnClickListener { view -> onClearButtonClicked(view) }

        // The watcher keeps a reference to this activity so it can read contacts and the adapter
        // directly.
        binding.etSearchEt.addTextChangedListener(ContactSearchWatcher(binding, this))
    }

    private fun onCancelButtonClicked(view: View) {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun onConfirmButtonClicked(view: View) {
        val contactList = ArrayList<String>()
        // Only new picks are returned; with none, the tap is ignored and the screen stays open.
        val selectedContacts = contacts.filter { !it.isDisabled && it.isChecked }
        if (selectedContacts.isEmpty()) {
            return
        }
        // Each entry packs the normalized number and the name, joined by '|'.
        selectedContacts.forEach { contact ->
            contactList.add("${contact.phoneNumber}|${contact.name}")
        }

        val intent = Intent().apply {
            putStringArrayListExtra("LIST", contactList)
        }

        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Setting empty text fires the watcher's empty branch, which restores the full list and hides
     * this button.
     */
    private fun onClearButtonClicked(v: View) {
        binding.etSearchEt.apply {
            requestFocus()
            setText("")
            imm.showSoftInput(this.findFocus(), 0)
        }
    }

    /**
     * 창 종료 ( onBackPressed() )
     */
    override fun onBackPressed() {
        Logger.logDebug("onBackPressed() :::")
        // 연락처 화면 종료
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * 초기화 처리.
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FamilyContactBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Start event; the matching end event is sent from trackScreenEnd.
        MAXY.getInstance().logEvent(1048592L, "CUmoney_PS", "CU머니 시작", 0L)

        setupViews()

        // The caller must pass a "LIST" extra; without one, the cast to a non-null ArrayList fails
        // in onCreate.
        numberList = this.intent.getStringArrayListExtra("LIST") as ArrayList<String>
        Logger.logDebug("getStringArrayListExtra mNumberList : $numberList")

        // Contacts load only after the permission is granted; on denial nothing is loaded and the
        // list is never refreshed.
        PermissionRequest.with(this)
            .setCallback(object : PermissionCallback {
                override fun onPermissionGranted() {
                    loadContacts()
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                }
            })
            .setDeniedMessage(getString(R.string.str_contact_permssion_denied_message))
            .setPermissions(Manifest.permission.READ_CONTACTS)
            .setCancelText(R.string.cancel)
            .setRationale(R.string.str_contact_permssion_phonebook)
            .setShowSettingGuide(true)
            .setSettingMessage(R.string.common_permission_setting)
            .start()
    }


    override fun onDestroy() {
        // Sent before super.onDestroy so the elapsed time covers the whole visible life of the
        // screen.
        trackScreenEnd()
        super.onDestroy()
    }

    private fun trackScreenEnd() {
        MAXY.getInstance().logEvent(1048593L, "CUmoney_PF", "CU머니 종료", timer.elapsedMillis())
    }

    /**
     * 핸드폰 안 모든 전화번호 가저오는 기능
     */
    private fun loadContacts() {
        val contactsHelper = ContactsHelper(this)

        // The result is handed back through runOnUiThread, so this callback may run off the main
        // thread.
        contactsHelper.loadContacts { contactList ->
            Logger.logDebug("getContacts -----------------------------")
            contacts.clear()
            for (contact in contactList) {
                // Turns stored formats into bare local digits, e.g. "+82 10-0000-0000" becomes
                // "01000000000".
                var num = contact.phoneNumber.replace("+82", "0").replace(" ", "").replace("-", "")
                Log.d("getContacts", "name : ${contact.name}, number : ${contact.phoneNumber}")

                // Numbers that fail validation are dropped and never shown.
                if (AppUtils.isValidPhoneNumber(num)) {
                    // The match is made on the normalized form, so caller numbers only match when
                    // they are given as plain digits.
                    val checked = numberList.contains(num)
                    contacts.add(Contact(contact.id, contact.name, contact.photoUri, num, checked, checked))
                }
            }

            runOnUiThread {
                refreshList()
            }
        }
    }

    /**
     * 전화번호 목록갱신
     */
    private fun refreshList() {
        // 중복 제거
        val uniqueNums = HashSet<String>()
        // The first contact seen for each number is kept, and the load order is preserved.
        val uniqueContacts = ArrayList<Contact>()

        for (contact in contacts) {
            if (uniqueNums.add(contact.phoneNumber)) {
                uniqueContacts.add(contact)
            }
        }
        // The field itself is replaced, so later selections and searches work on the list without
        // duplicates.
        contacts = uniqueContacts
        contactsAdapter.setContacts(contacts)
        // Grouped format, e.g. 1234 contacts shows as "1,234".
        binding.txtCountNumber.text = DecimalFormat("#,##0").format(contacts.size)
        binding.rvContact.visibility = if (contacts.isNotEmpty()) View.VISIBLE else View.GONE
        binding.tvMenuSearchEmpty.visibility = if (contacts.isNotEmpty()) View.GONE else View.VISIBLE
        binding.tvMenuSearchEmpty.text = getString(R.string.contact_all_no_result)
        Logger.logDebug("getContacts size : ${contacts.size}")
        for (contact in contacts) {
            Logger.logDebug("getContacts name : ${contact.name}, number : ${contact.phoneNumber}")
        }
        Logger.logDebug("getContacts -----------------------------")
    }

    /**
     * 전화번호 검색 처리 ( TextWatcher )
     *
     * @property binding
     * @property activity
     */
    class ContactSearchWatcher (
        private val binding: FamilyContactBinding,
        private val activity: CuMoneyFamilyContactActivity
    ) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        /**
         * Each keystroke posts its own filter 50 ms later with that keystroke's text, and earlier
         * posts are not cancelled.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // 50ms 뒤에 필터 수행
            Handler(Looper.getMainLooper()).postDelayed({
                applySearchFilter(s, binding, activity)
            }, 50)
        }

        override fun afterTextChanged(editable: Editable) {}

        /**
         * 연락처 검색 처리
         * ( 닉네임, 전화번호 검색 )
         *
         * @param s
         * @param binding
         * @param activity
         */
        private fun applySearchFilter(
            s: CharSequence,
            binding: FamilyContactBinding,
            activity: CuMoneyFamilyContactActivity
        ) {
            // The match is a case-sensitive substring test; typed digits must match the normalized
            // number, which has no spaces or hyphens.
            if (s.isNotEmpty()) {
                binding.btnClear.visibility = View.VISIBLE
                val text = s.toString()
                val filtered = activity.contacts.filter {
                    it.name.contains(text) || it.phoneNumber.contains(text)
                }
                // Only the adapter gets the subset; activity.contacts stays whole, so picks made
                // while filtered are kept.
                activity.contactsAdapter.setContacts(filtered)
                activity.binding.txtCountNumber.text = DecimalFormat("#,##0").format(filtered.size)
                binding.rvContact.visibility = if (filtered.isNotEmpty()) View.VISIBLE else View.GONE
                binding.tvMenuSearchEmpty.visibility = if (filtered.isNotEmpty()) View.GONE else View.VISIBLE
                binding.tvMenuSearchEmpty.text = activity.getString(R.string.contact_search_no_result)
            } else {
                // Empty text restores the full list and the "no contacts" message instead of the
                // "no search result" one.
                binding.btnClear.visibility = View.GONE
                activity.contactsAdapter.setContacts(activity.contacts)
                activity.binding.txtCountNumber.text = DecimalFormat("#,##0").format(activity.contacts.size)
                binding.rvContact.visibility = if (activity.contacts.isNotEmpty()) View.VISIBLE else View.GONE
                binding.tvMenuSearchEmpty.visibility = if (activity.contacts.isNotEmpty()) View.GONE else View.VISIBLE
                binding.tvMenuSearchEmpty.text = activity.getString(R.string.contact_all_no_result)
            }
        }
    }
}
