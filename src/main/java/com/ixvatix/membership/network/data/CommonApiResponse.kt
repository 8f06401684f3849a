/*
 * Generic wrapper of an Int code, a message and typed data; SUCCESS is 1, FAIL is 0.
 */
package com.ixvatix.membership.network.data

data class CommonApiResponse<T>(
    val code: Int,
    val message: String,
    val data: T,
) {
    companion object {
        const val SUCCESS = 1;
        const val FAIL = 0;
    }
}
