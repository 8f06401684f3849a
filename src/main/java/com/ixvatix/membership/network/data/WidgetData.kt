/*
 * Three nullable, read-only strings; data-class equality compares all three fields.
 */
package com.ixvatix.membership.network.data

data class WidgetData(
    val custId: String?,
    val usablePnt: String?,
    val custGradeNm: String?)
