// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): binds use cases to the one back camera for a lifecycle.
package androidx.camera.lifecycle

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.camera.core.UseCaseGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** 사용 사례는 수명주기가 시작되면 동작하고, 멈추면 멈추고, 끝나면 풀린다. */
class ProcessCameraProvider private constructor() {
    private class Binding(val owner: LifecycleOwner, val useCases: List<UseCase>) : LifecycleEventObserver, Camera {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_START -> useCases.forEach { it.start() }
                Lifecycle.Event.ON_STOP -> useCases.forEach { it.stop() }
                Lifecycle.Event.ON_DESTROY -> instance.unbind(this)
                else -> {}
            }
        }
    }

    private val bindings = ArrayList<Binding>()

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, group: UseCaseGroup): Camera =
        bindToLifecycle(owner, selector, *group.useCases.toTypedArray())

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
        // Only the back lens is accepted here. CameraX throws this IllegalArgumentException only
        // when no camera on the device matches the selector.
        require(selector.lensFacing == CameraSelector.LENS_FACING_BACK) { "No available camera can be found" }
        val binding = Binding(owner, useCases.filterNotNull())
        bindings.add(binding)
        owner.lifecycle.addObserver(binding)
        return binding
    }

    fun unbindAll() {
        bindings.toList().forEach { unbind(it) }
    }

    private fun unbind(binding: Binding) {
        if (!bindings.remove(binding)) return
        binding.owner.lifecycle.removeObserver(binding)
        binding.useCases.forEach { it.stop() }
    }

    /** Completes once the camera has opened; listeners added later run at once on their executor. */
    private class Opening : ListenableFuture<ProcessCameraProvider> {
        private val listeners = ArrayList<Pair<Runnable, Executor>>()
        private var done = false

        fun open() {
            val waiting = synchronized(this) {
                done = true
                (this as Object).notifyAll()
                listeners.toList().also { listeners.clear() }
            }
            waiting.forEach { (listener, executor) -> executor.execute(listener) }
        }

        override fun addListener(listener: Runnable, executor: Executor) {
            synchronized(this) {
                if (!done) {
                    listeners.add(listener to executor)
                    return
                }
            }
            executor.execute(listener)
        }

        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = synchronized(this) { done }

        override fun get(): ProcessCameraProvider {
            synchronized(this) { while (!done) (this as Object).wait() }
            return instance
        }

        override fun get(timeout: Long, unit: TimeUnit): ProcessCameraProvider {
            synchronized(this) {
                if (!done) (this as Object).wait(unit.toMillis(timeout))
                if (!done) throw TimeoutException()
            }
            return instance
        }
    }

    companion object {
        /** Opening the camera takes the device a moment, as on a phone. */
        private const val CAMERA_OPEN_MS = 100L
        private val instance = ProcessCameraProvider()

        /**
         * The context is ignored here, and each call returns a new future that the main looper
         * completes after CAMERA_OPEN_MS. CameraX uses the context to initialise itself.
         */
        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            Opening().also { Handler(Looper.getMainLooper()).postDelayed(it::open, CAMERA_OPEN_MS) }
    }
}
