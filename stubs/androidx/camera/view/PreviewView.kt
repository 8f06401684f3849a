// Stand-in for CameraX's PreviewView (androidx.camera.view): shows the frames a bound Preview sends it.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val frameView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    /**
     * bitmap copies this frame whole. CameraX's getBitmap returns what the view shows, cropped as
     * shown.
     */
    private var frame: Bitmap? = null

    init {
        addView(frameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val surfaceProvider = Preview.SurfaceProvider { frame ->
        this.frame = frame
        frameView.setImageBitmap(frame)
    }

    /** The frame on screen now, or null while no preview runs. */
    val bitmap: Bitmap?
        get() = frame?.copy(Bitmap.Config.ARGB_8888, false)
}
