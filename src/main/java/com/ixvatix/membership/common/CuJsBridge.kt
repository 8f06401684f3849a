/*
 * Connects a web page's JavaScript to the native app. Each @JavascriptInterface method logs the
 * call, often stores the JSON "callback" name in the shared callFun (or locCallFun for location),
 * and passes a JsEvent to the listener. The default listener posts to the main looper, and
 * onEventJavascriptBody then runs the matching branch: a permission request, another screen, an
 * external app scheme, a preference or a push SDK call. Results come back through the
 * ActivityResultLaunchers registered in the constructor, which build a JSON string and call
 * activity.callJavascript(getCallFun(), json). The callback name must therefore be stored before
 * the event is sent, and the bridge must be built while the activity can still register for
 * results.
 */
package com.ixvatix.membership.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.ImageDecoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import permission.PermissionCallback
import permission.PermissionRequest

import com.ixvatix.membership.CuApplication
import com.ixvatix.membership.R
import com.ixvatix.membership.view.activity.BarcodeQrScanActivity
import com.ixvatix.membership.view.activity.CuContactActivity
import com.ixvatix.membership.view.activity.CuMainWebActivity
import com.ixvatix.membership.view.activity.CuMoneyFamilyContactActivity
import com.ixvatix.membership.view.activity.DoorQrActivity
import com.ixvatix.membership.view.activity.WineLabelActivity
import com.fingerpush.android.FingerPushManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.navercorp.nid.NaverIdLoginSDK
import com.tnkfactory.ad.TnkOfferwall
import com.tnkfactory.ad.TnkSession
import com.tnkfactory.offerrer.TnkAdManager

import app.dialog.ConfirmDialog
import app.dialog.DialogCallback
import app.util.AppUtils
import app.util.EncryptUtil
import app.util.ImagePicker
import app.util.LocationService
import app.util.Logger
import app.util.PrefStore
import app.util.TmoneyManager
import app.payment.webview.WebViewActivity

import java.net.URLEncoder
import java.security.SecureRandom

import kr.co.lorsanix.mpas.MAXY

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one host activity, one location client and a set of result launchers that all reply to the
 * page by calling activity.callJavascript. The name of the JavaScript function to call lives in
 * the companion object, so every instance shares it.
 */
class CuJsBridge {
    /**
     * Declared nullable, but the primary constructor dereferences it with !!, so passing null
     * throws and a constructed bridge always holds an activity.
     */
    val activity: WebViewActivity?
    private val mPref: PrefStore
    /**
     * Both getFusedLocation and removeLocationUpdates use this client with the same
     * locationCallback instance. Removal only stops updates that were registered with that exact
     * callback object.
     */
    private val fusedLocationClient: FusedLocationProviderClient
    /**
     * These launchers are typed as nullable but are always assigned in the constructor. Each one
     * sends its result to the page function named by getCallFun() at the time the result arrives,
     * not at the time of launch.
     */
    private val requestLocationForResult: ActivityResultLauncher<Intent>?
    private val requestNicePayForResult: ActivityResultLauncher<Intent>?
    private val requestContactForResult: ActivityResultLauncher<Intent>?
    private val requestPresentContactForResult: ActivityResultLauncher<Intent>?
    private val requestContactListForResult: ActivityResultLauncher<Intent>?
    private val requestScanForResult: ActivityResultLauncher<Intent>?
    private val requestPicVisionFromAlbum: ActivityResultLauncher<Intent>?
    private val locationCallback: LocationCallback
    /**
     * Starts as null and is replaced by setDefaultListener during construction. The two-argument
     * constructor then overwrites it, so a custom listener receives every event instead of the
     * default main-thread dispatch.
     */
    private var listener: JsEventListener? = null

    /**
     * Single-method interface, so a lambda can serve as the event sink. data is whatever string
     * the page passed, or null for events that carry no payload.
     */
    fun interface JsEventListener {
        fun onEvent(event: JsEvent?, data: Any?)
    }

