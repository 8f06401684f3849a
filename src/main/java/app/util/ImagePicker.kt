/*
 * Opens the system gallery picker for images and asks for read permission first when it is
 * missing. pickImage chooses the permission set by SDK level. It launches at once when that set is
 * already held. Otherwise it hands the same set to a permission request whose grant callback
 * launches the picker later. The picked image comes back through the caller's launcher, not
 * through this object.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import permission.PermissionRequest
import permission.PermissionCallback
import permission.PermissionChecker
import com.ixvatix.membership.R

object ImagePicker {

    /** Builds the gallery picker intent and passes it to the launcher; also used by
     *  the permission callback once the storage permission is granted. */
    private fun launchPicker(activity: Activity, launcher: ActivityResultLauncher<Intent>?) {
        val pickImageIntent = Intent(Intent.ACTION_PICK)
        pickImageIntent.type = MediaStore.Images.Media.CONTENT_TYPE
        pickImageIntent.type = "image/*"
        // With a null launcher nothing is launched and no error is raised.
        launcher?.launch(pickImageIntent)
    }

    fun pickImage(context: Context, launcher: ActivityResultLauncher<Intent>?) {
        // From API 33 both media permissions are requested together; below that only the single
        // external storage permission is requested.
        val perms: Array<String> =
            if (Build.VERSION.SDK_INT >= 33) {
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

        if (PermissionChecker.hasPermissions(context, *perms)) {
            // The context must be an Activity here and in the grant callback, or the cast throws
            // ClassCastException.
            launchPicker(context as Activity, launcher)
        } else {
            PermissionRequest.with(context)
                .setCallback(object : PermissionCallback {
                    override fun onPermissionGranted() {
                        launchPicker(context as Activity, launcher)
                    }

                    // On denial, the launcher is never used.
                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        // denied — do nothing
                    }
                })
                .setDeniedMessage(context.getString(R.string.common_permission_external))
                .setPermissions(*perms)
                .start()
        }

    }
}
