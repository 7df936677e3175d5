package com.galvotia.player.ui.settings

/** A category a channel can be moved to from the channel order screen. */
data class ChannelOrderTarget(val id: String, val name: String)
