/*
 * Typed accessors over one private SharedPreferences file, reached through a lazily created shared
 * instance. Each getter reads a fixed key through readBoolean, readString or readStringOr. Each
 * setter writes through putValue, which picks the editor method by the value's runtime type and
 * saves with apply. Key strings are repeated in each getter and setter, so renaming a key means
 * changing both.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.ixvatix.membership.CuApplication

class PrefStore private constructor(context: Context) {

    /**
     * MODE_PRIVATE: the file is readable only by this app.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("PocketCU", Context.MODE_PRIVATE)

    companion object {
        private var instance: PrefStore? = null
        // Double-checked locking: the unsynchronized read skips the lock once the instance exists.
        // The second read inside the lock stops two threads that both saw null from creating two
        // stores.
        fun getInstance(): PrefStore {
            var local = instance
            if (local == null) {
                synchronized(this) {
                    local = instance
                    if (local == null) {
                        // Uses CuApplication.appApplication as the context, which is why
                        // getInstance takes no argument.
                        local = PrefStore(CuApplication.appApplication)
                        instance = local
                    }
                }
            }
            return local!!
        }
    }

    fun isAutoLogin(): Boolean  = readBoolean("auto_login")

    fun getAuthToken(): String? = readString("auth_token")

    fun isShowTutorial(): Boolean  = readBoolean("show_tutorial")

    fun getSplashImage(): String? = readStringOr("splashImage", "")

    fun getBuyselfToken(): String? = readString("buyself_token")

    fun getCardNumber(): String? = readString("card_number")

    /**
     * Unlike the other flags, push defaults to true when the key was never written.
     */
    fun isPushAlive(): Boolean  = readBoolean("push_alive",true)

    /**
     * An absent key yields "0" here, while getters built on readString yield an empty string.
     */
    fun getUsablePnt(): String? = readStringOr("usablePnt", "0")

    fun getCustId(): String? = readString("cust_id")

    fun getCustGradeNm(): String? = readString("custGradeNm")

    fun isShowPermissionInfo(): Boolean  = readBoolean("show_permission_info", false)

    fun isShowPostNotiPopup(): Boolean  = readBoolean("show_post_noti_popup", false)

    fun setAutoLogin (bool: Boolean) {
        Logger.logDebug("setAutoLogin : " + bool)
        putValue("auto_login", bool)
    }

    fun setAuthToken (token: String) {
        Logger.logDebug("setAuthToken")
        putValue("auth_token", token)
    }

    fun setShowTutorial (bool: Boolean) {
        putValue("show_tutorial", bool)
    }

    /**
     * A null argument reaches putValue's else branch, which clears the key; getSplashImage then
     * returns an empty string.
     */
    fun setSplashImage (splashImage: String?) {
        Logger.logDebug("setSplashImage : " + splashImage)
        putValue("splashImage", splashImage)
    }

    fun setBuyselfToken (token: String) {
        Logger.logDebug("setBuyselfToken")
        putValue("buyself_token", token)
    }

    fun setCardNumber (cardNumber: String) {
        Logger.logDebug("setCardNumber : " + cardNumber)
        putValue("card_number", cardNumber)
    }

    fun setPushAlive (bool: Boolean) {
        putValue("push_alive", bool)
    }

    fun setUsablePnt (point: String) {
        Logger.logDebug("setUsablePnt : " + point)
        putValue("usablePnt", point)
    }

    fun setCustId (custId: String) {
        Logger.logDebug("setCustId : " + custId)
        putValue("cust_id", custId)
    }

    fun setCustGradeNm (grade: String) {
        Logger.logDebug("setCustGradeNm : " + grade)
        putValue("custGradeNm", grade)
    }

    fun setShowPermissionInfo (bool: Boolean) {
        putValue("show_permission_info", bool)
    }

    fun setShowPostNotiPopup (bool: Boolean) {
        putValue("show_post_noti_popup", bool)
    }

    fun setAdPushEnable (bool: Boolean) {
        putValue("ad_push_enable", bool)
    }


    /**
     * Missing keys read as false; a key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    fun readBoolean (key: String?) = prefs.getBoolean(key, false)

    fun readBoolean (key: String?, defaultResult: Boolean) = prefs.getBoolean(key, defaultResult)

    fun readString (key: String?): String? = prefs.getString(key, "")

    fun readStringOr (key: String?, defaultString: String?): String? = prefs.getString(key, defaultString)

    fun putValue (key: String?, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, null as String?)
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply()
    }
}
