/*
 * Hosts the membership web screen. On creation it starts a Netfunnel queue and an app-info request
 * together behind a splash overlay, and loads the start page once both are ready. Two flags must
 * both be true, and rootLayout must still be visible, before mainDoneProcess hides the splash and
 * runs deep-link handling and the notification, tutorial and permission prompts. isInitLoaded is
 * set by initLoad when the queue handler lets the user through. isSplashWaitDone is set by the
 * splash timer, the app-info callback or the update dialog. Later intents go through onNewIntent
 * into the same deep-link path plus OTC handling, and the title bar and back key share closeUrl.
 */
package com.ixvatix.membership.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import api.ApiService
import com.ixvatix.membership.R
import com.ixvatix.membership.common.CuJsBridge
import com.ixvatix.membership.network.data.AppInfoData
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import app.databinding.ActivityWebMainBinding
import app.dialog.ConfirmDialog
import app.dialog.DialogCallback
import app.dialog.NetfunnelDialog
import app.dialog.UpdateDialog
import kr.co.lorsanix.mpas.MAXY
import netfunnel.Netfunnel
import network.ApiClient
import org.json.JSONObject
import permission.PermissionCallback
import permission.PermissionRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.timer.ElapsedTimer
import app.util.AesDecryptor
import app.util.AppUtils
import app.util.Logger
import app.util.PrefStore
import app.payment.webview.UrlConstants
import app.payment.webview.WebViewActivity

class CuMainWebActivity : WebViewActivity() {
    /**
     * Set in onCreate before initApp; every splash and title update reads it, so nothing that
     * touches the views may run earlier.
     */
    private lateinit var binding: ActivityWebMainBinding
    /**
     * Glide request manager bound to this activity, used to draw the stored splash image into
     * binding.splashImage.
     */
    private lateinit var requestManager: RequestManager

    /**
     * Set only by initLoad; one of the two gates mainDoneProcess checks.
     */
    private var isInitLoaded = false
    /**
     * Set only by onSplashWaitDone; the other gate of mainDoneProcess. Several paths may set it,
     * and repeats are harmless because mainDoneProcess runs its body only while rootLayout is
     * visible.
     */
    private var isSplashWaitDone = false
    /**
     * Sticky: once an intent carried isIntro=true, startVerifyCheck returns early for every later
     * intent.
     */
    private var isIntro = false
    /**
     * Page the back key or title-bar back arrow returns to; empty means no override.
     */
    private var closeUrl = ""
    /**
     * Delay in milliseconds between a finished app-info response and onSplashWaitDone.
     */
    private var splashDelay = 2500

    private val qrViewName = "qr"

