/*
 * Holds two nullable strings, android and ios; either may be absent.
 */
package com.ixvatix.membership.network.data

data class SplashData(
    val android: String?,
    val ios: String?
)
