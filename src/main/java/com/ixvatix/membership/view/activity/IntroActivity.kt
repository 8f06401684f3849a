/*
 * Splash screen that shows the stored splash image, logs a start event and then decides where the
 * app goes. checkNetwork sends an offline device to NetworkFailActivity through networkLauncher
 * and re-runs itself when that screen returns RESULT_OK. Once online, verifyCheck either builds an
 * exit dialog for a rooted device or calls moveToMainHome. moveToMainHome forwards the launching
 * intent's data and extras to CuMainWebActivity and finishes. onDestroy logs the matching end
 * event with the stopwatch reading, and the back key is ignored throughout.
 */
package com.ixvatix.membership.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.payment.webview.LoadingDialogActivity
import com.ixvatix.membership.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import app.databinding.IntroBinding
import app.dialog.ConfirmDialog
import app.dialog.DialogCallback
import kr.co.lorsanix.mpas.MAXY
import app.timer.ElapsedTimer
import app.util.AppUtils
import app.util.Logger
import app.util.PrefStore
import app.util.RootChecker

class IntroActivity : LoadingDialogActivity() {

    private lateinit var requestManager: RequestManager
    private lateinit var binding: IntroBinding

    private val stopwatch = ElapsedTimer()

    /**
     * Registered as a property initializer because AndroidX requires registerForActivityResult
     * before the activity reaches STARTED. RESULT_OK re-runs checkNetwork, which relaunches the
     * fail screen if the device is still offline. RESULT_CANCELED leaves the intro showing with no
     * further step.
     */
    private val networkLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    Logger.logDebug("requestNetworkForResult RESULT_OK")
                    checkNetwork()
                }

                Activity.RESULT_CANCELED -> {
                    Logger.logDebug("requestNetworkForResult RESULT_CANCELED")
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestManager = Glide.with(this)
        binding = IntroBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Skips the Glide load when the activity is already finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            requestManager.load(PrefStore.getInstance().getSplashImage()).into(binding.splashImage)
        }

        // initTargetApp and sendMaxyInfo run before the first logEvent. The start event passes 0
        // as its time value, while logIntroEnd passes the stopwatch reading.
        MAXY.getInstance().apply {
            initTargetApp(this@IntroActivity)
            sendMaxyInfo(this@IntroActivity)
            logEvent(1048592L, "intro_PS", "인트로 시작", 0L)
        }

        // logoutIfNotAutoLogin still runs after checkNetwork, even when checkNetwork has already
        // started CuMainWebActivity and called finish within this same onCreate.
        checkNetwork()
        AppUtils.logoutIfNotAutoLogin(this)
    }

    override fun onDestroy() {
        logIntroEnd()
        super.onDestroy()
    }

    private fun checkNetwork() {
        Logger.logDebug("initCheck()")

        // The return keeps verifyCheck from running until a later RESULT_OK shows the network is
        // back.
        if (!AppUtils.isNetworkConnected(this)) {
            val intent = Intent(this, NetworkFailActivity::class.java)
            networkLauncher.launch(intent)
            return
        }

        verifyCheck()
    }

    private fun moveToMainHome() {
        Logger.logDebug("moveToMainHome()")

        val intent = Intent(this, CuMainWebActivity::class.java)
        // REORDER_TO_FRONT brings an existing CuMainWebActivity in the task forward instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("isIntro", true)

        // putExtras runs after putExtra("isIntro"), so an incoming "isIntro" extra replaces the
        // true set above. Any exception while copying is printed, and navigation still proceeds.
        try {
            getIntent().data?.let { data ->
                intent.data = data
            }
            getIntent().extras?.let { extras ->
                intent.putExtras(extras)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // finish removes the intro from the back stack so back from the main screen cannot return
        // here.
        finish()
    }

    private fun verifyCheck() {
        Logger.logDebug("verifyCheck()")

        val rootChecker = RootChecker(this)

        // On a rooted device the dialog's confirm calls exitApp and its cancel does nothing. The
        // return means moveToMainHome is never reached on this path.
        if (rootChecker.isRooted) {
            val title = getString(R.string.common_noti_label)
            val content = getString(R.string.common_app_install_rooting_text)
            ConfirmDialog(
                this,
                title = title,
                content = content,
                false,
                object : DialogCallback {
                    override fun onConfirm() {
                        exitApp()
                    }
                    override fun onCancel() {
                    }
                }
            )
            return
        }
        moveToMainHome()
    }

    private fun exitApp() {
        AppUtils.exitApp(this)
    }

    private fun logIntroEnd() {
        MAXY.getInstance().logEvent(1048593L, "intro_PF", "인트로 종료", stopwatch.elapsedMillis())
    }

    /**
     * super is not called, so a back press on the intro has no effect.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
    }
}
