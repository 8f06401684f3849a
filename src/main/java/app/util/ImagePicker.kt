package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import b9.e_2
import b9.g_2
import com.ixvatix.membership.R

object ImagePicker {

    /** Builds the gallery picker intent and passes it to the callback; also used by
     *  the permission callback once the storage permission is granted. */
    private fun launchPicker(activity: Activity, callback: androidx.activity.result.b_2<Intent>?) {
        val pickImageIntent = Intent(Intent.ACTION_PICK)
        pickImageIntent.type = MediaStore.Images.Media.CONTENT_TYPE
        pickImageIntent.type = "image/*"
        callback?.a(pickImageIntent)
    }

    fun pickImage(context: Context, callback: androidx.activity.result.b_2<Intent>?) {
        // From API 33, READ_EXTERNAL_STORAGE no longer grants media access, so the granular image
        // and video permissions are requested instead.
        val perms: Array<String> =
            if (Build.VERSION.SDK_INT >= 33) {
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

        if (g_2.g(context, *perms)) {
            // The context must be an Activity; any other Context throws ClassCastException here.
            launchPicker(context as Activity, callback)
        } else {
            e_2.l(context)
                .i(object : b9.b_2 {
                    // Runs once the permissions are granted and launches the same picker as the
                    // granted path.
                    override fun a() {
                        launchPicker(context as Activity, callback)
                    }

                    // On denial, the callback is never invoked.
                    override fun b(deniedPermissions: List<String>) {
                        // denied — do nothing
                    }
                })
                .e(context.getString(R.string.common_permission_external))
                .j(*perms)
                .m()
        }

    }
}
