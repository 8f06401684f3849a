// Stand-in for CameraX use cases (androidx.camera.core): preview, frame analysis and still capture of the picture before the lens.
package androidx.camera.core

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

/** Runs while bound to a started lifecycle; ProcessCameraProvider starts and stops it. */
abstract class UseCase {
    internal var active = false
        private set

    internal open fun start() {
        active = true
    }

    internal open fun stop() {
        active = false
    }
}

class UseCaseGroup private constructor(internal val useCases: List<UseCase>) {
    class Builder {
        private val useCases = ArrayList<UseCase>()
        fun addUseCase(useCase: UseCase) = apply { useCases.add(useCase) }
        fun build() = UseCaseGroup(useCases.toList())
    }
}

/** 미리보기: 동작 중에는 렌즈 앞의 장면을 화면(SurfaceProvider)에 보낸다. */
class Preview private constructor() : UseCase() {
    fun interface SurfaceProvider {
        /**
         * The provider gets a Bitmap here, or null when the preview stops. CameraX's
         * SurfaceProvider instead gets onSurfaceRequested with a SurfaceRequest.
         */
        fun onFrame(frame: Bitmap?)
    }

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
        if (active) provider?.onFrame(CameraScene.picture)
    }

    override fun start() {
        super.start()
        surfaceProvider?.onFrame(CameraScene.picture)
    }

    override fun stop() {
        super.stop()
        surfaceProvider?.onFrame(null)
    }

    // The stand-in's frames are the picture as it is: rotation and aspect ratio change nothing.
    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun build() = Preview()
    }
}

/**
 * 프레임 분석: 동작 중에는 렌즈 앞의 장면을 프레임으로 분석기에 보낸다.
 * 앞 프레임의 ImageProxy 가 닫혀야 다음 프레임이 간다 (최신 프레임만 유지).
 */
class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private var frameScheduled = false
    private var frameOpen = false
    private val handler = Handler(Looper.getMainLooper())

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        scheduleFrame()
    }

    override fun start() {
        super.start()
        scheduleFrame()
    }

    private fun scheduleFrame() {
        if (frameScheduled) return
        frameScheduled = true
        handler.postDelayed({
            frameScheduled = false
            val executor = executor
            val analyzer = analyzer
            val picture = CameraScene.picture
            if (!active || frameOpen || executor == null || analyzer == null) return@postDelayed
            if (picture == null) {
                // Nothing before the lens yet: look again at the next frame time.
                scheduleFrame()
                return@postDelayed
            }
            frameOpen = true
            val frame = ImageProxy(picture) {
                frameOpen = false
                scheduleFrame()
            }
            executor.execute { analyzer.analyze(frame) }
        }, FRAME_INTERVAL_MS)
    }

    // The stand-in's frames are the picture as it is: rotation and aspect ratio change nothing.
    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun build() = ImageAnalysis()
    }

    private companion object {
        /**
         * Frames come a fixed 33 ms apart here. CameraX delivers frames at the camera's own rate.
         */
        const val FRAME_INTERVAL_MS = 33L
    }
}

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)

/** 촬영: 렌즈 앞의 장면을 JPEG 파일로 저장하고 결과를 콜백으로 알린다. */
class ImageCapture private constructor() : UseCase() {
    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor()

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val picture = CameraScene.picture
        val file = outputFileOptions.file
        val error = when {
            !active -> ImageCaptureException("Not bound to a valid Camera", null)
            picture == null -> ImageCaptureException("No frame before the lens", null)
            else -> try {
                // JPEG quality is fixed at 95 here. CameraX takes it from the capture mode or from
                // setJpegQuality.
                FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                null
            } catch (e: IOException) {
                ImageCaptureException("Failed to write $file", e)
            }
        }
        executor.execute {
            if (error == null) callback.onImageSaved(OutputFileResults()) else callback.onError(error)
        }
    }

    // The stand-in writes the picture upright, so the target rotation changes nothing.
    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun build() = ImageCapture()
    }
}