    /**
     * Registers all activity-result launchers here because AndroidX only accepts
     * registerForActivityResult before the activity reaches STARTED. Constructing the bridge later
     * in the lifecycle throws IllegalStateException.
     */
    constructor(activity: WebViewActivity?) {
        this.activity = activity
        mPref = PrefStore.getInstance()
        // The !! throws a NullPointerException for a null activity before any field below is set.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
        // Sets the default listener first, so the listener is in place before any launcher or
        // JavaScript call can run.
        this.setDefaultListener()
        // Reached when the user comes back from the system location settings screen. It calls
        // getLocationProc whatever the result code, so the page gets either a real fix or the
        // fallback location after returning.
        requestLocationForResult =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { getLocationProc() }
        // Receives the card app's answer and always replies with a JSON object whose "type" is
        // "nicepay". Only the "otc" key depends on the result code.
        requestNicePayForResult =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val json = JSONObject()
                json.put("type", "nicepay")
                when (result.resultCode) {
                    Activity.RESULT_OK -> {
                        Logger.logDebug("requestNicePayForResult RESULT_OK")
                        // Both extras are read from the returned intent. A null intent makes both
                        // values null.
                        val otc = result.data?.getStringExtra("OTC")
                        val code = result.data?.getStringExtra("CARD_COMP_CODE")
                        Logger.logDebug("requestNicePayForResult  otc received : ${otc != null}")
                        Logger.logDebug("requestNicePayForResult  compCode = $code")
                        // numberGen runs only when an OTC string was returned. With a null otc,
                        // put(name, null) removes the key, so the page gets {"type":"nicepay"}
                        // with no "otc" field.
                        json.put("otc", otc?.let { numberGen(code, it) })
                    }
                    Activity.RESULT_CANCELED -> {
                        Logger.logDebug("requestNicePayForResult RESULT_CANCELED")
                        // A cancelled flow still replies, with an empty "otc", so the page can
                        // tell a cancel apart from a success.
                        json.put("otc", "")
                    }
                    else -> {}
                }
                // Runs for every result code, including ones other than OK and CANCELED. In those
                // cases only the "type" key is sent.
                activity.callJavascript(getCallFun(), json.toString())
            }
        // Handles the system contact picker. It queries the returned contact URI for a display
        // name and a phone number, and replies only when the picker returned OK with a URI.
        requestContactForResult =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val json = JSONObject()
                if (result.resultCode == Activity.RESULT_OK) {
                    Logger.logDebug("requestContactForResult RESULT_OK")
                    val intent = result.data
                    var cursor: Cursor? = null
                    val uri = intent?.data
                    if (intent != null && uri != null) {
                        // The projection asks for exactly two columns, so index 0 below is the
                        // name and index 1 is the number.
                        cursor = activity.contentResolver
                            .query(
                                uri,
                                arrayOf(
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER
                                ),
                                null,
                                null,
                                null
                            )
                    }
                    if (cursor != null) {
                        // Reads only the first row of the result.
                        cursor.moveToFirst()
                        val name = cursor.getString(0)
                        val number = cursor.getString(1)
                        // Removes hyphens only. For example, "12-34-56" becomes "123456"; spaces
                        // and other characters stay.
                        val replaceNumber = number.replace("-", "")
                        Logger.logError("name : $name ,number : $replaceNumber")
                        json.put("name", name)
                        json.put("number", replaceNumber)
                        // The cursor is closed only after the reply is sent, and only on this path
                        // where it was opened.
                        activity.callJavascript(getCallFun(), json.toString())
                        cursor.close()
                    }
                }
            }
        // Handles the result from CuContactActivity, which returns the chosen contact as NAME and
        // NUMBER string extras. Any exception is caught and nothing is sent back to the page.
        requestPresentContactForResult =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val json = JSONObject()
                if (result.resultCode == Activity.RESULT_OK) {
                    Logger.logDebug("requestPresentContactForResult RESULT_OK")
                    try {
                        // Missing extras come back as null, and put with a null value leaves that
                        // key out of the reply.
                        val name = result.data?.getStringExtra("NAME")
                        val number = result.data?.getStringExtra("NUMBER")
                        Logger.logDebug("requestPresentContactForResult name : $name, number : $number")
                        json.put("name", name)
                        json.put("number", number)
                        activity.callJavascript(getCallFun(), json.toString())
                    } catch (e: Exception) {
                    }
                }
            }
        // Handles the result from CuMoneyFamilyContactActivity, which returns a LIST string array.
        requestContactListForResult =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val json = JSONObject()
                if (result.resultCode == Activity.RESULT_OK) {
                    Logger.logDebug("requestContactListForResult RESULT_OK")
                    try {
                        val list = result.data?.getStringArrayListExtra("LIST")
                        Logger.logDebug("requestContactListForResult list : $list")
                        // A null list still produces an empty array, so the page receives "[]"
                        // rather than no reply.
                        val listArray = JSONArray()
                        if (list != null) {
                            for (data in list) {
                                listArray.put(data)
                            }
                        }
                        // The array is stored as its string form, not as a nested array. For
                        // example, ["a","b"] arrives as {"list":"[\"a\",\"b\"]"}, and the page
                        // must parse that value a second time.
                        json.put("list", listArray.toString())
                        activity.callJavascript(getCallFun(), json.toString())
                    } catch (e: Exception) {
                    }
                }
            }
        // Handles the result from BarcodeQrScanActivity. Only RESULT_OK sends {"code": ...} to the
        // page; a cancel is only logged.
        requestScanForResult =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val json = JSONObject()
                when (result.resultCode) {
                    Activity.RESULT_OK -> {
                        Logger.logDebug("requestScanForResult getExtras : " + result.data?.extras)
                        val code = result.data?.getStringExtra("code")
                        Logger.logDebug("requestScanForResult code = $code")
                        json.put("code", code)
                        activity.callJavascript(getCallFun(), json.toString())
                    }
                    Activity.RESULT_CANCELED -> Logger.logDebug("requestScanForResult RESULT_CANCELED")
                    else -> {}
                }
            }
        // Handles an image picked through ImagePicker and runs the ML Kit barcode scanner on it.
        // The reply is sent from the scanner's asynchronous success listener, not from this
        // callback.
        requestPicVisionFromAlbum =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                Logger.logDebug("requestPicVisionFromAlbum result : $result ")
                val uri = result.data?.data
                // With no returned URI, for example when the user backs out of the picker, nothing
                // is shown and nothing is sent.
                if (uri != null) {
                    try {
                        //api28이상
                        val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val source =
                                ImageDecoder.createSource(activity.contentResolver, uri)
                            ImageDecoder.decodeBitmap(source)
                        } else {
                            MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
                        }
                        val json = JSONObject()
                        var imageCheck = false
                        // Builds the ML Kit input from the same URI. An unreadable file throws
                        // here and is handled by the catch below.
                        val image = InputImage.fromFilePath(activity, uri)
                        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(0).build()
                        val scanner = BarcodeScanning.getClient(options)
                        scanner.process(image)
                            .addOnSuccessListener { barcodes ->
                                Logger.logDebug("requestPicVisionFromAlbum addOnSuccessListener")
                                // Every detected barcode overwrites "code", so when an image holds
                                // several codes only the last one in the list is sent.
                                for (barcode in barcodes) {
                                    val text = barcode.rawValue
                                    Logger.logDebug("requestPicVisionFromAlbum text : $text ")
                                    json.put("code", text)
                                    imageCheck = true
                                }
                                // The flag separates "scanned but found nothing", which shows the
                                // empty-result toast, from a found code, which goes to the page.
                                if (imageCheck) {
                                    activity.callJavascript(getCallFun(), json.toString())
                                } else {
                                    AppUtils.showToast(
                                        activity,
                                        activity.getString(R.string.toast_image_scan_empty_message)
                                    )
                                }
                            }
                            .addOnFailureListener { e ->
                                Logger.logError("requestPicVisionFromAlbum addOnFailureListener : $e")
                                AppUtils.showToast(
                                    activity,
                                    activity.getString(R.string.toast_image_scan_error_message)
                                )
                            }
                            .addOnCompleteListener {
                                // Runs after either success or failure, so the scanner client is
                                // released exactly once per scan.
                                scanner.close()
                            }
                    } catch (e: Exception) {
                        Logger.logError("requestPicVisionFromAlbum : $e")
                        AppUtils.showToast(
                            activity,
                            activity.getString(R.string.toast_image_scan_error_message)
                        )
                    }
                }
            }
        // Delivers a single fix. The first non-null location in a batch is sent to locCallFun, and
        // updates are then removed, so later batches are not delivered.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    if (location != null) {
                        val lat = location.latitude
                        val lon = location.longitude
                        Logger.logDebug("onLocationResult Location Latitude: $lat, Longitude: $lon")
                        val json = JSONObject()
                        json.put("geo_lat", lat)
                        json.put("geo_lng", lon)
                        // Sent to locCallFun, not callFun, so location replies go to the function
                        // named in getLocation's request.
                        this@CuJsBridge.activity?.callJavascript(locCallFun, json.toString())
                        removeLocationUpdates()
                        return
                    }
                }
                // A batch with no usable location also stops updates, and in that case the page
                // gets no reply.
                removeLocationUpdates()
            }
        }
    }

    /**
     * Runs the primary constructor first, then replaces the default listener. Events then reach
     * the given listener and are not dispatched by onEventJavascriptBody unless that listener
     * calls onEventJavascript.
     */
    constructor(activity: WebViewActivity?, listener: JsEventListener?) : this(activity) {
        this.listener = listener
    }

    //웹 역호출 event
    enum class JsEvent {
        SHOW_LOADING, HIDE_LOADING,
        LOGIN, LOGOUT, WEB_EXTERNAL, GET_LOCATION,
        SNS_SIMPLE_LOGIN, CLEAR_CACHE,
        BUYSELF_UNLOCK, BUYSELF_OPEN, BUYSELF_SIMPLE_LOGIN,
        GET_SIMPLE_PAY_OTC, GO_SIMPLE_PAY_CARD,
        SET_AUTO_LOGIN, GET_AUTO_LOGIN, GET_APP_VERSION,
        WINE_GRAPH_SEARCH, GET_PHONE_BOOK, GET_PRESENT_PHONE_BOOK,
        GET_CODE_SCAN, GET_APP_NOTI_ENABLED,
        GO_APP_NOTI_SETTING, GO_APP_DETAIL_SETTING, SHOW_HEADER, HIDE_HEADER,
        SEND_ACTION_DIAL, SEND_ACTION_SMS, SCREEN_BRIGHT, CU_PLUS_TMONEY, MEMBER_WITHDRAWAL,
        SET_PUSH_ALIVE, SET_ADPUSH_ENABLE, GET_IMAGE_LABEL, SEND_ACTION_SHARE,
        GET_NAVER_PAY_TXID, NAVER_PAY_OPEN, NAVER_PAY_ACCOUNT, SHOW_TNK_AD, GET_CONTACT_MEMBER,
        IS_LOCATION_PERMISSION, SET_TNK_ACTION_COMPLETED,
        GET_FIRST_APP_EXECUTE

    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, not the UI thread.
     * Posting to the main looper moves the work onto the UI thread before any view, dialog or
     * activity is touched.
     */
    fun onEventJavascript(event: JsEvent?, data: Any?) {
        Handler(Looper.getMainLooper()).post { onEventJavascriptBody(event, data) }
    }

    //app >> 웹
    private fun onEventJavascriptBody(event: JsEvent?, data: Any?) {
        // Not reached through the primary constructor, which rejects a null activity.
        if (activity == null) {
            return
        }
        // Most branches that read data return early on null or empty input. A branch that parses
        // with JSONObject(data) without a try throws on malformed JSON.
        when (event) {
            JsEvent.SHOW_LOADING -> activity.runOnUiThread { }
            JsEvent.HIDE_LOADING -> activity.runOnUiThread { activity.hideLoading() }
            // Needs a JSON object with a non-null "url"; without one nothing happens.
            JsEvent.WEB_EXTERNAL -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                // Runs on the main thread, where a page's malformed JSON must not end the app.
                val json = try { JSONObject(data) } catch (e: JSONException) { e.printStackTrace(); return@runOnUiThread }
                if (!json.isNull("url")) {
                    val url = json.getString("url")
                    activity.openExternal(url)
                }
            }
            // login() has already stored the login data before posting this event, so
            // pushIdentityProcess reads the new customer id.
            JsEvent.LOGIN -> activity.runOnUiThread {
                pushIdentityProcess()
                MAXY.getInstance().setInfoSent(true)
            }
            JsEvent.LOGOUT -> activity.runOnUiThread {

            }
            // Only type "naver" is acted on, and both "type" and "state" must be present and
            // non-null. The state string is passed on to the login callback.
            JsEvent.SNS_SIMPLE_LOGIN -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                if (!json.isNull("type") && !json.isNull("state")) {
                    val type = json.getString("type")
                    val state = json.getString("state")
                    if (type == "naver") {
                        naverAuthLogin(state)
                    }
                }
            }
            // When GPS is on, the permission flow starts right away. Otherwise a dialog offers the
            // location settings screen, and returning from it re-enters getLocationProc through
            // requestLocationForResult.
            JsEvent.GET_LOCATION -> activity.runOnUiThread {
                if (AppUtils.isGpsEnabled(activity)) {
                    getLocationProc()
                } else {
                    ConfirmDialog(activity, activity.getString(R.string.common_noti_label),
                        activity.getString(R.string.location_induce_confirm), true,
                        object : DialogCallback {
                            override fun onConfirm() {
                                val intent =
                                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                requestLocationForResult?.launch(intent)
                            }

                            // Declining the dialog still answers the page, using the fixed
                            // fallback coordinates.
                            override fun onCancel() {
                                dummyLocationCallback()
                            }
                        })
                }
            }
            // Refuses with a toast when no auth token is stored. Otherwise it needs a non-empty
            // "name" in the JSON to open DoorQrActivity.
            JsEvent.BUYSELF_UNLOCK -> activity.runOnUiThread {
                if (TextUtils.isEmpty(PrefStore.getInstance().getAuthToken())) {
                    AppUtils.showToast(
                        activity,
                        activity.getString(R.string.toast_not_login_message)
                    )
                    return@runOnUiThread
                }
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = try { JSONObject(data) } catch (e: JSONException) { e.printStackTrace(); return@runOnUiThread }
                if (!json.isNull("name")) {
                    val name = json.getString("name")
                    if (!TextUtils.isEmpty(name)) {
                        val intent = Intent(activity, DoorQrActivity::class.java)
                        intent.putExtra("name", name)
                        activity.startActivity(intent)
                    } else {
                        AppUtils.showToast(
                            activity,
                            activity.getString(R.string.common_invalid_request)
                        )
                    }
                } else {
                    AppUtils.showToast(
                        activity,
                        activity.getString(R.string.common_invalid_request)
                    )
                }
            }
            // These four events carry no payload; each branch only calls its helper.
            JsEvent.BUYSELF_OPEN -> activity.runOnUiThread { startBuySelfApp() }
            JsEvent.NAVER_PAY_OPEN -> activity.runOnUiThread { startNaverPayApp() }
            JsEvent.NAVER_PAY_ACCOUNT -> activity.runOnUiThread { startNaverPayAccount() }
            JsEvent.SHOW_TNK_AD -> activity.runOnUiThread { tnkShowAdStart() }
            JsEvent.CLEAR_CACHE -> activity.runOnUiThread { AppUtils.clearAppCache() }
            // Chooses the payment app from "type" and opens its payment page. Only "nicepay"
            // reports back to the page, through requestNicePayForResult; the other two start their
            // apps with no result path, and an unknown type does nothing.
            JsEvent.GET_SIMPLE_PAY_OTC -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val resultJson = JSONObject()
                val json = JSONObject(data)
                if (!json.isNull("type")) {
                    val type = json.getString("type")
                    resultJson.put("type", type)
                    if (type == "nicepay") {
                        startNicePayApp("payment")
                    } else if (type == "payco") {
                        startPaycoApp("payment")
                    } else if (type == "ispmobile") {
                        startIspMobileOtc("payment")
                    }
                }
            }
            // Same dispatch as GET_SIMPLE_PAY_OTC, but each app is opened on its "main" page
            // instead of "payment".
            JsEvent.GO_SIMPLE_PAY_CARD -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                if (!json.isNull("type")) {
                    val type = json.getString("type")
                    if (type == "nicepay") {
                        startNicePayApp("main")
                    } else if (type == "payco") {
                        startPaycoApp("main")
                    } else if (type == "ispmobile") {
                        startIspMobileOtc("main")
                    }
                }
            }
            // "auto_login" is compared without regard to case, so "Y" or "y" turns it on and any
            // other value turns it off. A missing key leaves the setting unchanged.
            JsEvent.SET_AUTO_LOGIN -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = try { JSONObject(data) } catch (e: JSONException) { e.printStackTrace(); return@runOnUiThread }
                if (!json.isNull("auto_login")) {
                    val autoLogin = json.getString("auto_login")
                    PrefStore.getInstance().setAutoLogin(autoLogin.equals("Y", true))
                }
            }
            // The incoming data is only checked for being non-empty; the reply is built from the
            // stored preference as {"auto_login":"Y"} or {"auto_login":"N"}.
            JsEvent.GET_AUTO_LOGIN -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val autoLogin = if (PrefStore.getInstance().isAutoLogin()) "Y" else "N"
                val json = JSONObject()
                json.put("auto_login", autoLogin)
                activity.callJavascript(getCallFun(), json.toString())
            }
            JsEvent.GET_APP_VERSION -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject()
                json.put("app_version", AppUtils.getAppVersionName(activity))
                activity.callJavascript(getCallFun(), json.toString())
            }
            // Needs a stored auth token; without one the user sees a toast instead of
            // WineLabelActivity.
            JsEvent.WINE_GRAPH_SEARCH -> activity.runOnUiThread {
                if (TextUtils.isEmpty(PrefStore.getInstance().getAuthToken())) {
                    AppUtils.showToast(
                        activity,
                        activity.getString(R.string.toast_not_login_message)
                    )
                } else {
                    activity.startActivity(
                        Intent(
                            activity,
                            WineLabelActivity::class.java
                        )
                    )
                }
            }
            // Asks for READ_CONTACTS and then opens the system picker, filtered to phone entries.
            // Denial sends nothing to the page, and the result arrives in requestContactForResult.
            JsEvent.GET_PHONE_BOOK -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                PermissionRequest
                    .with(activity)
                    .setCallback(object : PermissionCallback {
                        override fun onPermissionGranted() {
                            val intent = Intent(
                                Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI
                            )
                            // Setting the type to the phone content type makes the picker return a
                            // phone data row, so the NUMBER column queried in
                            // requestContactForResult is available.
                            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                            requestContactForResult?.launch(intent)
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>) {}
                    })
                    .setDeniedMessage(activity.getString(R.string.str_contact_permssion_denied))
                    .setPermissions(Manifest.permission.READ_CONTACTS)
                    .setCancelText(R.string.cancel)
                    .setRationale(R.string.str_contact_permssion_phonebook)
                    .setShowSettingGuide(true)
                    .setSettingMessage(R.string.common_permission_setting)
                    .start()
            }
            // Same permission flow as GET_PHONE_BOOK, but it opens CuContactActivity, whose result
            // requestPresentContactForResult reads.
            JsEvent.GET_PRESENT_PHONE_BOOK -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                PermissionRequest
                    .with(activity)
                    .setCallback(object : PermissionCallback {
                        override fun onPermissionGranted() {
                            val intent = Intent(
                                activity,
                                CuContactActivity::class.java
                            )
                            requestPresentContactForResult?.launch(intent)
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>) {}
                    })
                    .setDeniedMessage(activity.getString(R.string.str_contact_permssion_denied))
                    .setPermissions(Manifest.permission.READ_CONTACTS)
                    .setCancelText(R.string.cancel)
                    .setRationale(R.string.str_contact_permssion_phonebook)
                    .setShowSettingGuide(true)
                    .setSettingMessage(R.string.common_permission_setting)
                    .start()
            }
            // Opens the scanner screen; the code comes back through requestScanForResult.
            JsEvent.GET_CODE_SCAN -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val intent = Intent(activity, BarcodeQrScanActivity::class.java)
                requestScanForResult?.launch(intent)
            }
            // Replies {"state":"Y"} or {"state":"N"}, based on AppUtils.isNotificationEnabled.
            JsEvent.GET_APP_NOTI_ENABLED -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject()
                json.put("state", if (AppUtils.isNotificationEnabled(activity)) "Y" else "N")
                activity.callJavascript(getCallFun(), json.toString())
            }
            JsEvent.GO_APP_NOTI_SETTING -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                activity.goAppNotiSetting(activity)
            }
            JsEvent.GO_APP_DETAIL_SETTING -> activity.runOnUiThread { AppUtils.openAppSettings(activity) }
            // Both "title" and "url" are required, because getString throws when either is
            // missing. The cast requires the host to be a CuMainWebActivity; any other host makes
            // the cast throw.
            JsEvent.SHOW_HEADER -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                val title = json.getString("title")
                val url = json.getString("url")
                (activity as CuMainWebActivity).setTitleAndUrl(title, url)
            }
            // Uses the same cast as SHOW_HEADER, so the host must also be a CuMainWebActivity
            // here.
            JsEvent.HIDE_HEADER -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                (activity as CuMainWebActivity).clearCloseUrl()
            }
            // Dials only when "phone" is present and not null.
            JsEvent.SEND_ACTION_DIAL -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                if (!json.isNull("phone")) {
                    val phone = json.getString("phone")
                    AppUtils.dialPhone(activity, phone)
                }
            }
            // Both "phone" and "message" must be present, since getString throws when either is
            // missing.
            JsEvent.SEND_ACTION_SMS -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                val phone = json.getString("phone")
                val message = json.getString("message")
                AppUtils.sendSms(activity, phone, message)
            }
            // "max" calls restoreBrightness, "default" calls resetBrightness, and "set" reads
            // "level" as an integer. For example, {"type":"set","level":"80"} calls
            // setBrightness(80). Any parse error, such as a non-numeric level, is caught silently.
            JsEvent.SCREEN_BRIGHT -> activity.runOnUiThread {
                try {
                    data as String?
                    if (data == null || data.length == 0) {
                        return@runOnUiThread
                    }
                    val json = JSONObject(data)
                    var type: String? = null
                    if (!json.isNull("type")) {
                        type = json.getString("type")
                    }
                    if (type == "max") {
                        activity.restoreBrightness()
                    } else if (type == "default") {
                        activity.resetBrightness()
                    } else if (type == "set") {
                        val level = json.getString("level")
                        activity.setBrightness(level.toInt())
                    }
                } catch (e: Exception) {
                }
            }
            // The permission asked for depends on the Android version: READ_PHONE_NUMBERS from API
            // 30, READ_PHONE_STATE below. TmoneyManager runs only once the permission is granted.
            JsEvent.CU_PLUS_TMONEY -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val permission =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Manifest.permission.READ_PHONE_NUMBERS else Manifest.permission.READ_PHONE_STATE
                PermissionRequest.with(activity)
                    .setCallback(object : PermissionCallback {
                        override fun onPermissionGranted() {
                            TmoneyManager.getInstance(activity)
                                .checkTmoneyInstalled()
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>) {}
                    })
                    .setDeniedMessage(activity.getString(R.string.string_tmoney_alert_permission))
                    .setPermissions(permission)
                    .setCancelText(R.string.cancel)
                    .setRationale(R.string.string_tmoney_alert_permssion_info)
                    .setShowSettingGuide(true)
                    .setSettingMessage(R.string.common_permission_setting)
                    .start()
            }
            // memberWithdrawal has already logged the user out before this event runs. This branch
            // then clears the push identity and every push tag.
            JsEvent.MEMBER_WITHDRAWAL -> activity.runOnUiThread {
                fingerPushRemoveIdentity()
                fingerPushRemoveAllTag()
            }
            // Only "Y" counts as enabled. The flag is saved locally and then sent to the push SDK
            // with the raw string, which fingerPushSetPushAlive skips when empty.
            JsEvent.SET_PUSH_ALIVE -> activity.runOnUiThread {
                try {
                    data as String?
                    if (data == null || data.length == 0) {
                        return@runOnUiThread
                    }
                    val json = JSONObject(data)
                    val enable = json.getString("enable")
                    val isEnable = "Y" == enable
                    PrefStore.getInstance().setPushAlive(isEnable)
                    fingerPushSetPushAlive(enable)
                } catch (e: Exception) {
                }
            }
            // Same pattern as SET_PUSH_ALIVE, applied to advertising pushes. Here the SDK call
            // always runs, and any value other than "Y" disables.
            JsEvent.SET_ADPUSH_ENABLE -> activity.runOnUiThread {
                try {
                    data as String?
                    if (data == null || data.length == 0) {
                        return@runOnUiThread
                    }
                    val json = JSONObject(data)
                    val enable = json.getString("enable")
                    val isEnable = "Y" == enable
                    PrefStore.getInstance().setAdPushEnable(isEnable)
                    fingerPushSetAdPushEnable(enable)
                } catch (e: Exception) {
                }
            }
            // The picker's result goes to requestPicVisionFromAlbum, which scans the image for a
            // barcode.
            JsEvent.GET_IMAGE_LABEL -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                ImagePicker.pickImage(activity, requestPicVisionFromAlbum)
            }
            // Shares the "message" text through the system chooser; without a "message" key
            // nothing happens.
            JsEvent.SEND_ACTION_SHARE -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                if (!json.isNull("message")) {
                    val message = json.getString("message")
                    actionSend(message)
                }
            }
            // The "otc" value goes unchanged into the exTxId parameter of the app link built by
            // startNaverPayTxId.
            JsEvent.GET_NAVER_PAY_TXID -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                if (!json.isNull("otc")) {
                    val otc = json.getString("otc")
                    startNaverPayTxId(otc)
                }
            }
            // Copies the "list" JSON array into a string list for CuMoneyFamilyContactActivity.
            // Each element becomes its toString() form, so numbers and nested objects are passed
            // as text.
            JsEvent.GET_CONTACT_MEMBER -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                if (!json.isNull("list")) {
                    try {
                        val listArray = json.getJSONArray("list")
                        Logger.logDebug("GET_CONTACT_MEMBER() listArray : $listArray")
                        val numberList = ArrayList<String>()
                        val len = listArray.length()
                        for (i in 0 until len) {
                            numberList.add(listArray[i].toString())
                        }
                        Logger.logDebug("GET_CONTACT_MEMBER() numberList : $numberList")
                        val intent = Intent(
                            activity,
                            CuMoneyFamilyContactActivity::class.java
                        )
                        intent.putStringArrayListExtra("LIST", numberList)
                        requestContactListForResult?.launch(intent)
                    } catch (e: Exception) {
                    }
                }
            }
            // Replies with the bare string "1" only when both fine and coarse location are
            // granted, and "0" otherwise. Unlike other replies, this value is not a JSON object.
            JsEvent.IS_LOCATION_PERMISSION -> activity.runOnUiThread {
                val fineLocation = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                val coarseLocation = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                if (fineLocation == PackageManager.PERMISSION_GRANTED
                    && coarseLocation == PackageManager.PERMISSION_GRANTED
                ) {
                    activity.callJavascript(getCallFun(), "1")
                } else {
                    activity.callJavascript(getCallFun(), "0")
                }
            }
            // Reports a completed action name to TnkSession; without an "action" key nothing is
            // reported.
            JsEvent.SET_TNK_ACTION_COMPLETED -> activity.runOnUiThread {
                data as String?
                if (data == null || data.length == 0) {
                    return@runOnUiThread
                }
                val json = JSONObject(data)
                if (!json.isNull("action")) {
                    val action = json.getString("action")
                    TnkSession.actionCompleted(activity, action)
                }
            }
            JsEvent.GET_FIRST_APP_EXECUTE -> activity.runOnUiThread {
                activity.onFirstAppExecute()
            }
            else -> Toast.makeText(activity, "not working for web javascript", Toast.LENGTH_LONG)
                .show()
        }
    }

    //web >> app
    @JavascriptInterface
    fun showLoading(data: String?) {
        // The page's argument is ignored, and the event is sent without data.
        Logger.logDebug("PocketCuJS showLoading")
        listener!!.onEvent(JsEvent.SHOW_LOADING, null)
    }

    @JavascriptInterface
    fun hideLoading(data: String?) {
        Logger.logDebug("PocketCuJS hideLoading")
        listener!!.onEvent(JsEvent.HIDE_LOADING, null)
    }

    /**
     * Stores tokens and ids first, on the calling thread, then posts LOGIN. The later push
     * identity step therefore sees the new customer id. A malformed string makes setLoginData
     * throw, and then no event is sent.
     */
    @JavascriptInterface
    fun login(data: String?) {
        Logger.logDebug("PocketCuJS login")
        if (data != null && data.length != 0) {
            setLoginData(data)
        }
        listener!!.onEvent(JsEvent.LOGIN, data)
    }

    /**
     * Logs out directly without posting an event, so this work does not go through the main-thread
     * dispatch.
     */
    @JavascriptInterface
    fun logout(data: String?) {
        Logger.logDebug("PocketCuJS logout : $data")
        if (activity != null) {
            AppUtils.logout(activity)
        }
    }

    @JavascriptInterface
    fun openExternal(data: String?) {
        Logger.logDebug("PocketCuJS openExternal : $data")
        try {
            listener!!.onEvent(JsEvent.WEB_EXTERNAL, data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the callback in locCallFun rather than callFun, so an unrelated request that changes
     * callFun does not redirect the location reply.
     */
    @JavascriptInterface
    fun getLocation(data: String?) {
        Logger.logDebug("PocketCuJS getLocation result : $data")
        if (data != null && data.length != 0) {
            locCallFun = getJsonFuncName(data)
            listener!!.onEvent(JsEvent.GET_LOCATION, data)
        }
    }

    /**
     * Sets callFun even when data is null; getJsonFuncName then returns "", so the later reply
     * targets an empty function name.
     */
    @JavascriptInterface
    fun snsSimpleLogin(data: String?) {
        Logger.logDebug("PocketCuJS snsSimpleLogin : $data")
        setCallFun(getJsonFuncName(data))
        listener!!.onEvent(JsEvent.SNS_SIMPLE_LOGIN, data)
    }

    /**
     * The auth-token check happens later, on the main thread, in the BUYSELF_UNLOCK branch.
     */
    @JavascriptInterface
    fun buyselfUnlock(data: String?) {
        Logger.logDebug("PocketCuJS buyselfUnlock : $data")
        listener!!.onEvent(JsEvent.BUYSELF_UNLOCK, data)
    }

    @JavascriptInterface
    fun buyselfOpen(data: String?) {
        Logger.logDebug("PocketCuJS buyselfOpen : $data")
        listener!!.onEvent(JsEvent.BUYSELF_OPEN, null)
    }

    @JavascriptInterface
    fun buyselfSimpleLogin(data: String?) {
        Logger.logDebug("PocketCuJS buyselfSimpleLogin : $data")
        listener!!.onEvent(JsEvent.BUYSELF_SIMPLE_LOGIN, null)
    }

    @JavascriptInterface
    fun clearCache(data: String?) {
        Logger.logDebug("PocketCuJS clearCache : $data")
        listener!!.onEvent(JsEvent.CLEAR_CACHE, null)
    }

    @JavascriptInterface
    fun getSimplePayOtc(data: String?) {
        Logger.logDebug("PocketCuJS getSimplePayOtc : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_SIMPLE_PAY_OTC, data)
        }
    }

    /**
     * Like snsSimpleLogin, this updates callFun before checking the payload.
     */
    @JavascriptInterface
    fun goSimplePayCard(data: String?) {
        Logger.logDebug("PocketCuJS goSimplePayCard : $data")
        setCallFun(getJsonFuncName(data))
        listener!!.onEvent(JsEvent.GO_SIMPLE_PAY_CARD, data)
    }

    /**
     * Stores nothing in callFun because this call sends no reply.
     */
    @JavascriptInterface
    fun setAutoLogin(data: String?) {
        Logger.logDebug("PocketCuJS setAutoLogin : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.SET_AUTO_LOGIN, data)
        }
    }

    /**
     * The callback name is read from the same JSON string that is passed on as the event data.
     */
    @JavascriptInterface
    fun getAutoLogin(data: String?) {
        Logger.logDebug("PocketCuJS getAutoLogin : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_AUTO_LOGIN, data)
        }
    }

    /**
     * 현재설치된 앱 버전을 리턴한다.
     */
    @JavascriptInterface
    fun getAppVersion(jsonVal: String?) {
        Logger.logDebug("PocketCuJS getAppVersion : $jsonVal")
        if (jsonVal != null && jsonVal.length != 0) {
            setCallFun(getJsonFuncName(jsonVal))
            listener!!.onEvent(JsEvent.GET_APP_VERSION, jsonVal)
        }
    }

    @JavascriptInterface
    fun wineGraphSearch(jsonVal: String?) {
        Logger.logDebug("PocketCuJS wineGraphSearch : $jsonVal")
        if (jsonVal != null && jsonVal.length != 0) {
            listener!!.onEvent(JsEvent.WINE_GRAPH_SEARCH, jsonVal)
        }
    }

    /**
     * The callback name must be stored now, because the reply comes later from
     * requestContactForResult.
     */
    @JavascriptInterface
    fun getPhoneBook(data: String?) {
        Logger.logDebug("PocketCuJS getPhoneBook : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_PHONE_BOOK, data)
        }
    }

    @JavascriptInterface
    fun getPresentPhoneBook(data: String?) {
        Logger.logDebug("PocketCuJS getPresentPhoneBook : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_PRESENT_PHONE_BOOK, data)
        }
    }

    @JavascriptInterface
    fun getCodeScan(data: String?) {
        Logger.logDebug("PocketCuJS getCodeScan : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_CODE_SCAN, data)
        }
    }

    @JavascriptInterface
    fun getAppNotiEnabled(data: String?) {
        Logger.logDebug("PocketCuJS getAppNotiEnabled : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_APP_NOTI_ENABLED, data)
        }
    }

    @JavascriptInterface
    fun goAppNotiSetting(jsonVal: String?) {
        Logger.logDebug("PocketCuJS goAppNotiSetting : $jsonVal")
        if (jsonVal != null && jsonVal.length != 0) {
            setCallFun(getJsonFuncName(jsonVal))
            listener!!.onEvent(JsEvent.GO_APP_NOTI_SETTING, jsonVal)
        }
    }

    /**
     * The callback name is stored, but the GO_APP_DETAIL_SETTING branch only opens the settings
     * screen and never replies.
     */
    @JavascriptInterface
    fun goAppDetailSetting(data: String?) {
        Logger.logDebug("PocketCuJS goAppDetailSetting : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GO_APP_DETAIL_SETTING, data)
        }
    }

    @JavascriptInterface
    fun showHeader(data: String?) {
        Logger.logDebug("PocketCuJS showHeader : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.SHOW_HEADER, data)
        }
    }

    @JavascriptInterface
    fun hideHeader(data: String?) {
        Logger.logDebug("PocketCuJS hideHeader : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.HIDE_HEADER, data)
        }
    }

    @JavascriptInterface
    fun sendActionDial(data: String?) {
        Logger.logDebug("PocketCuJS sendActionDial : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.SEND_ACTION_DIAL, data)
        }
    }

    @JavascriptInterface
    fun sendActionSMS(data: String?) {
        Logger.logDebug("PocketCuJS sendActionSMS : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.SEND_ACTION_SMS, data)
        }
    }

    @JavascriptInterface
    fun screenBright(jsonVal: String?) {
        Logger.logDebug("PocketCuJS screenBright : $jsonVal")
        if (jsonVal != null && jsonVal.length != 0) {
            listener!!.onEvent(JsEvent.SCREEN_BRIGHT, jsonVal)
        }
    }

    /**
     * Takes no arguments, unlike every other bridge method, and exits the app directly without
     * going through the listener.
     */
    @JavascriptInterface
    fun appForceFinish() {
        Logger.logDebug("PocketCuJS appForceFinish()")
        if (activity != null) {
            AppUtils.exitApp(activity)
        }
    }

    @JavascriptInterface
    fun getCuPlusTmoney(data: String?) {
        Logger.logDebug("PocketCuJS getCuPlusTmoney : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.CU_PLUS_TMONEY, data)
        }
    }

    /**
     * The logout runs first, on the calling thread, before the posted MEMBER_WITHDRAWAL work
     * removes the push identity and tags.
     */
    @JavascriptInterface
    fun memberWithdrawal(data: String?) {
        Logger.logDebug("PocketCuJS memberWithdrawal : $data")
        if (activity != null) {
            AppUtils.logout(activity)
        }
        listener!!.onEvent(JsEvent.MEMBER_WITHDRAWAL, data)
    }

    @JavascriptInterface
    fun setPushAlive(data: String?) {
        Logger.logDebug("PocketCuJS setPushAlive : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.SET_PUSH_ALIVE, data)
        }
    }

    @JavascriptInterface
    fun setAdPushEnable(data: String?) {
        Logger.logDebug("PocketCuJS setAdPushEnable : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.SET_ADPUSH_ENABLE, data)
        }
    }

    /**
     * The reply is sent asynchronously after the image picker and the barcode scan, to the
     * callback name in callFun at that time.
     */
    @JavascriptInterface
    fun getImageLabel(data: String?) {
        Logger.logDebug("PocketCuJS getImageLabel : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_IMAGE_LABEL, data)
        }
    }

    @JavascriptInterface
    fun sendActionShare(data: String?) {
        Logger.logDebug("PocketCuJS sendActionShare : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.SEND_ACTION_SHARE, data)
        }
    }

    /**
     * The callback name is stored, but the Naver Pay app is opened with startActivity, so no
     * result comes back through this bridge.
     */
    @JavascriptInterface
    fun getNaverPayTxId(data: String?) {
        Logger.logDebug("PocketCuJS getNaverPayTxId : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_NAVER_PAY_TXID, data)
        }
    }

    @JavascriptInterface
    fun naverpayAppOpen(data: String?) {
        Logger.logDebug("PocketCuJS naverpayAppOpen : $data")
        listener!!.onEvent(JsEvent.NAVER_PAY_OPEN, null)
    }

    @JavascriptInterface
    fun naverpayAppAccount(data: String?) {
        Logger.logDebug("PocketCuJS naverpayAppAccount : $data")
        listener!!.onEvent(JsEvent.NAVER_PAY_ACCOUNT, null)
    }

    @JavascriptInterface
    fun showTnkAd(data: String?) {
        Logger.logDebug("PocketCuJS showTnkAd : $data")
        listener!!.onEvent(JsEvent.SHOW_TNK_AD, null)
    }

    /**
     * The callback name must match the page function that will receive {"list": ...} from
     * requestContactListForResult.
     */
    @JavascriptInterface
    fun getContactMember(data: String?) {
        Logger.logDebug("PocketCuJS getContactMember : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_CONTACT_MEMBER, data)
        }
    }

    /**
     * The reply is "1" or "0", sent through callFun.
     */
    @JavascriptInterface
    fun isLocationPermission(data: String?) {
        Logger.logDebug("PocketCuJS isLocationPermission : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.IS_LOCATION_PERMISSION, data)
        }
    }

    @JavascriptInterface
    fun setTnkActionCompleted(data: String?) {
        Logger.logDebug("PocketCuJS setTnkActionCompleted : $data")
        if (data != null && data.length != 0) {
            listener!!.onEvent(JsEvent.SET_TNK_ACTION_COMPLETED, data)
        }
    }

    /**
     * Hands control to the activity's onFirstAppExecute, which is expected to produce the reply
     * itself.
     */
    @JavascriptInterface
    fun getFirstAppExecute(data: String?) {
        Logger.logDebug("PocketCuJS getFirstAppExecute : $data")
        if (data != null && data.length != 0) {
            setCallFun(getJsonFuncName(data))
            listener!!.onEvent(JsEvent.GET_FIRST_APP_EXECUTE, data)
        }
    }

    /**
     * Uses onEventJavascript as the sink, so every event is posted to the main looper before it is
     * handled.
     */
    private fun setDefaultListener() {
        listener = JsEventListener { event: JsEvent?, data: Any? ->
            onEventJavascript(event, data)
        }
    }

    /**
     * Each key is optional: a missing or JSON-null key leaves the stored value unchanged. A string
     * that is not valid JSON throws JSONException to the caller.
     */
    private fun setLoginData(data: String?) {
        if (data == null || data.length == 0) {
            return
        }
        val json = JSONObject(data)
        if (!json.isNull("auth_token")) {
            val authToken = json.getString("auth_token")
            PrefStore.getInstance().setAuthToken(authToken)
        }
        if (!json.isNull("buyself_token")) {
            val buySelfToken = json.getString("buyself_token")
            PrefStore.getInstance().setBuyselfToken(buySelfToken)
        }
        if (!json.isNull("card_number")) {
            val cardNumber = json.getString("card_number")
            PrefStore.getInstance().setCardNumber(cardNumber)
        }
        if (!json.isNull("cust_id")) {
            val customerId = json.getString("cust_id")
            PrefStore.getInstance().setCustId(customerId)
        }
        if (!json.isNull("auto_login")) {
            val autoLogin = json.getString("auto_login")
            // The comparison ignores case, so "y" also enables auto login.
            PrefStore.getInstance().setAutoLogin(autoLogin.equals("Y", true))
        }
        // Runs after every stored field is updated, so home-screen widgets refresh with the new
        // values.
        AppUtils.updateAllWidgets(activity)
    }

    /**
     * Read by every launcher callback when its result arrives. The value is whatever the most
     * recent bridge call stored, not necessarily the call that started the flow.
     */
    fun getCallFun(): String? {
        return callFun
    }

    /**
     * Writes to the companion field, so the name is shared by every bridge instance.
     */
    private fun setCallFun(callFun: String) {
        CuJsBridge.callFun = callFun
    }

    /**
     * Builds a new Location on every access from the companion's fixed latitude and longitude,
     * tagged with DUMMY_PROVIDER.
     */
    private val dummyLocation: Location
        get() {
            val location = Location(DUMMY_PROVIDER)
            location.longitude = longitude
            location.latitude = latitude
            return location
        }

    /**
     * Sends the fixed coordinates to locCallFun in the same {"geo_lat","geo_lng"} shape as a real
     * fix, so the page cannot tell them apart from the payload.
     */
    private fun dummyLocationCallback() {
        Logger.logDebug("dummyLoctionCallback")
        val location = dummyLocation
        val json = JSONObject()
        json.put("geo_lat", location.latitude)
        json.put("geo_lng", location.longitude)
        activity?.callJavascript(locCallFun, json.toString())
    }

    /**
     * Prefers the location from fetchLocation and falls back to the getters on LocationService
     * when it returns null. If anything throws, the JSON built so far is returned, which can be
     * "{}".
     */
    private fun generateLocation(): String {
        val json = JSONObject()
        try {
            val gpsInfo = LocationService(activity!!)
            val location = gpsInfo.fetchLocation()
            val lat: Double
            val lon: Double
            if (location == null) {
                lat = gpsInfo.getLatitude()
                lon = gpsInfo.getLongitude()
            } else {
                lat = location.latitude
                lon = location.longitude
            }
            json.put("geo_lat", lat)
            json.put("geo_lng", lon)
            Logger.logDebug("generateLocation  geo_lat = $lat, geo_lng = $lon")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json.toString()
    }

    /**
     * Both permission outcomes call getFusedLocation, which checks the permissions again. A denial
     * therefore still answers the page, with the fallback location.
     */
    private fun getLocationProc() {
        if (activity == null) {
            return
        }
        val permissionCallback: PermissionCallback = object : PermissionCallback {
            override fun onPermissionGranted() {
                getFusedLocation()
            }

            override fun onPermissionDenied(deniedPermissions: List<String>) {
                getFusedLocation()
            }
        }
        PermissionRequest
            .with(activity)
            .setCallback(permissionCallback)
            .setDeniedMessage(activity.getString(R.string.location_permission_denied))
            .setPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .setCancelText(R.string.cancel)
            .setShowSettingGuide(true)
            .setSettingMessage(R.string.common_permission_setting)
            .start()
    }

    /**
     * The lint suppression covers requestLocationUpdates. The permission check just above it must
     * stay in front of that call.
     */
    @SuppressLint("MissingPermission")
    private fun getFusedLocation() {
        if (activity == null) {
            dummyLocationCallback()
            return
        }
        try {
            val fineLocationPermission = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val coarseLocationPermission = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // Both permissions must be granted. Coarse-only access sends the fallback location
            // instead of requesting updates.
            if (fineLocationPermission == PackageManager.PERMISSION_GRANTED
                && coarseLocationPermission == PackageManager.PERMISSION_GRANTED
            ) {
                val locationRequest = LocationRequest()
                // Values are in milliseconds: updates are requested every 10 s and accepted as
                // often as every 1 s. The callback removes itself after the first usable fix
                // anyway.
                locationRequest.interval = 10000
                locationRequest.fastestInterval = 1000
                locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // Callbacks are delivered on the main looper, so onLocationResult can call back
                // into the WebView directly.
                fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper()
                )
            } else {
                dummyLocationCallback()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dummyLocationCallback()
            removeLocationUpdates()
        }
    }

    /**
     * Public so the host can stop pending updates, for example when the screen goes away; it is
     * also called after every delivered batch.
     */
    fun removeLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Returns "" when the input is null or empty, when "callback" is missing, or when it is JSON
     * null. For example, {"callback":"onPick"} gives "onPick". Malformed JSON throws, which stops
     * the calling bridge method before it sends its event.
     */
    private fun getJsonFuncName(jsonString: String?): String {
        var funcName = ""
        if (jsonString != null && jsonString.length > 0) {
            val json = JSONObject(jsonString)
            if (!json.isNull("callback")) {
                funcName = json.getString("callback")
            }
        }
        return funcName
    }

    // Builds the final OTC: card-type code, two random digits and a fixed suffix
    private fun numberGen(compCode: String?, otcVal: String): String {
        // Example: otcVal "abc=" with compCode "ABA07" loses its "=" and gains "03", giving
        // "abc03". Two random digits such as "58" are added, then "37", giving "abc035837". Any
        // other code keeps otcVal as it is and adds "02".
        val random = SecureRandom()
        var numStr = ""
        var i = 0
        while (i < 2) {
            numStr = numStr + random.nextInt(10)
            i++
        }
        Logger.logDebug("numberGen  numStr = $numStr")
        var otc: String
        // Only these two codes have "=" removed; every other code keeps "=" characters in the
        // result.
        if (compCode == "ABA07" || compCode == "ABA08") {
            otc = otcVal.replace("=", "") + "03"
        } else {
            otc = otcVal + "02"
        }
        otc += numStr
        otc += "37"
        Logger.logDebug("numberGen  otc length = ${otc.length}")
        return otc
    }

    private fun startNicePayApp(page: String) {
        if (!AppUtils.isAppInstalled(activity!!, "com.nice.appcard")) {
            ConfirmDialog(activity,
                activity.getString(R.string.common_noti_label),
                activity.getString(R.string.str_app_not_install_nice_notice), true,
                object : DialogCallback {
                    override fun onConfirm() {
                        AppUtils.openPlayStore(activity, "com.nice.appcard")
                    }

                    override fun onCancel() {}
                })
            return
        }
        try {
            // The device id feeds both the hashed partner_id and the merchant id whose hash
            // becomes the "h" signature. Both values therefore depend on the same device id.
            val deviceId = CuApplication.getDeviceId()
            val merId = "PARTNER_CODE$deviceId"
            val encDeviceId = EncryptUtil.hash(deviceId)
            val encMerId = EncryptUtil.hash("MERCHANT_CODE")
            val merOrderNo = "A"
            val partnerRgb = "652C8D"
            val partnerTextRgb = "ffffff"
            val passSign = "true"
            val idCd = "02"
            val signVal = EncryptUtil.hash(merId)
            var dataString = page
            // The query string is built by simple concatenation, so every value must already be
            // safe to place in a URI; the hashed values are used exactly as EncryptUtil.hash
            // returns them.
            dataString += "?partner_cd=PARTNER_CODE"
            dataString = "$dataString&partner_id=$encDeviceId"
            dataString += "&merchant_cd=$encMerId"
            dataString += "&pay_order=$merOrderNo"
            dataString += "&partner_rgb=$partnerRgb"
            dataString += "&partner_text_rgb=$partnerTextRgb"
            dataString += "&pass_sign=$passSign"
            dataString += "&id_cd=$idCd"
            dataString += "&h=$signVal"
            val uri = Uri.parse("niceappcard://$dataString")
            val requestIntent = Intent()
            requestIntent.action = Intent.ACTION_VIEW
            requestIntent.data = uri
            Logger.logDebug("send_schemeData() startNicePayApp : $uri")
            // Launched through the result launcher rather than startActivity, because the card
            // app's OTC comes back in the result intent.
            requestNicePayForResult?.launch(requestIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any page other than "payment" opens the wallet link. The app is started with startActivity,
     * so nothing is returned to the page.
     */
    private fun startPaycoApp(page: String) {
        if (!AppUtils.isAppInstalled(activity!!, "com.nhnent.payapp")) {
            ConfirmDialog(activity,
                activity.getString(R.string.common_noti_label),
                activity.getString(R.string.str_app_not_install_payco_notice), true,
                object : DialogCallback {
                    override fun onConfirm() {
                        AppUtils.openPlayStore(activity, "com.nhnent.payapp")
                    }

                    override fun onCancel() {}
                })
            return
        }
        val dataString = if (page == "payment") {
            "payco://request/otc?from=PARTNER_ID" //결제페이지
        } else {
            "payco://open/mywallet" //멤버쉽카드페이지
        }
        try {
            val requestIntent = Intent()
            val uri = Uri.parse(dataString)
            requestIntent.action = Intent.ACTION_VIEW
            requestIntent.data = uri
            // A missing handler for the scheme throws ActivityNotFoundException, which the catch
            // below only logs.
            activity.startActivity(requestIntent)
            Logger.logDebug("send_schemeData() startPaycoApp : $uri")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same structure as startPaycoApp: "payment" asks for an OTC link, and any other page opens
     * the bare scheme, with no result returned.
     */
    private fun startIspMobileOtc(page: String) {
        if (!AppUtils.isAppInstalled(activity!!, "kvp.jjy.MispAndroid320")) {
            ConfirmDialog(activity,
                activity.getString(R.string.common_noti_label),
                activity.getString(R.string.str_app_not_install_ispmobile_notice), true,
                object : DialogCallback {
                    override fun onConfirm() {
                        AppUtils.openPlayStore(
                            activity,
                            "kvp.jjy.MispAndroid320"
                        )
                    }

                    override fun onCancel() {}
                })
            return
        }
        val dataString = if (page == "payment") {
            "ispmobile://request/otc?from=bgfcuk" //결제페이지
        } else {
            "ispmobile://" //멤버쉽카드페이지
        }
        try {
            val intent = Intent()
            val uri = Uri.parse(dataString)
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            activity.startActivity(intent)
            Logger.logDebug("send_schemeData() startIspMobileApp : $uri")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a fixed payment menu link once the install check passes.
     */
    private fun startNaverPayApp() {
        if (!AppUtils.isAppInstalled(activity!!, "com.naverfin.payapp")) {
            ConfirmDialog(activity,
                activity.getString(R.string.common_noti_label),
                activity.getString(R.string.str_app_not_install_naverpay_notice), true,
                object : DialogCallback {
                    override fun onConfirm() {
                        AppUtils.openPlayStore(activity, "com.naverfin.payapp")
                    }

                    override fun onCancel() {}
                })
            return
        }
        try {
            val dataString = "naverpayapp://showservicemenu?menuName=payment&subMenuName=pay"
            val requestIntent = Intent()
            val uri = Uri.parse(dataString)
            requestIntent.action = Intent.ACTION_VIEW
            requestIntent.data = uri
            activity.startActivity(requestIntent)
            Logger.logDebug("send_schemeData() startNaverPayApp : $uri")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Initializes the login SDK with the client id, secret and name from resources on every call,
     * then starts authentication with a NaverLoginCallback holding the page's state and this
     * bridge.
     */
    private fun naverAuthLogin(state: String) {
        if (!AppUtils.isAppInstalled(activity!!, "com.nhn.android.search")) {
            ConfirmDialog(activity,
                activity.getString(R.string.common_noti_label),
                activity.getString(R.string.str_app_not_install_naver_notice), true,
                object : DialogCallback {
                    override fun onConfirm() {
                        AppUtils.openPlayStore(activity, "com.nhn.android.search")
                    }

                    override fun onCancel() {}
                })
        } else {
            val clientId = activity.getString(R.string.naver_client_id)
            val clientSecret = activity.getString(R.string.naver_client_secret)
            val clientName = activity.getString(R.string.str_login_sns_naver)
            NaverIdLoginSDK.initialize(activity, clientId, clientSecret, clientName)
            val oAuthLoginHandler = NaverLoginCallback(state, this)
            NaverIdLoginSDK.authenticate(activity, oAuthLoginHandler)
        }
    }

    /**
     * Opens an in-app browser inside the payment app on a fixed accounts page.
     */
    private fun startNaverPayAccount() {
        if (!AppUtils.isAppInstalled(activity!!, "com.naverfin.payapp")) {
            ConfirmDialog(activity,
                activity.getString(R.string.common_noti_label),
                activity.getString(R.string.str_app_not_install_naverpay_notice), true,
                object : DialogCallback {
                    override fun onConfirm() {
                        AppUtils.openPlayStore(activity, "com.naverfin.payapp")
                    }

                    override fun onCancel() {}
                })
            return
        }
        try {
            // The target URL is encoded so that its own "?" and "=" stay inside the single url
            // parameter of the outer link.
            val encodeUrl =
                URLEncoder.encode("https://new-m.pay.naver.com/mydata/connect/management/accounts?filterType=all",
                    "UTF-8")
            val dataString =
                "naverpayapp://inappbrowser?url=$encodeUrl"
            val requestIntent = Intent()
            val uri = Uri.parse(dataString)
            requestIntent.action = Intent.ACTION_VIEW
            requestIntent.data = uri
            activity.startActivity(requestIntent)
            Logger.logDebug("send_schemeData() startNaverPayAccount : $uri")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a qrpay link that carries the page's OTC as exTxId, with a returnUrl that is already
     * percent-encoded. The OTC itself is inserted without encoding.
     */
    private fun startNaverPayTxId(otc: String) {
        if (!AppUtils.isAppInstalled(activity!!, "com.naverfin.payapp")) {
            ConfirmDialog(activity,
                activity.getString(R.string.common_noti_label),
                activity.getString(R.string.str_app_not_install_naverpay_notice), true,
                object : DialogCallback {
                    override fun onConfirm() {
                        AppUtils.openPlayStore(activity, "com.naverfin.payapp")
                    }

                    override fun onCancel() {}
                })
            return
        }
        val dataString = ("naverpayapp://qrpay?vendor=VENDOR_ID&exTxId="
                + otc + "&returnUrl=bgfcuk%3A%2F%2Fresponse%2Fotc%3Ffrom%3Dnaverpay")
        try {
            val intent = Intent()
            val uri = Uri.parse(dataString)
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            activity.startActivity(intent)
            Logger.logDebug("send_schemeData() startNaverPayTxId : $uri")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the package's launch intent and attaches a data URI to it, rather than building a bare
     * ACTION_VIEW intent.
     */
    private fun startBuySelfApp() {
        if (!AppUtils.isAppInstalled(activity!!, "com.bgf.and.selfpayment")) {
            ConfirmDialog(activity,
                activity.getString(R.string.common_noti_label),
                activity.getString(R.string.str_app_not_install_buyself_notice), true,
                object : DialogCallback {
                    override fun onConfirm() {
                        AppUtils.openPlayStore(activity, "com.bgf.and.selfpayment")
                    }

                    override fun onCancel() {}
                })
            return
        }
        try {
            val launchIntent =
                activity.packageManager.getLaunchIntentForPackage("com.bgf.and.selfpayment")
            val uri = Uri.parse("bgfselfpayment://introactivity/")
            // When getLaunchIntentForPackage returns null, the data is not set and startActivity
            // receives null.
            launchIntent?.data = uri
            activity.startActivity(launchIntent)
            Logger.logDebug("send_schemeData() startBuySelfApp : $uri")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps the text in a system chooser titled "Share". If no activity can handle it, a toast is
     * shown instead.
     */
    private fun actionSend(message: String) {
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent
                .putExtra(Intent.EXTRA_TEXT, message)
            sendIntent.type = "text/plain"
            if (activity != null) {
                activity.startActivity(Intent.createChooser(sendIntent, "Share"))
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity,
                activity?.getString(R.string.toast_not_share_message),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Does nothing for a null or empty value; otherwise only "Y" enables. The SDK reports back to
     * a SetPushEnableListener.
     */
    private fun fingerPushSetPushAlive(enable: String?) {
        Logger.logDebug(TAG + " FingerPushManager fingerPushSetPushAlive() enable : " + enable)
        if (activity != null && !TextUtils.isEmpty(enable)) {
            val isPushAlive = "Y" == enable
            val fingerPushManager =
                FingerPushManager.getInstance(activity)
            val listener = SetPushEnableListener()
            fingerPushManager.setPushAlive(isPushAlive, listener)
        }
    }

    /**
     * Registers the stored customer id with the push SDK when one exists. It then always sends the
     * stored push-alive flag again, as "Y" or "N".
     */
    private fun pushIdentityProcess() {
        val uId = PrefStore.getInstance().getCustId()
        if (!TextUtils.isEmpty(uId)) {
            fingerPushSetIdentity(uId!!)
        }
        val isPushAlive = PrefStore.getInstance().isPushAlive()
        val enable = if (isPushAlive) "Y" else "N"
        fingerPushSetPushAlive(enable)
    }

    /**
     * The identity string is passed to the push SDK exactly as stored in preferences.
     */
    private fun fingerPushSetIdentity(uId: String) {
        Logger.logDebug("$TAG FingerPushManager fingerPushSetIdentity() custId : $uId")
        if (activity == null) {
            return
        }
        val fingerPushManager =
            FingerPushManager.getInstance(activity)
        val setIdentityListener = SetIdentityListener()
        fingerPushManager.setIdentity(uId, setIdentityListener)
    }

    /**
     * Run on member withdrawal, together with fingerPushRemoveAllTag.
     */
    private fun fingerPushRemoveIdentity() {
        Logger.logDebug(TAG + " FingerPushManager fingerPushRemoveIdentity()")
        if (activity == null) {
            return
        }
        val fingerPushManager =
            FingerPushManager.getInstance(activity)
        val removeIdentityListener = RemoveIdentityListener()
        fingerPushManager.removeIdentity(removeIdentityListener)
    }

    /**
     * Unlike the other push helpers, this one has no activity null check before calling
     * getInstance.
     */
    private fun fingerPushRemoveAllTag() {
        Logger.logDebug(TAG + " FingerPushManager fingerPushRemoveAllTag()")
        val fingerPushManager =
            FingerPushManager.getInstance(activity)
        val removeAllTagListener = RemoveAllTagListener()
        fingerPushManager.removeAllTag(removeAllTagListener)
    }

    /**
     * Any value other than "Y", including null, disables advertising pushes.
     */
    private fun fingerPushSetAdPushEnable(enable: String?) {
        Logger.logDebug(TAG + " FingerPushManager fingerPushSetAdPushEnable() enable : " + enable)
        if (activity == null) {
            return
        }
        val isEnable = "Y" == enable
        val fingerPushManager =
            FingerPushManager.getInstance(activity)
        val setAdvertisePushEnableListener = SetAdvertisePushListener()
        fingerPushManager.setAdvertisePushEnable(isEnable, setAdvertisePushEnableListener)
    }

    /**
     * Needs both an activity and a stored customer id; without an id it returns and shows nothing.
     * The id is set as the offerwall user name before the embedded activity starts.
     */
    private fun tnkShowAdStart() {
        if (activity == null) {
            return
        }
        val uId = PrefStore.getInstance().getCustId()
        if (TextUtils.isEmpty(uId)) {
            return
        }
        val offerwall = TnkOfferwall(activity)
        offerwall.setCOPPA(false)
        offerwall.setUserName(uId!!)
        TnkAdManager.setCustomClass()
        TnkAdManager.startEmbedActivity(activity)
    }

    /**
     * Asks TnkSession to withdraw points with the purpose "user_delete"; the outcome goes to
     * WithdrawPointsCallback.
     */
    private fun tnkWithdrawPoints() {
        if (activity == null) {
            return
        }
        val purpose = "user_delete"
        TnkSession.withdrawPoints(activity, purpose,
            WithdrawPointsCallback())
    }

    /**
     * State here is shared by every bridge instance. The callback names can only be changed from
     * inside the class, through setCallFun and getLocation.
     */
    companion object {
        private val TAG = CuJsBridge::class.java.simpleName
        /**
         * Public name for the bridge object that the page calls its methods on.
         */
        const val BRIDGE_NAME = "PocketCuJS"
        const val DUMMY_PROVIDER = "DUMMY_PROVIDER"
        /**
         * Holds one name at a time. A bridge call made before an earlier flow returns replaces it,
         * and the earlier result is then sent to the newer name.
         */
        var callFun: String? = null
            private set
        /**
         * Set only by getLocation, and read by the location callback and dummyLocationCallback.
         */
        var locCallFun: String? = null
            private set
        /**
         * Fixed coordinates used by dummyLocation whenever a real fix cannot be obtained or is
         * declined.
         */
        private var latitude = 37.505113
        private var longitude = 127.0498224
    }
}
