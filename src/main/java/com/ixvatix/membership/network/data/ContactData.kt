/*
 * Contact record with a fixed id, editable name, optional photo URI and mutable phone list.
 */
package com.ixvatix.membership.network.data

import java.util.ArrayList

data class ContactData(
    val id: Int,
    var name: String,
    var photoUri: String?,
    var phoneNumbers: ArrayList<PhoneNumber>
)
