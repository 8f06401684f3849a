/*
 * Contact record whose checked and disabled flags both default to false.
 */
package com.ixvatix.membership.network.data

data class Contact(
    val id: Int,
    var name: String,
    var photoUri: String?,
    var phoneNumber: String,
    var isChecked: Boolean = false,
    var isDisabled: Boolean = false
)
