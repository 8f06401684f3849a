/*
 * Adds one throwable to another's suppressed list by calling Throwable's method through
 * reflection, with the lookup cached in a nested object. Subclasses may override addSuppressed or
 * strategy; by default, strategy returns a new DefaultSuppressionStrategy on each read.
 */
package belrovio

import java.lang.reflect.Method

import strategy.DefaultSuppressionStrategy
import strategy.SuppressionStrategy

open class ThrowableSuppressor {

    /**
     * The lookups run once, on first use of addSuppressed.
     */
    private object MethodCache {

        /**
         * Throwable addSuppressed(throwable) method.
         */
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            // Matches by name and by last parameter type.
            it.name == "addSuppressed" && it.parameterTypes.lastOrNull() == Throwable::class.java
        }

        /**
         * Throwable getSuppressed method.
         */
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If the lookup found no method, this call does nothing.
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open val strategy: SuppressionStrategy
        get() = DefaultSuppressionStrategy()
}
