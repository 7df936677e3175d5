package com.galvotia.player.ui.common

/** Title and hint text shown for a signal state. */
data class SignalStrings(val title: String, val hint: String)
