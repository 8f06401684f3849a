/*
 * Pairs a non-null number string with a non-null name, compared by value.
 */
package com.ixvatix.membership.network.data

data class PhoneNumber(
    var number: String,
    var name: String)
