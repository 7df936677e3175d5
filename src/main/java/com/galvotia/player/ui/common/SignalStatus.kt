package com.galvotia.player.ui.common

/** Whether a channel's signal is lost, with an optional reason. */
data class SignalStatus(val lost: Boolean, val reason: String?)
