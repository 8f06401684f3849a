/*
 * Singleton no-argument callback that does nothing when invoked.
 */
package com.tnkfactory.ad.basic

internal object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
