/*
 * Immutable single-name value that implements CommonData, with data-class equality.
 */
package com.ixvatix.membership.network.data

data class SampleData(val name: String) : CommonData
