package com.galvotia.player.ui.settings

/** A video app that can play a stream in place of the built-in player. */
data class ExternalPlayer(val packageName: String, val label: String)
