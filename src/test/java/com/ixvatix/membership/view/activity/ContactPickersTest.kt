/*
 * Tests the single contact picker and the family picker against PhoneBook, a ContentProvider
 * registered under the contacts authority that answers every query from one in-memory SQLite
 * table. setUp fills eight rows that exercise the filtering rules: landline numbers, a duplicate
 * number written another way, a ten-digit 010 number, a missing name and has_phone_number 0 must
 * all drop out. Each test launches an activity, waits until the contact read has changed the count
 * or hidden the list, then drives search, row taps and the invite button and checks the result
 * intent. The family picker also gets numbers already registered through the LIST extra.
 */
package com.ixvatix.membership.view.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.Contact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * 연락처 한 명 선택(CuContactActivity)과 CU머니 가족 선택(CuMoneyFamilyContactActivity).
 * 주소록은 테스트가 등록한 연락처 제공자(메모리 SQLite)에서 ContactsHelper 가 읽는다.
 */
@RunWith(RobolectricTestRunner::class)
class ContactPickersTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** 주소록 제공자: 전화번호 표 하나, 질의는 SQLite 가 그대로 수행 */
    class PhoneBook : ContentProvider() {
        // SQLiteDatabase.create(null) opens a database held only in memory, so each provider
        // instance starts empty; the column names equal the Phone constants used in add, so the
        // activity's projection, selection and order run directly as SQL.
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE phones (contact_id INTEGER, display_name TEXT, data1 TEXT, photo_thumb_uri TEXT, has_phone_number INTEGER)")
        }

        fun add(id: Int, name: String?, number: String, hasPhone: Int = 1) {
            db.insert("phones", null, ContentValues().apply {
                put(Phone.CONTACT_ID, id); put(Phone.DISPLAY_NAME, name); put(Phone.NUMBER, number)
                put(Phone.HAS_PHONE_NUMBER, hasPhone)
            })
        }

        override fun onCreate() = true
        // The isOpen check makes a second shutdown of the same provider do nothing, which tearDown
        // relies on.
        override fun shutdown() = if (db.isOpen) db.close() else Unit
        // The uri is ignored, so every contacts URI reads the one phones table.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            db.query("phones", projection, selection, args, null, null, order)
        // Writes and type lookups are not supported and change nothing.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private lateinit var phoneBook: PhoneBook

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // setupContentProvider creates the provider and registers it for the contacts authority,
        // so the app's ContentResolver queries land in this table.
        phoneBook = Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        phoneBook.add(1, "김철수", "010-1234-5678")
        // An international +82 number is expected back as 01022223333, with the country code
        // replaced by a leading 0.
        phoneBook.add(2, "이영희", "+82 10-2222-3333")
        phoneBook.add(3, "박민수", "02-123-4567")          // 유선 번호: 빠짐
        phoneBook.add(4, "김철수 회사", "01012345678")      // 같은 번호의 다른 표기: 빠짐
        // A 011 number with ten digits is kept, as 0113456789.
        phoneBook.add(5, "정하나", "011-345-6789")
        phoneBook.add(6, "최지우", "010-123-4567")         // 010 인데 10자리: 빠짐
        phoneBook.add(7, null, "010-9999-8888")            // 이름 없음: 질의에서 빠짐
        // With has_phone_number 0 this row never shows in the list either.
        phoneBook.add(8, "한가람", "010-7777-6666", hasPhone = 0)
    }

    @After
    fun tearDown() {
        phoneBook.shutdown()
        // Also shuts whichever provider now serves the Phone URI; it differs from phoneBook only
        // when a test registers another, as the empty-book test does.
        ShadowContentResolver.getProvider(Phone.CONTENT_URI)?.shutdown()
    }

    // ---- helpers ----

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // The 5-second limit is wall-clock time; each pass runs pending main-looper tasks and
        // sleeps 10 ms so the contact read can finish.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.list() = findViewById<ListView>(R.id.rv_contact)
    private fun Activity.adapter() = list().adapter as BaseAdapter
    /**
     * Reads the adapter's current items, so after a search only the filtered contacts come back.
     */
    private fun Activity.shown() = (0 until adapter().count).map { adapter().getItem(it) as Contact }
    /**
     * Builds a new row for the position and clicks it, so a row is picked only through a click
     * listener on the row view itself.
     */
    private fun Activity.tapRow(position: Int) = adapter().getView(position, null, list()).performClick()

    private fun Activity.search(query: String) {
        findViewById<EditText>(R.id.et_search_et).setText(query)
        // Advances the main looper 60 ms after typing, so the filtering started by the text change
        // has run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
    }

    /** 읽기가 끝나면 개수가 바뀌거나 (빈 주소록이면) 목록이 숨는다 */
    private fun Activity.waitForContacts() =
        waitUntil("contacts") { text(R.id.txt_count_number) != "0" || list().visibility == View.GONE }

    private fun launchPicker(): CuContactActivity =
        Robolectric.buildActivity(CuContactActivity::class.java).setup().get().apply { waitForContacts() }

    private fun launchFamily(vararg numbers: String): CuMoneyFamilyContactActivity {
        // LIST carries numbers already registered; the picker shows them checked and disabled.
        val intent = Intent(app, CuMoneyFamilyContactActivity::class.java)
            .putStringArrayListExtra("LIST", arrayListOf(*numbers))
        return Robolectric.buildActivity(CuMoneyFamilyContactActivity::class.java, intent).setup().get().apply { waitForContacts() }
    }

    // ---- CuContactActivity ----

    @Test
    fun pickOneContactReturnsNameAndNumberAfterConfirm() {
        val activity = launchPicker()
        // Part of a name narrows the list to one row, so row 0 is the searched contact.
        activity.search("이영")
        activity.tapRow(0)
        activity.findViewById<View>(R.id.btn_invite).performClick()

        val dialog = ShadowDialog.getLatestDialog()
        // Invite shows a confirm dialog first, and only its OK finishes with the name and the
        // number stripped of dashes.
        assertEquals(app.getString(R.string.contact_select_confirm_message), dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        dialog.findViewById<View>(R.id.dialog_ok).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("이영희", result.getStringExtra("NAME"))
        assertEquals("01022223333", result.getStringExtra("NUMBER"))
    }

    @Test
    fun phoneBookKeepsValidMobilesNormalisedWithoutDuplicates() {
        val activity = launchPicker()

        // Order and content after setUp's rejected rows drop out; each number is stored digits
        // only.
        assertEquals(
            listOf("김철수" to "01012345678", "이영희" to "01022223333", "정하나" to "0113456789"),
            activity.shown().map { it.name to it.phoneNumber }
        )
        assertEquals("3", activity.text(R.id.txt_count_number))
        val row = activity.adapter().getView(1, null, activity.list())
        // A row shows the number hyphenated as 3-4-4 while the stored value has no dashes.
        assertEquals("010-2222-3333", row.findViewById<TextView>(R.id.tv_contact_number).text.toString())
    }

    @Test
    fun searchMatchesNameOrNumberAndShowsItsEmptyText() {
        val activity = launchPicker()
        val empty = activity.findViewById<TextView>(R.id.tv_menu_search_empty)

        // 0113 matches only a number, so search covers numbers as well as names, and the clear
        // button appears once there is text.
        activity.search("0113")
        assertEquals(listOf("정하나"), activity.shown().map { it.name })
        assertEquals("1", activity.text(R.id.txt_count_number))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_clear).visibility)

        // No match hides the list and shows the no-result text, distinct from the empty-book text.
        activity.search("없는이름")
        assertEquals("0", activity.text(R.id.txt_count_number))
        assertEquals(View.GONE, activity.list().visibility)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.contact_search_no_result), empty.text.toString())

        // Clearing restores all three contacts and hides the clear button and the empty text
        // again.
        activity.findViewById<View>(R.id.btn_clear).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        assertEquals("3", activity.text(R.id.txt_count_number))
        assertEquals(View.VISIBLE, activity.list().visibility)
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_clear).visibility)
    }

    @Test
    fun singlePickKeepsOnlyTheLastTappedRowAndNothingPickedShowsNoDialog() {
        val activity = launchPicker()
        // With nothing picked the invite button opens no dialog.
        activity.findViewById<View>(R.id.btn_invite).performClick()
        assertNull(ShadowDialog.getLatestDialog())

        activity.tapRow(0)
        activity.tapRow(2)
        // Tapping row 2 after row 0 unchecks row 0, so single-pick mode keeps one selection.
        assertEquals(listOf(false, false, true), activity.shown().map { it.isChecked })
    }

    @Test
    fun emptyPhoneBookShowsTheNoContactsText() {
        // A new, empty PhoneBook replaces the seeded one for the authority, so the picker reads
        // nothing and waitForContacts returns once the list is hidden.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val activity = launchPicker()

        assertEquals("0", activity.text(R.id.txt_count_number))
        val empty = activity.findViewById<TextView>(R.id.tv_menu_search_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.contact_all_no_result), empty.text.toString())
    }

    @Test
    fun closeCancels() {
        val activity = launchPicker()
        activity.findViewById<View>(R.id.btn_close).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    // ---- CuMoneyFamilyContactActivity ----

    @Test
    fun familyPickReturnsNewNumbersWithNames() {
        val activity = launchFamily("01022223333")

        val invited = activity.shown().first { it.name == "이영희" }
        // The number passed in LIST shows up checked and disabled, so it can't be unpicked.
        assertTrue(invited.isChecked && invited.isDisabled)
        activity.tapRow(0)
        // The button counts only new picks: one here, not two.
        assertEquals(app.getString(R.string.contact_count_invite_message, 1), activity.text(R.id.btn_invite))
        activity.findViewById<View>(R.id.btn_invite).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Each returned entry is number|name, for new picks only; the number passed in stays out.
        assertEquals(arrayListOf("01012345678|김철수"), shadowOf(activity).resultIntent.getStringArrayListExtra("LIST"))
    }

    @Test
    fun familyAllowsFiveInAllCountingTheGivenList() {
        // Four numbers come in, one of them in the book; the limit of five counts them all, so
        // only one more pick fits.
        val activity = launchFamily("01022223333", "01000000001", "01000000002", "01000000003")

        activity.tapRow(1)                         // 이미 있는 번호: 바뀌지 않음
        activity.tapRow(0)                         // 다섯 번째
        activity.tapRow(2)                         // 여섯 번째: 거절
        assertEquals(app.getString(R.string.contact_count_check_no_message), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(true, true, false), activity.shown().map { it.isChecked })

        activity.tapRow(0)                         // 해제는 언제나 가능
        activity.tapRow(2)
        assertEquals(listOf(false, true, true), activity.shown().map { it.isChecked })
        // Only one new pick remains checked, so the button shows 1.
        assertEquals(app.getString(R.string.contact_count_invite_message, 1), activity.text(R.id.btn_invite))
    }

    @Test
    fun familyConfirmWithoutNewPickStaysAndBackCancels() {
        val activity = launchFamily("01022223333")
        activity.findViewById<View>(R.id.btn_invite).performClick()
        // Invite with no new pick does nothing, and the screen stays open.
        assertFalse(activity.isFinishing)

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