    /**
     * Fallback splash end: 2500 ms after appInfoCheck starts it, onFinish marks the splash wait
     * done even if the app-info reply is still pending. It is cancelled while the queue is
     * waiting, when an update dialog is shown and in onDestroy. onTick does nothing, so the tick
     * interval has no effect.
     */
    private val splashTimer = object : CountDownTimer(2500L, SPLASH_TIMER_INTERVAL_MS) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            Logger.logDebug("mSplashLoadingTimer onFinish")
            onSplashWaitDone()
        }
    }

    /**
     * Registered as a field initializer, before the activity starts, as the Activity Result API
     * requires. It receives the result of NetworkFailActivity: RESULT_OK repeats the whole
     * app-info check, restarting the splash timer, while RESULT_CANCELED only logs and leaves the
     * splash in place.
     */
    private val networkLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    Logger.logDebug("requestNetworkForResult RESULT_OK")
                    appInfoCheck()
                }
                Activity.RESULT_CANCELED -> {
                    Logger.logDebug("requestNetworkForResult RESULT_CANCELED")
                }
            }
        }

    /**
     * Result of the notification permission request made by postNotificationCheck; a denial shows
     * a dialog whose confirm opens the notification settings, a grant only logs.
     */
    private val postNotificationListener = object : PermissionCallback {
        override fun onPermissionDenied(deniedPermissions: List<String>) {
            Logger.logDebug("postNotificationListener onPermissionDenied()")
            ConfirmDialog(
                this@CuMainWebActivity,
                getString(R.string.common_noti_label),
                getString(R.string.perm_post_notification_denied_message),
                false,
                NotificationSettingsListener(this@CuMainWebActivity)
            )
        }

        override fun onPermissionGranted() {
            Logger.logDebug("postNotificationListener onPermissionGranted()")
        }
    }

    /**
     * 알림 권한 거부 안내 다이얼로그의 DialogCallback 클래스
     *
     * 확인 시 알림 설정 화면을 엽니다.
     */
    private class NotificationSettingsListener(
        private val activity: CuMainWebActivity
    ) : DialogCallback {

        override fun onConfirm() {
            activity.goAppNotiSetting(activity)
        }

        override fun onCancel() {
            // 취소 시 아무 동작 없음
        }
    }

    /**
     * 앱 정보 확인 및 초기 설정을 위한 API 콜백 클래스
     *
     * 서버로부터 앱 정보를 조회한 후 다음 작업을 수행합니다:
     * - 스플래시 이미지 업데이트
     * - 공지사항이 있으면 NetworkFailActivity 표시
     * - 업데이트 필요 여부 확인
     * - 실패 시 스플래시 대기 완료 처리
     */
    private class AppInfoCallback(
        private val timer: ElapsedTimer,
        private val activity: CuMainWebActivity
    ) : Callback<AppInfoData> {

        /**
         * With a successful body it refreshes the splash image, then either stops at a notice or
         * update dialog or falls through. Every path that does not stop ends by posting
         * onSplashWaitDone after splashDelay, including a non-successful or empty-body response.
         */
        override fun onResponse(call: Call<AppInfoData>, response: Response<AppInfoData>) {
            Logger.logDebug("appInfoCheck() onResponse() : " + response.body())

            MAXY.getInstance().logEvent(524290L, "통신 URL", "APP기본정보 통신 응답", 0)
            MAXY.getInstance().logEvent(524291L, "통신 URL", "APP기본정보 통신 종료", timer.elapsedMillis())

            val isSuccessful = response.isSuccessful
            val body = response.body()
            if (isSuccessful && body != null) {
                val prefStore = PrefStore.getInstance()

                val splashUrl = body.android
                Logger.logDebug("appInfoCheck() splash url : $splashUrl, interval : ${body.interval}")

                // The stored value is replaced only when it does not already contain the new URL;
                // a null stored value counts as not containing it, so the first URL is always
                // saved.
                if (splashUrl != null && prefStore.getSplashImage()?.contains(splashUrl) != true) {
                    prefStore.setSplashImage(splashUrl)
                }

                // Glide is not started for a finishing or destroyed activity, since the response
                // may arrive after the screen is gone.
                if (activity.isFinishing.not() && !activity.isDestroyed) {
                    activity.requestManager.load(prefStore.getSplashImage())
                        .into(activity.binding.splashImage)
                }

                val noticeTitle = body.noticeTitle
                val noticeCnts = body.noticeCnts

                Logger.logDebug("appInfoCheck() notice_title : $noticeTitle, notice_contents : $noticeCnts")

                // Both title and content must be non-empty; the notice itself is shown by
                // NetworkFailActivity, whose result is handled by networkLauncher.
                if (!TextUtils.isEmpty(noticeTitle) && !TextUtils.isEmpty(noticeCnts)) {
                    try {
                        val intent = Intent(activity, NetworkFailActivity::class.java)
                        activity.networkLauncher.launch(intent)
                    } catch (e: Exception) {
                        // Ignore intent launch errors
                    }

                    // Returns without posting the splash-done step; the splash timer started in
                    // appInfoCheck is not cancelled here.
                    return
                }

                // A missing server version is replaced by 0.0.0 before comparing.
                val latestVersion = body.appVer ?: "0.0.0"
                val currentVersion = AppUtils.getAppVersionName(activity)

                Logger.logDebug("appInfoCheck() currentVersion() : $currentVersion")

                // Only the exact string 1 sets the force flag; null or any other value gives
                // false.
                val isForceUpdate = "1" == body.modTyp
                val isHigherVersion = AppUtils.isOlderVersion(currentVersion, latestVersion)

                Logger.logDebug("appInfoCheck() isForceUpdate : $isForceUpdate")
                Logger.logDebug("appInfoCheck() isHigherVersion : $isHigherVersion")

                // When isOlderVersion(current, latest) returns true an update dialog is shown. The
                // timer is cancelled so the splash cannot finish behind the dialog, and
                // AppUpdateListener decides how startup continues.
                if (isHigherVersion) {
                    activity.splashTimer.cancel()
                    UpdateDialog(
                        activity,
                        isForceUpdate,
                        AppUpdateListener(activity)
                    )
                    return
                }
            }

            // Reached for a non-successful or empty response and for a successful one without a
            // notice or newer version; the splash stays for another 2500 ms after the reply.
            Handler(Looper.getMainLooper()).postDelayed({
                activity.onSplashWaitDone()
            }, activity.splashDelay.toLong())
        }

        /**
         * Network or conversion failure: the splash wait ends at once, so startup still proceeds
         * once the queue handler calls initLoad.
         */
        override fun onFailure(call: Call<AppInfoData>, error: Throwable) {
            Logger.logDebug("appInfoCheck() onFailure() $error")

            MAXY.getInstance().logEvent(524292L, "통신 URL", "APP기본정보 통신 오류", 0)
            MAXY.getInstance().logEvent(524291L, "통신 URL", "APP기본정보 통신 종료", timer.elapsedMillis())

            activity.onSplashWaitDone()
        }

        /**
         * 앱 업데이트 다이얼로그 콜백 클래스
         *
         * 사용자가 업데이트 여부를 선택했을 때의 동작을 처리합니다:
         * - 업데이트 선택 시: Play Store로 이동 후 앱 종료
         * - 나중에 선택 시: 스플래시 대기 완료 후 계속 진행
         */
        private class AppUpdateListener(
            private val activity: CuMainWebActivity
        ) : DialogCallback {

            /**
             * Opens the store page for the fixed package id and then exits, so startup never
             * completes on this path.
             */
            override fun onConfirm() {
                AppUtils.openPlayStore(activity, "com.ixvatix.membership")
                AppUtils.exitApp(activity)
            }

            /**
             * Choosing later ends the splash wait immediately, skipping the splashDelay used on
             * the normal path.
             */
            override fun onCancel() {
                activity.onSplashWaitDone()
            }
        }
    }

    /**
     * Receives Netfunnel queue events on the main looper: msg.what holds the result code and
     * msg.obj the Netfunnel instance. Waiting codes only log and freeze the splash timer; any
     * other code closes the queue dialog and either continues to initLoad or exits the app.
     */
    @SuppressLint("HandlerLeak")
    inner class NetfunnelHandler() : Handler(Looper.getMainLooper()) {
        private var moveActivity = false
        constructor(moveActivity: Boolean) : this() {
            this.moveActivity = moveActivity
        }

        private var lastCode = -1
        override fun handleMessage(msg: Message) {
            try {
                val data: Bundle = msg.data
                // Converts the raw message code into a NetfunnelCode; any exception here or in the
                // cast below is caught and printed, leaving the screen unchanged.
                val code =
                    Netfunnel.NetfunnelCode.fromValue(
                        msg.what
                    )

                val nf = msg.obj as Netfunnel
                Logger.logDebug("netfunnel handleMessage -> code: $code / ${nf.config.key} ttl=${nf.config.ttl}")

                // 대기 중: 대기 상태를 로그로 남기고 스플래시 타이머를 멈춘다.
                if (code.isWaiting()) {
                    val status =
                        nf.status
                    // ContinueInterval updates skip the detailed status log; the splash timer is
                    // still cancelled for them.
                    if (code != Netfunnel.NetfunnelCode.ContinueInterval) {
                        val waitInfo =
                            (("    예상대기시간:" + status.getWaitTimeSec()
                                .toString() + "초" + "\n" +
                                    "                                    진   행   율:" + status.getProgressRate()
                                .toString() + "%" + "\n" +
                                "                                    대기자수(앞):" + status.getWaitCountAhead()
                                .toString() + "명" + "\n" +
                                "                                    대기자수(뒤):" + status.getWaitCountBehind()
                                .toString() + "명" + "\n" +
                                "                                    초당처리량(TPS):" + nf.config.tps + "\n" +
                                "                                    확인주기(TTL):" + nf.config.ttl + "초" + "\n" +
                                "                                    notice acount:" + status.getNoticeCount() + "\n" +
                                "                                    update acount:" + status.getUpdateCount() + "\n" +
                                "                                    UI     표시대기시간:" + nf.uiStatus.uiWaitTimeSec + "초" + "\n" +
                                "                                    UI 표시대기자수(앞):" + nf.uiStatus.uiWaitCountAhead + "명" + "\n" +
                                "                                    UI 표시대기자수(뒤):" + nf.uiStatus.uiWaitCountBehind + "명")
                        )
                        Logger.logDebug("netfunnel continue_msg------------------\n$waitInfo")
                    }
                    // The timer is not restarted here, so after a wait the splash ends only
                    // through the app-info callback paths.
                    splashTimer.cancel()
                } else {
                    Logger.logDebug("NetfunnelDialog.close() call")
                    NetfunnelDialog.dismissInstance()

                    // 대기 종료: 성공이나 오류면 초기 로딩을 진행하고, 차단이나 사용자 중단이면 앱을 종료한다.
                    if (code.isSuccess()) {
                        // Success and error codes both lead to initLoad, so the page still loads
                        // when the queue service fails; block and user-stop codes end the app.
                        Logger.logError("netfunnel onSuccess:$code")
                        initLoad()
                        when (code) {
                            Netfunnel.NetfunnelCode.Success -> {}
                            Netfunnel.NetfunnelCode.NotUsed -> {}
                            Netfunnel.NetfunnelCode.Bypass -> {}
                            Netfunnel.NetfunnelCode.ErrorBypass -> {}
                            Netfunnel.NetfunnelCode.ExpressNumber -> {}
                            else -> {}
                        }
                    } else if (code.isBlock()) {
                        finishApp()
                        when (code) {
                            Netfunnel.NetfunnelCode.Block -> {}
                            Netfunnel.NetfunnelCode.Success -> {}
                            else -> {}
                        }
                    } else if (code.isUserStop()) {
                        Logger.logError("netfunnel onUserStop : $code")
                        finishApp()
                    } else {
                        Logger.logError("netfunnel onError : $code")
                        initLoad()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 스킴과 App link로부터 수신한 URL을 파싱한다.
     */
    private fun processLoginRequest(uri: Uri) {
        // Only the path is inspected: every slash is removed, so /cuLoginRequest and
        // /cuLoginRequest/ both become cuLoginRequest; a null or slash-only path returns at once.
        var path: String? = uri.path
        Logger.logDebug("uri.path : $path")

        path = path?.replace(Regex("/"), "")
        if (TextUtils.isEmpty(path)) {
            return
        }

        try {
            if ("cuLoginRequest" == path) {
                // The from parameter names the requesting app; only one value is acted on, and any
                // other value falls through without action.
                val appId = uri.getQueryParameter("from")
                if (TextUtils.isEmpty(appId)) {
                    AppUtils.showToast(this, getString(R.string.common_invalid_request))
                    return
                }

                if ("bgfselfpayment" == appId) {
                    val buyselfToken = PrefStore.getInstance().getBuyselfToken()
                    if (TextUtils.isEmpty(buyselfToken)) {
                        AppUtils.showToast(
                            this@CuMainWebActivity,
                            getString(R.string.toast_not_login_message)
                        )
                        return
                    }

                    // The reply URI is CU_RETURN_APP_URI, then ? and SEND_FROM, then &token= and
                    // the stored token; the emptiness check below is always passed because an
                    // empty token returned above.
                    val cuTknCallUri = (CU_RETURN_APP_URI + "?" + SEND_FROM)

                    val uriBuilder = StringBuilder()
                    uriBuilder.append(cuTknCallUri)

                    if (!TextUtils.isEmpty(buyselfToken)) {
                        uriBuilder.append("&" + SEND_TOKEN + "=" + buyselfToken)
                    }

                    val activity = this@CuMainWebActivity
                    val handler = Handler(Looper.getMainLooper())
                    // The confirmation dialog appears 1400 ms later on the main thread; the built
                    // URI is captured by the dialog callback.
                    handler.postDelayed({
                        ConfirmDialog(
                            activity,
                            getString(R.string.common_noti_label),
                            getString(R.string.common_buyself_login_dialog_text),
                            true,
                            object : DialogCallback {
                                override fun onConfirm() {
                                    try {
                                        // The launch intent for BGF_SCHEME_PKG gets the reply URI
                                        // as its data; when the package has no launch intent its
                                        // store page opens instead and nothing is started.
                                        val startIntent: Intent? =
                                            activity.getPackageManager().getLaunchIntentForPackage(
                                                BGF_SCHEME_PKG
                                            )
                                        if (startIntent != null) {
                                            startIntent.setData(
                                                Uri.parse(uriBuilder.toString())
                                            )
                                        } else {
                                            // Not installed: its store page opens instead.
                                            AppUtils.openPlayStore(activity, BGF_SCHEME_PKG)
                                            return
                                        }
                                        activity.startActivity(startIntent)
                                        Logger.logDebug("send_schemeData() cuLoginRequest uri : $cuTknCallUri")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                override fun onCancel() {
                                }
                            })
                    }, 1400)
                }
            }
        } catch (e: Exception) {
            // Ignore exceptions
        }
    }

    /**
     * Acts on the viewType query value and records through setHasRedirected whether the link took
     * over the WebView.
     */
    private fun deepLinkProcess(uri: Uri) {
        val viewType = uri.getQueryParameter("viewType")

        try {
            when {
                "1" == viewType -> {
                    setHasRedirected(true)

                    val viewUrl = uri.getQueryParameter("viewUrl")
                    Logger.logDebug("deepLinkProcess viewUrl : $viewUrl")
                    if (viewUrl == null) {
                        // No page to load: handled as a link without a view.
                        setHasRedirected(false)
                        return
                    }

                    // Absolute http or https URLs return without loading, while hasRedirected
                    // stays true.
                    if (viewUrl.startsWith("http")) {
                        return
                    }
                    // Relative paths are joined to the web base URL with exactly one slash:
                    // event/list and /event/list both become the base plus /event/list. The result
                    // is stored as the current URL before being loaded.
                    setCurrentUrl(
                        if (!viewUrl.startsWith("/")) (UrlConstants.getWebBaseUrl() + "/" + viewUrl
                        ) else (UrlConstants.getWebBaseUrl() + viewUrl)
                    )
                    loadUrl(getCurrentUrl())
                }

                "2" == viewType -> {
                    setHasRedirected(true)

                    // For viewName qr the page's app.qrcode is called with w when action is
                    // widgetQr and with n otherwise; other view names do nothing but still count
                    // as redirected.
                    val viewName = uri.getQueryParameter("viewName")
                    if (qrViewName == viewName) {
                        val action = uri.getQueryParameter("action")
                        Logger.logDebug("deepLinkProcess action : $action")
                        if (action != null && action == "widgetQr") {
                            callJs("app.qrcode('w')")
                        } else {
                            callJs("app.qrcode('n')")
                        }
                    }
                }

                else -> {
                    // Missing or unknown viewType values mark the link as not redirected.
                    setHasRedirected(false)
                }
            }
        } catch (e: Exception) {
            // Ignore exceptions
        }
    }

    /**
     * Reads OTC data from the deep link of the given intent and passes it to the WebView
     * through the JavaScript bridge:
     * - naverpay: txId
     * - payco: otc as received
     * - ispmobile: otc decrypted with AES256
     *
     * @param intent The Intent containing the deep link with authentication data
     */
    private fun getOtcData(intent: Intent?) {
        Logger.logDebug("getOtcData()")
        val uri: Uri? = intent?.getData()
        if (uri != null) {
            Logger.logDebug("getOtcData uri : " + uri)

            val loginFrom = uri.getQueryParameter("from")
            val otc = uri.getQueryParameter("otc")
            val txId = uri.getQueryParameter("txId")

            // The log masks otc with **** when it has a value and prints it as is only when it is
            // null or empty.
            Logger.logDebug("getOtcData from = $loginFrom, otc = ${if (TextUtils.isEmpty(otc)) otc else "****"}, txId = $txId")

            if ("naverpay" == loginFrom) {
                // 네이버페이는 txId 만 전달
                if (!TextUtils.isEmpty(txId) && "null" != txId) {
                    val mainObj = JSONObject()
                    mainObj.put("txId", txId)
                    callJavascript(CuJsBridge.callFun, mainObj.toString())
                }
            } else if ("payco" == loginFrom || "ispmobile" == loginFrom) {
                // As with txId, the literal string null is treated like a missing value.
                if (!TextUtils.isEmpty(otc) && "null" != otc) {
                    val mainObj = JSONObject()
                    if ("payco" == loginFrom) {
                        mainObj.put("type", "payco")
                        mainObj.put("otc", otc)
                    } else if ("ispmobile" == loginFrom) {
                        mainObj.put("type", "ispmobile")

                        // Only the decrypted length is logged; the decrypted value goes to the
                        // page in the otc field.
                        val strDecOtc: String = AesDecryptor.decrypt(otc)

                        Logger.logDebug("getOtcData CipherAES256 decOtc length = ${strDecOtc.length}")
                        mainObj.put("otc", strDecOtc)
                    }
                    // The page receives a JSON object with type and otc through
                    // CuJsBridge.callFun; nothing is sent when otc is empty.
                    callJavascript(CuJsBridge.callFun, mainObj.toString())
                }
            }
        }
    }

    fun clearCloseUrl() {
        // The header is hidden 800 ms later, but closeUrl is emptied at once, so a back press
        // right after sees no close URL.
        val handler =   Handler(Looper.getMainLooper())
        handler.postDelayed({
            binding.titleLayout.gnbHeader.visibility = View.GONE
            binding.titleLayout.txtTitle.text = ""
        },800)
        closeUrl = ""
    }

    private fun initApp() {
        // The queue request and the app-info request start together; initLoad waits for the queue
        // handler, the splash flag for the app-info path or the timer.
        Netfunnel.start("service_1", "intro", NetfunnelDialog.show(this), NetfunnelHandler(false))

        appInfoCheck()
        // Registers the device for push through FingerPushManager; the outcome is only logged.
        setFingerPushDevice()
    }

    private fun initLoad() {
        Logger.logDebug("initLoad()")
        // Set first so the mainDoneProcess call at the end sees the page as loaded.
        isInitLoaded = true

        val uri = intent?.getData()

        var action: String? = ""
        if (uri != null) {
            Logger.logDebug("initLoad uri : $uri")
            action = uri.getQueryParameter("action")
            Logger.logDebug("initLoad : $action")
        }

        val buffer = StringBuffer()
        buffer.append(UrlConstants.getBaseUrlWithSlash())
        // widgetApp and widgetLogo both add ?param=w and widgetQr adds ?param=wqr; any other
        // action, or no intent data, loads the bare base URL.
        if (!TextUtils.isEmpty(action) && action != null) {
            when (action) {
                "widgetApp" -> {
                    buffer.append("?param=w")
                }
                "widgetLogo" -> {
                    buffer.append("?param=w")
                }
                "widgetQr" -> {
                    buffer.append("?param=wqr")
                }
            }
        }
        loadUrl(buffer.toString())

        // The queue slot is released after the main page starts loading.
        Netfunnel.stop()
        mainDoneProcess()
    }

    private fun mainDoneProcess() {
        Logger.logDebug("mainDoneProcess()")

        // Runs only once both flags are set and the splash is still visible; hiding rootLayout at
        // once means later calls from the timer or callbacks skip this block.
        if(binding.rootLayout.visibility == View.VISIBLE && isInitLoaded && isSplashWaitDone) {
            binding.rootLayout.visibility = View.GONE
            binding.rootLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out))
            setIsLoading(false)
            // Deep links are handled only after the splash is gone, so they act on a WebView that
            // has already started the main page.
            schemeAndDeepLink(intent)

            if (!isErrored()) {
                showLoading()
            }

            // The prompts are started in this order: notification permission, tutorial screen,
            // permission info screen.
            appNotificationAgreeCheck()

            tutorialCheck()

            permissionCheck()
        }
    }

    /**
     * 권한 확인 페이지 이동
     */
    private fun permissionCheck() {
        Logger.logDebug("permissionCheck()")
        // Launched only while the stored flag is false; the flag is not changed here.
        if (PrefStore.getInstance().isShowPermissionInfo().equals(false)) {
            startActivity(Intent(this, PermissionCheckActivity::class.java))
        }
    }

    private fun postNotificationCheck() {
        Logger.logDebug("postNotificationCheck()")
        // POST_NOTIFICATIONS exists only from API 33; below it nothing is requested and the shown
        // flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequest.with(this)
                .setCallback(postNotificationListener)
                .setPermissions(
                    Manifest.permission.POST_NOTIFICATIONS
                )
                .start()

            // Marked as shown right after starting the request, whatever the user answers, so the
            // request is made once.
            PrefStore.getInstance().setShowPostNotiPopup(true)
        }
    }

    /**
     * Handles scheme URIs and deep links of the given intent:
     * - viewType 1: Direct WebView URL navigation
     * - viewType 2: QR code activation with optional action parameter
     * - cuLoginRequest: login request from an external app
     *
     * Additional operations performed:
     * - Clears notification badge count
     * - Checks intro status for verification flows
     *
     */
    private fun schemeAndDeepLink(intent: Intent?) {
        Logger.logDebug("schemeAndDeepLink()")
        val uri = intent?.getData()
        if (uri != null) {
            Logger.logDebug("schemeAndDeepLink uri : $uri")
            Logger.logDebug("uri.host : " + uri.getHost())

            // deeplink url
            deepLinkProcess(uri)
            // Runs after deepLinkProcess for every URI; one reads viewType and this one the path,
            // so one link may trigger both.
            processLoginRequest(uri)
        } else {
            setHasRedirected(false)
        }

        // 배지 개수 0으로 초기화
        AppUtils.updateBadgeCount(applicationContext, 0)

        // Called for every intent, so a launch without isIntro=true exits after the toast unless
        // an earlier intent already set isIntro.
        startVerifyCheck(intent)
    }

    private fun tutorialCheck() {
        Logger.logDebug("tutorialCheck()")
        if (PrefStore.getInstance().isShowTutorial().equals(false)) {
            startActivity(Intent(this, TutorialActivity::class.java))
        }
    }

    private fun startVerifyCheck(intent: Intent?) {
        if (isIntro) {
            return
        }
        val extras = intent?.getExtras()
        if (extras != null) {
            // A missing key reads as false.
            isIntro = extras.getBoolean("isIntro")
        }
        Logger.logDebug("startVerifyCheck() isIntro : $isIntro")
        if (isIntro == false) {
            AppUtils.showToast(this, getString(R.string.common_app_verify_start_text))
            AppUtils.exitApp(this)
        }
    }

    /**
     * Called by the splash timer, the app-info callback paths and the update dialog's cancel; it
     * may run more than once.
     */
    private fun onSplashWaitDone() {
        isSplashWaitDone = true
        mainDoneProcess()
    }

    private fun finishApp() {
        AppUtils.exitApp(this)
    }

    private fun appInfoCheck() {
        Logger.logDebug("appInfoCheck()")

        // 스플래시 이미지 적용
        if (!isFinishing && !isDestroyed) {
            requestManager.load(PrefStore.getInstance().getSplashImage())
                .into(binding.splashImage)
        }
        // Shows the splash overlay; mainDoneProcess uses its visibility as its run-once flag, so a
        // repeated check from networkLauncher re-arms it.
        binding.rootLayout.visibility = View.VISIBLE
        setIsLoading(true)

        splashTimer.start()

        val timer = ElapsedTimer()
        MAXY.getInstance().logEvent(524289L, "통신 URL", "APP기본정보 통신 시작", 0)

        // The reply goes to AppInfoCallback with the ElapsedTimer, so the end event can report how
        // long the request took.
        ApiClient.create(UrlConstants.getApiBaseUrl())
            .service(ApiService::class.java)
            .build()
            .enqueue(AppInfoCallback(timer,this))


    }

    private fun appNotificationAgreeCheck() {
        Logger.logDebug("appNotificationAgreeCheck()")
        if (PrefStore.getInstance().isShowPostNotiPopup().equals(false)) {
            postNotificationCheck()
        }
    }

    private fun setFingerPushDevice() {
        FingerPushManager.getInstance(this).setDevice(FingerPushListener())
    }

    /**
     * A non-empty title shows the header after 500 ms, and an empty one hides it at once. An empty
     * url keeps any earlier closeUrl. The back arrow loads closeUrl if it is set and then clears
     * it.
     */
    fun setTitleAndUrl(title: String, url: String) {
        if (!TextUtils.isEmpty(title)) {
            val handler =   Handler(Looper.getMainLooper())
            handler.postDelayed({
                binding.titleLayout.gnbHeader.visibility = View.VISIBLE
                binding.titleLayout.txtTitle.text = title

            }, 500)

        } else {
            binding.titleLayout.gnbHeader.visibility = View.GONE
            binding.titleLayout.txtTitle.text = ""
        }

        if (!TextUtils.isEmpty(url)) {
            closeUrl = url
        }

        binding.titleLayout.btnBack.setOnClickListener(View.OnClickListener {
            if (!TextUtils.isEmpty(closeUrl)) {
                loadUrl(closeUrl)
            }
            clearCloseUrl()
        })
    }


    /**
     * Only acts when the WebView has a URL; otherwise the press does nothing.
     */
    override fun onBackPressed() {
        if (getWebView() != null && !TextUtils.isEmpty(getWebView()?.url)) {
            Logger.logDebug("onBackPressed() url : " + getWebView()?.url)
            Logger.logDebug("onBackPressed() mCloseUrl : " + closeUrl)

            // 닫기 URL이 설정되어 있으면 해당 페이지로 이동
            if (getWebView()?.canGoBack() == true && !TextUtils.isEmpty(closeUrl)) {
                // closeUrl is used only when the WebView also has history; otherwise it stays set
                // and onBackKeyPressed handles the press.
                loadUrl(closeUrl)
                clearCloseUrl()
                return
            }

            onBackKeyPressed()
        }
    }

    /*
     * Fingerpush SetDevice Listener
     */
    private class FingerPushListener : NetworkUtility.ObjectListener {
        /**
         * Both outcomes are logged at error level and do not affect startup.
         */
        override fun onComplete(code: String?, message: String?, data: JSONObject?) {
            Logger.logError("FingerPushManager setPushDevice onComplete code : " + code + " || message : " + message)
        }

        override fun onError(code: String?, message: String?) {
            Logger.logError("FingerPushManager setPushDevice onError code : " + code + " || message : " + message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Glide and the binding must exist before initApp, because appInfoCheck draws into
        // binding.splashImage at once.
        requestManager = Glide.with(this)
        binding = ActivityWebMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // The WebView is given to the base class before any loadUrl or callJs call.
        setWebView(binding.webView)
        initApp()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the pending timer so onFinish cannot run mainDoneProcess on a destroyed activity.
        splashTimer.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.logDebug("onNewIntent()")
        // New intents skip the splash gate: the link and any OTC data are handled at once on the
        // page already shown.
        schemeAndDeepLink(intent)
        getOtcData(intent)
    }

    companion object {
        /**
         * Tick interval of splashTimer; onTick ignores the ticks.
         */
        const val SPLASH_TIMER_INTERVAL_MS = 1000L

        /**
         * Reply URI opened in the other app after a login request, followed by SEND_FROM and the
         * token pair.
         */
        const val CU_RETURN_APP_URI = "bgfselfpayment://introactivity/cuLoginCompleted"
        const val SEND_FROM = "from=bgfcuk"
        const val SEND_TOKEN = "token"
        const val BGF_SCHEME_PKG = "com.bgf.and.selfpayment"
    }
}
