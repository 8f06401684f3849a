// Stand-in for the phone's back camera (the device behind CameraX): the picture a run puts before the lens.
package androidx.camera.core

import android.graphics.Bitmap

/** 렌즈 앞의 장면. 실행(테스트, 시작 예제)이 그림을 넣으면 분석기와 촬영이 그 프레임을 받는다. null 이면 보이는 것이 없다. */
object CameraScene {
    @Volatile
    @JvmStatic
    var picture: Bitmap? = null
}

/** A camera bound by ProcessCameraProvider.bindToLifecycle. */
interface Camera

class CameraSelector private constructor(internal val lensFacing: Int) {
    class Builder {
        /**
         * The default is the back lens here. A CameraX Builder with no lens requirement matches
         * any camera.
         */
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}
