package com.galvotia.player.ui.settings

/** One line of a guide chapter: a label and its explanation. */
data class GuideLine(val label: String, val text: String)
