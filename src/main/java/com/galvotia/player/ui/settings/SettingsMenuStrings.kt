/*
 * Bundles nine settings menu strings into one immutable value; being private, it is visible only
 * within this file.
 */
package com.galvotia.player.ui.settings

private data class SettingsMenuStrings(
    val title: String,
    val accounts: String,
    val categories: String,
    val player: String,
    val appearance: String,
    val remote: String,
    val system: String,
    val guide: String,
    val about: String,
)
