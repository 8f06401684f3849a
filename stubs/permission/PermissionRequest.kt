// Stand-in for the runtime-permission builder library (not served): asks through the activity, calls back granted or denied.
package permission

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

interface PermissionCallback {
    fun onPermissionGranted()
    fun onPermissionDenied(deniedPermissions: List<String>)
}

object PermissionChecker {
    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}

/**
 * 권한 요청 빌더: 없는 권한만 액티비티를 통해 묻고, 결과를 콜백으로 알린다.
 * 거절되면 설정한 거절 문구를 (설정 버튼을 켜면 앱 설정으로 가는 버튼과 함께) 대화상자로 보인다.
 * 이전에 거절한 권한을 다시 물을 때는 안내 문구(rationale)를 먼저 보인다.
 */
class PermissionRequest private constructor(private val context: Context) {
    private var callback: PermissionCallback? = null
    private var deniedMessage: String? = null
    private var permissions: Array<out String> = emptyArray()
    private var cancelText = 0
    private var rationale = 0
    private var showSettingGuide = false
    private var settingMessage = 0

    fun setCallback(callback: PermissionCallback) = apply { this.callback = callback }
    fun setDeniedMessage(message: String) = apply { deniedMessage = message }
    fun setPermissions(vararg permissions: String) = apply { this.permissions = permissions }
    fun setCancelText(resId: Int) = apply { cancelText = resId }
    fun setRationale(resId: Int) = apply { rationale = resId }
    fun setShowSettingGuide(show: Boolean) = apply { showSettingGuide = show }
    fun setSettingMessage(resId: Int) = apply { settingMessage = resId }

    fun start() {
        val activity = context as ComponentActivity
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback?.onPermissionGranted()
        } else if (rationale != 0 && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> ask(activity, missing) }
                .show()
        } else {
            ask(activity, missing)
        }
    }

    private fun ask(activity: ComponentActivity, missing: List<String>) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission.PermissionRequest#" + requestCount.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val denied = missing.filter { result[it] != true }
            if (denied.isEmpty()) {
                callback?.onPermissionGranted()
            } else {
                showDenied(activity)
                callback?.onPermissionDenied(denied)
            }
        }
        launcher.launch(missing.toTypedArray())
    }

    private fun showDenied(activity: ComponentActivity) {
        if (deniedMessage.isNullOrEmpty() || activity.isFinishing) return
        val dialog = AlertDialog.Builder(activity)
            .setMessage(deniedMessage)
            .setNegativeButton(if (cancelText != 0) cancelText else android.R.string.cancel, null)
        if (showSettingGuide && settingMessage != 0) {
            dialog.setPositiveButton(settingMessage) { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
        }
        dialog.show()
    }

    companion object {
        private val requestCount = AtomicInteger()

        @JvmStatic
        fun with(context: Context) = PermissionRequest(context)
    }
}
