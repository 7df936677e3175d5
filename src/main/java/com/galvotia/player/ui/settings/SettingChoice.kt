/*
 * Models one settings option as an id, a label and an optional short label that defaults to null.
 */
package com.galvotia.player.ui.settings

data class SettingChoice(
    val id: String,
    val label: String,
    val shortLabel: String? = null,
)
