/*
 * Gathers app-wide helpers in one singleton: bitmap scaling, rotation and JPEG saving, system
 * intents, version comparison, widget refresh, sign-out, number and phone formatting, and device
 * state checks. Most methods stand alone and read only their arguments, system services or the
 * PrefStore singleton. The lazily created shutter sound player is the only state held here. A few
 * methods form chains: getImageRotation yields degrees for rotateBitmap, and
 * scaleBitmapToMaxLength picks a factor for scaleBitmap. exitApp goes through logoutIfNotAutoLogin
 * to logout, which clears stored credentials, refreshes every widget and drops session cookies.
 */
package app.util

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.location.LocationManager
import android.media.ExifInterface
import android.media.MediaActionSound
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.webkit.CookieManager
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ActivityCompat

import com.ixvatix.membership.CuApplication
import com.ixvatix.membership.widget.CuWidget2x1
import com.ixvatix.membership.widget.CuWidget4x2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.math.BigDecimal
import java.net.SocketTimeoutException
import java.text.DecimalFormat
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kr.co.lorsanix.mpas.MAXY

import com.ixvatix.membership.widget.CuWidget1x1_QR

@Suppress("MemberVisibilityCanBePrivate")
object AppUtils {
    /**
     * 폴더 삭제
     *
     * @param dir
     * @return
     */
    private fun deleteRecursively(dir: File?): Boolean {
        // Depth-first: children are deleted before the folder itself, because delete() on a
        // directory only succeeds once it is empty. The first child that fails stops the walk and
        // returns false, leaving the remaining entries in place. A plain file skips the loop and
        // is deleted directly.
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success: Boolean = deleteRecursively(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * 런쳐 엑시비티명 가져오기
     *
     * @param context
     * @return
     */
    private fun getLauncherActivityName(context: Context): String? {
        val pm = context.packageManager
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Lists the launcher entry points of every installed app, so the loop below keeps the
        // first one whose package is this app; null means this app exposes none.
        val mActivities = pm.queryIntentActivities(
            mainIntent,
            0
        )
        for (info in mActivities) {
            val packageName = info.activityInfo.applicationInfo.packageName
            if (packageName == context.packageName) {
                return info.activityInfo.name.toString()
            }
        }
        return null
    }

    /**
     * 비트맵 스케일링하여 리턴
     *
     * @param bitmap
     * @param scale
     * @return
     */
    fun scaleBitmap(bitmap: Bitmap, scale: Float): Bitmap {
        // Target size is rounded, not truncated: a 1000x750 bitmap at 0.5 gives 500x375, and 0.333
        // on a width of 1000 gives 333.
        val targetWidth: Int = Math.round(bitmap.width * scale)
        val targetHeight: Int = Math.round(bitmap.height * scale)
        // When rounding leaves the size unchanged, the same object comes back, so a caller that
        // keeps the result must not recycle the input.
        if (targetWidth == bitmap.width && targetHeight == bitmap.height) {
            return bitmap
        }
        val scaled: Bitmap = Bitmap.createBitmap(targetWidth, targetHeight,
            Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(scaled)
        // Scaling the canvas rather than the draw call lets the bitmap be drawn at the origin and
        // fill the new size; the filter flag smooths the resampling.
        canvas.scale(scale, scale)
        val paint: Paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return scaled
    }

    fun scaleBitmapToMaxLength(bitmap: Bitmap, maxLength: Int): Bitmap {
        val origWidth: Int = bitmap.width
        val origHeight: Int = bitmap.height
        val scaleX: Float = maxLength / origWidth.toFloat()
        val scaleY: Float = maxLength / origHeight.toFloat()
        // The smaller factor keeps the aspect ratio and fits the longer side: 4000x3000 with
        // maxLength 1000 gives factors 0.25 and 0.333, so 0.25 and a 1000x750 result.
        val scale: Float = Math.min(scaleX, scaleY)
        // A scale of 1 or more means the bitmap already fits, so it is never enlarged.
        if (scale >= 1.0f) {
            // 원본 그대로를 전달
            return bitmap
        }
        return scaleBitmap(bitmap, scale)
    }

    /**
     * 비트맵을 회전하여 리턴
     *
     * @param bitmap
     * @param rotate
     * @return
     */
    fun rotateBitmap(bitmap: Bitmap, rotate: Int): Bitmap {
        val w: Int = bitmap.width
        val h: Int = bitmap.height
        val mtx: Matrix = Matrix()
        // createBitmap with a matrix sizes the result to the transformed bounds, so a 90 or 270
        // degree turn swaps width and height. The degrees usually come from getImageRotation.
        mtx.postRotate(rotate.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true)
    }

    /**
     * 플레이스토어로 이동
     *
     * @param context
     * @param appPackageName
     */
    fun openPlayStore(context: Context?, appPackageName: String) {
        // A null context or an empty package name does nothing.
        if (context == null || TextUtils.isEmpty(appPackageName)) return
        try {
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setData(Uri.parse("market://details?id=$appPackageName"))
            // When nothing handles the market scheme the start throws, and the catch below only
            // prints it.
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 노티피케이션 뱃지 설정
     *
     * @param count
     */
    fun updateBadgeCount(context: Context, count: Int) {
        Logger.logDebug("setBadgeCountUpdate() ::: count = $count")
        // Sent as an implicit broadcast; it only takes effect where some receiver handles this
        // action, and elsewhere the count is dropped.
        val intent: Intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        // May be null when getLauncherActivityName finds no launcher entry for this package.
        intent.putExtra("badge_count_class_name", getLauncherActivityName(context))
        context.sendBroadcast(intent)
    }

    /**
     * 카메라 셔터음 재생
     */
    fun playShutterSound() {
        // The first call creates the player through the lazy property below; later calls reuse it.
        mediaActionSound.play(MediaActionSound.SHUTTER_CLICK)
    }

    // One player for every shot, so repeated captures do not each hold a new native sound player.
    private val mediaActionSound: MediaActionSound by lazy { MediaActionSound() }

    /**
     *
     * 구버전, 현재 버전
     *
     * 현재 버전이 구버전보다 낮을 경우
     */
    fun isOlderVersion(currentVersion: String, targetVersion: String): Boolean {
        Logger.logDebug("versionCompareTo() ::: currentVersion = $currentVersion / targetVersion = $targetVersion")
        // Returns true only when currentVersion is lower than targetVersion; empty input on either
        // side gives false.
        if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(targetVersion)) {
            val currentParts: Array<String> = Regex("\\.").split(currentVersion, 0).toTypedArray()
            val targetParts: Array<String> = Regex("\\.").split(targetVersion, 0).toTypedArray()
            if (targetParts.size < 1 || currentParts.size < 1) {
                return false
            }
            // Parts are compared as numbers up to the shorter list, so "1.10" is higher than "1.9"
            // because 10 > 9.
            val length: Int = if (currentParts.size >= targetParts.size) targetParts.size else currentParts.size
            for (i in 0 until length) {
                Logger.logDebug("VersionCompareTo " + i + " : " + currentParts.get(i).toInt())
                Logger.logDebug("VersionCompareFrom " + i + " : " + targetParts.get(i).toInt())

                // 하위 버전
                if (currentParts.get(i).toInt() < targetParts.get(i).toInt()) {
                    return true
                }

                // 상위 버전
                if (currentParts.get(i).toInt() > targetParts.get(i).toInt()) {
                    return false
                }
            }
            // When all shared parts are equal, the shorter version counts as older: "1.2" against
            // "1.2.1" gives true, while "1.2.1" against "1.2", and two equal versions, give false.
            if (currentParts.size >= targetParts.size) return false else return true
        }
        return false
    }

    /**
     * 위젯 업데이트
     *
     * @param context
     */
    fun updateAllWidgets(context: Context?) {
        if (context == null) {
            return
        }

        // 모든 큰 위젯 업데이트
        val largeWidgetIntent: Intent = Intent(context, CuWidget4x2::class.java)
        // Each provider gets an explicit broadcast carrying its own current instance ids, so its
        // onUpdate redraws them; with no placed instances the id array is empty. The same steps
        // repeat for the 2x1 and 1x1 QR providers.
        largeWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        val largeWidgetIds: IntArray = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context.packageName,
                CuWidget4x2::class.java.getName()))
        largeWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, largeWidgetIds)
        context.sendBroadcast(largeWidgetIntent)

        // 모든 작은 위젯 업데이트
        val smallWidgetIntent: Intent = Intent(context, CuWidget2x1::class.java)
        smallWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        val smallWidgetIds: IntArray = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context.packageName,
                CuWidget2x1::class.java.getName()))
        smallWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, smallWidgetIds)
        context.sendBroadcast(smallWidgetIntent)

        // 모든 main 위젯 업데이트
        val mainWidgetIntent: Intent = Intent(context, CuWidget1x1_QR::class.java)
        mainWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        val mainWidgetIds: IntArray = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context.packageName,
                CuWidget1x1_QR::class.java.getName()))
        mainWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mainWidgetIds)
        context.sendBroadcast(mainWidgetIntent)
    }

    /**
     * 전화 걸기
     *
     * @param context
     * @param phone
     */
    fun dialPhone(context: Context, phone: String) {
        if (TextUtils.isEmpty(phone)) return

        // 전화 걸기
        val url: Uri = Uri.parse("tel:$phone")
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        context.startActivity(Intent(Intent.ACTION_DIAL, url))
    }

    /**
     * 문자 보내기
     *
     * @param context
     * @param phone
     * @param message
     */
    fun sendSms(context: Context?, phone: String, message: String) {
        // Unlike dialPhone, an empty phone is not rejected; the composer opens with no recipient.
        if (context == null) return

        // 문자 보내기
        val url: Uri = Uri.parse("smsto:$phone")
        val intent: Intent = Intent(Intent.ACTION_SENDTO, url)
        // sms_body prefills the text in the messaging app that accepts the smsto scheme.
        intent.putExtra("sms_body", message)
        context.startActivity(intent)
    }

    /**
     * 앱 설정으로 이동
     *
     * @param context
     */
    fun openAppSettings(context: Context) {
        try {
            val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Opens this app's own details page in system settings; a failed start is only
            // printed.
            intent.setData(Uri.parse("package:" + context.packageName))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 자동로그인 아닌 경우, 앱 종료 시 로그아웃
     */
    fun logoutIfNotAutoLogin(context: Context?) {
        val authToken: String? = PrefStore.getInstance().getAuthToken()
        val isAutoLogin: Boolean = PrefStore.getInstance().isAutoLogin()

        // 로그인 상태이고 자동로그인 체크해제인 경우 로그아웃
        if (!TextUtils.isEmpty(authToken) && !isAutoLogin) {
            logout(context)
        }
    }

    /**
     * 비트맵을 jpeg 파일로 저장하고 file 을 리턴
     *
     * @param bitmap
     * @param strFilePath
     * @return
     */
    fun saveBitmapAsJpeg(bitmap: Bitmap, strFilePath: String?): File? {
        val fileCacheItem: File = File(strFilePath)
        var out: OutputStream? = null
        try {
            // createNewFile returns false for an existing file, but FileOutputStream then
            // truncates it, so an existing file is overwritten.
            fileCacheItem.createNewFile()
            out = FileOutputStream(fileCacheItem)
            // Quality 100 means the least JPEG compression. A path that cannot be written returns
            // null instead of the File.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                // Closed in finally so the stream is released after a successful compress and
                // after a failed one alike.
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return fileCacheItem
    }

    /**
     * 기본 요청 헤더 생성
     *
     * @return
     */
    fun buildRequestHeaders(): Map<String, String> {
        // A new map is built on each call, so header values reflect the preferences and token at
        // call time.
        val headers: MutableMap<String, String> = HashMap<String, String>()
        headers["Content-Type"] = "application/json; charset=utf-8"
        headers["DeviceId"] = CuApplication.getDeviceId()
        headers["AppVersion"] = getAppVersionName(CuApplication.appApplication)
        headers["OsVersion"] = Build.VERSION.RELEASE.toString()
        headers["Platform"] = "android"
        headers["DeviceModel"] = Build.MODEL
        val prefStore: PrefStore = PrefStore.getInstance()
        headers["AutoLogin"] = if (prefStore.isAutoLogin()) "Y" else "N"
        // With no token the header is still sent, as an empty string, instead of being left out.
        headers["Authorization"] =
            if (TextUtils.isEmpty(prefStore.getAuthToken())) "" else "Bearer " + prefStore.getAuthToken()
        // 인증 토큰은 로그에 남기지 않음
        Logger.logError("buildRequestHeaders headers : " + headers.filterKeys { it != "Authorization" })
        return headers
    }

    /**
     * shared_prefs 를 제외한 앱 데이터 삭제
     */
    fun clearAppCache() {
        val cacheDir: File = CuApplication.appApplication.getCacheDir()
        // The parent of the cache folder is the app's data folder, so every sibling folder is
        // removed along with the cache.
        val dataDir: File = File(cacheDir.parent)
        if (dataDir.exists()) {
            val fileList: Array<String> = dataDir.list()
            for (i in fileList.indices) {
                // Skipping shared_prefs keeps saved preferences; deleteRecursively's result is
                // ignored, so a partly failed delete goes unreported.
                if (!fileList[i].equals("shared_prefs")) {
                    deleteRecursively(File(dataDir, fileList[i]))
                }
            }
        }
    }

    /**
     * dp 에 따른 px 계산
     *
     * @param context
     * @param dp
     * @return
     */
    fun dpToPx(context: Context, dp: Int): Int {
        // densityDpi / 160 is the density factor: 16 dp at 480 dpi gives 16 * 3 = 48 px. The
        // product is truncated, so 10 dp at 420 dpi gives 26 rather than 26.25.
        return (dp * (context.resources.displayMetrics.densityDpi / 160f)).toInt()
    }

    /**
     * 에러 종류 로그 출력
     *
     * @param context
     * @param error
     */
    fun logError(context: Context, error: Throwable) {
        Logger.logError("errorMessage() error : " + error.message)
        // SocketTimeoutException is itself an IOException, so it must be tested first or the
        // timeout branch would never run.
        if (error is SocketTimeoutException) {
            Logger.logDebug("error is SocketTimeoutException")
        } else if (error is IOException) {
            Logger.logDebug("error is IOException")
        } else {
            Logger.logDebug("generic error")
        }
    }

    /**
     * 앱 종료<br></br>
     * 자동로그인 체크 해제인 경우 로그아웃 한다
     *
     * @param activity
     */
    fun exitApp(activity: Activity?) {
        // Logout runs before the activities finish; the activity passed in must be non-null.
        logoutIfNotAutoLogin(activity)
        ActivityCompat.finishAffinity(activity!!)
    }

    /**
     * 1000 단위마다 콤마를 더해 리턴한다<br></br>
     *
     * @param point 소숫점 이하 없음
     * @return
     */
    fun formatThousands(point: String): String {
        // Accepts an optional minus sign and an optional fraction, but no commas or spaces:
        // "-1234" passes, "1,234" does not.
        val patternNumberWithDot: Regex = Regex("-?\\d+(\\.\\d+)?")
        var textResult: String = ""
        if (!TextUtils.isEmpty(point)) {
            if (patternNumberWithDot.matches(point)) {
                try {
                    // DecimalFormat rounds half to even by default, so "1234.5" gives "1,234" and
                    // "1235.5" gives "1,236". BigDecimal keeps long digit strings exact.
                    val dec: DecimalFormat = DecimalFormat("#,##0")
                    // The whole amount is formatted, fraction rounded off. For example, "1234567"
                    // becomes "1,234,567". Empty input, or input that fails the pattern, returns "".
                    val textFmt0: String = dec.format(BigDecimal(point))
                    textResult = String.format("%s", textFmt0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return textResult
    }

    /**
     * 화면 비율 반환 (0 : 4:3에 가까운 화면, 1 : 16:9에 가까운 화면)
     */
    fun getAspectRatioType(dm: DisplayMetrics): Int = with(dm) {
        var type: Int = 0
        // Long side over short side, so orientation does not matter: 1080x2400 and 2400x1080 both
        // give 2.22.
        val aspectRatio: Double =
            max(widthPixels, heightPixels)
                .toDouble() / min(widthPixels, heightPixels)
                .toDouble()
        // Picks whichever reference ratio is nearer, and a tie goes to 4:3. 1024x768 (1.333) gives
        // 0, 1920x1080 (1.778) gives 1, and 2.22 also gives 1 because it lies nearer 16:9.
        if (abs(aspectRatio - (4.0 / 3.0)) <= abs(aspectRatio - (16.0 / 9.0))) {
            // 4:3에 가까움
            type = 0
        } else {
            // 16:9에 가까움
            type = 1
        }
        type
    }

    /**
     * 웹뷰 User-Agent 정보 반환
     */
    fun getUserAgent(): String {
        // 웹뷰 기본 UserAgent값 뒷쪽에 앱 식별자 추가
        val userAgentString: String =
            android.webkit.WebSettings.getDefaultUserAgent(CuApplication.appApplication) + ";SAMPLEAPP"
        Logger.logDebug("getUserAgent : " + userAgentString)
        return userAgentString
    }

    fun isDarkMode(configuration: Configuration): Boolean {
        // Only the night bits of uiMode are tested; NIGHT_NO and NIGHT_UNDEFINED both give false.
        return ((configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
    }

    /**
     * GPS 활성화 여부 확인
     */
    fun isGpsEnabled(context: Context): Boolean {
        val lm: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Checks the GPS provider only; network-based location being on does not count.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * 이 앱의 버전명 (매니페스트의 versionName)
     */
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * 지정한 앱이 설치되어 있는지 확인
     *
     * @param context
     * @param appPackageName 앱 패키지 명
     * @return error 가 아니면 참, 에러면 거짓
     */
    fun isAppInstalled(context: Context, appPackageName: String): Boolean {
        Logger.logDebug("isInstalledApp() ::: appPackageName = $appPackageName")
        val pManager: PackageManager = context.packageManager
        var info: ApplicationInfo? = null
        // An empty name gives false without calling the package manager.
        if (TextUtils.isEmpty(appPackageName)) {
            return false
        } else {
            try {
                // Any package the package manager returns counts as installed;
                // NameNotFoundException is the only outcome that gives false, and info is only
                // logged.
                val pInfo: PackageInfo = pManager.getPackageInfo(appPackageName, PackageManager.GET_META_DATA)
                info = pInfo.applicationInfo
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return false
            }
        }
        Logger.logDebug("isInstalledApp() ::: info = $info")
        return true
    }

    /**
     * 네트워크 연결 여부 획득
     *
     * @return 참이면 연결 됨, 아니면 안됨
     */
    fun isNetworkConnected(context: Context): Boolean {
        // On API 23 and later the active network's capabilities are checked; earlier versions use
        // the NetworkInfo type. A missing service, network or capability set gives false.
        val cm: ConnectivityManager? = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) {
                return false
            }
            val network: Network? = cm.getActiveNetwork()
            val nc: NetworkCapabilities? = cm.getNetworkCapabilities(network)
            if (nc == null) {
                return false
            }
            // Only Wi-Fi, cellular and Ethernet transports count; any other transport gives false
            // even when a network is active.
            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR
            ) || nc.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET
            )
        } else {
            if (cm == null) {
                return false
            }
            val activeNetwork: NetworkInfo? = cm.getActiveNetworkInfo()
            if (activeNetwork == null) {
                return false
            }
            // Before API 23, only the Wi-Fi and mobile types are accepted.
            activeNetwork.type == ConnectivityManager.TYPE_WIFI || activeNetwork.type == ConnectivityManager.TYPE_MOBILE
        }
    }

    fun isValidPhoneNumber(cellphoneNumber: String?): Boolean {
        try {
            // Accepts an 010, 011 or 016 to 019 prefix, a 3- or 4-digit middle and a 4-digit end,
            // with hyphens, spaces or ")" between and spaces around: "010-1234-5678" and "011 123
            // 4567" both match.
            val regex: String = "^\\s*(010|011|016|017|018|019)(-|\\)|\\s)*(\\d{3,4})(-|\\s)*(\\d{4})\\s*\$"
            val p: Pattern = Pattern.compile(regex)
            val m: Matcher = p.matcher(cellphoneNumber)
            val isValid: Boolean = m.matches()
            if (isValid && cellphoneNumber != null && cellphoneNumber.length > 0) {
                // For 010 the middle must be 4 digits: "010-123-4567" passes the pattern but
                // strips to 10 characters and gives false. A null input makes matcher throw, and
                // the catch turns that into false.
                if (cellphoneNumber.startsWith("010")) {
                    // 010 으로 시작하면 '-' 를 뺀 길이가 11자리여야 함
                    if (cellphoneNumber.replace("-", "").length != 11) {
                        return false
                    }
                }
            }
            return isValid
        } catch (ex: Exception) {
            return false
        }
    }

    /**
     * 로그아웃 처리
     *
     * @param context
     */
    fun logout(context: Context?) {
        Logger.logDebug("logoutReset()")

        // 공통 데이터 초기화
        val prefStore: PrefStore = PrefStore.getInstance()
        // Credentials are cleared before the widget refresh below, so the refresh runs with empty
        // values; auto-login is switched off too.
        prefStore.setAuthToken("")
        prefStore.setCardNumber("")
        prefStore.setCustId("")
        prefStore.setAutoLogin(false)

        // 위젯 업데이트
        updateAllWidgets(context)

        // 세션 쿠키 삭제
        val cookieManager: CookieManager = CookieManager.getInstance()
        // Removal is asynchronous; the callback receives whether any cookie was removed and
        // ignores it, so logout can return before the cookies are gone.
        cookieManager.removeSessionCookies { value -> onCookiesRemoved(value) }
        MAXY.getInstance().setInfoSent(false)
    }

    // 쿠키 리무브 후 콜백 처리 - 현재는 할일이 없음
    private fun onCookiesRemoved(success: Boolean?) {
    }

    /**
     * 전화번호 포맷
     *
     * @param num   포맷이 안된 전화번호
     * @param mask
     * @return num 을 포맷하여 리턴
     */
    fun formatPhoneNumber(num: String, mask: Boolean): String {
        if (TextUtils.isEmpty(num)) return ""
        // Hyphens are dropped first, so formatted and raw input share one path; the branch then
        // goes by digit count.
        val newPhoneNum: String = Regex("-").replace(num, "")
        // 11 digits split 3-4-4: "01012345678" gives "010-1234-5678", or "010-****-5678" with
        // mask. This test comes before the "02" test.
        return if (newPhoneNum.length == 11) { // 핸드폰
            if (mask) Regex("(\\d{3})(\\d{3,4})(\\d{4})").replace(newPhoneNum,
                "$1-****-$3") else Regex("(\\d{3})(\\d{3,4})(\\d{4})").replace(newPhoneNum,
                "$1-$2-$3")
        } else if (newPhoneNum.length == 8) { // 대표번호
            // 8 digits split 4-4: "15881234" gives "1588-1234"; this branch is never masked.
            Regex("(\\d{4})(\\d{4})").replace(newPhoneNum, "$1-$2")
        } else if (newPhoneNum.startsWith("02")) { // 서울
            // "0212345678" gives "02-1234-5678"; mask replaces the middle with four stars whatever
            // its length.
            if (mask) Regex("(\\d{2})(\\d{3,4})(\\d{4})").replace(newPhoneNum,
                "$1-****-$3") else Regex("(\\d{2})(\\d{3,4})(\\d{4})").replace(newPhoneNum,
                "$1-$2-$3")
        } else { // 지역번호
            // Other lengths use a 3-digit prefix: "0311234567" gives "031-123-4567". Input the
            // pattern cannot match, such as nine digits, comes back unchanged.
            if (mask) Regex("(\\d{3})(\\d{3,4})(\\d{4})").replace(newPhoneNum,
                "$1-****-$3") else Regex("(\\d{3})(\\d{3,4})(\\d{4})").replace(newPhoneNum,
                "$1-$2-$3")
        }
    }

    /** 이미지 회전 정보 확인  */
    fun getImageRotation(path: String): Int {
        var result: Int = 0
        try {
            val exif: ExifInterface = ExifInterface(path)
            val ori: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)
            // Flip and transpose orientations fall to 0, so only pure rotations are reported; an
            // unreadable file also gives 0.
            when (ori) {
                ExifInterface.ORIENTATION_ROTATE_90 -> result = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> result = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> result = 270
                else -> {
                    result = 0
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 토스트 보여주기
     *
     * @param context
     * @param str
     */
    fun showToast(context: Context?, str: String?) {
        if (context == null) {
            return
        }
        // A null context is skipped silently; the toast uses the short duration.
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show()
    }

    /**
     * 설정의 알림 허용여부
     *
     * @param context
     * @return
     */
    fun isNotificationEnabled(context: Context?): Boolean {
        var isNotificationEnabled: Boolean = false
        try {
            // A null context throws at the non-null assertion and lands in the catch, so it also
            // gives false.
            isNotificationEnabled =
                NotificationManagerCompat.from(context!!).areNotificationsEnabled()
        } catch (e: Exception) {
            // 확인할 수 없는 경우 false
        }
        return isNotificationEnabled
    }
}
