package com.galvotia.player.ui.settings

/** One channel row of the channel manager, with the user's edits applied. */
data class ManagedChannel(
    val streamId: Int,
    val serverName: String,
    val displayName: String,
    val categoryName: String,
    val logo: String,
    val number: Int,
    val hidden: Boolean,
    val renamed: Boolean,
    val customLogo: Boolean,
    val categoryId: String,
    val serverCategory: String,
    val moved: Boolean,
    val inUserCategory: Boolean = false,
)
