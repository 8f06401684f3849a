/*
 * Error details: an integer code plus an optional message and optional throwable.
 */
package com.ixvatix.membership.network.data

data class ErrorData(
    var code: Int,
    var message: String?,
    var throwable: Throwable?,
)
