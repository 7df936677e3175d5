package com.galvotia.player.ui.common

/** Title and hint shown by the launch overlay. */
data class LaunchStrings(val title: String, val hint: String)
