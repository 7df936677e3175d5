/*
 * Bundles four display strings into one immutable value with structural equality.
 */
package com.galvotia.player.ui.common

internal data class PickerStrings(
    val title: String,
    val hint: String,
    val close: String,
    val add: String,
)
