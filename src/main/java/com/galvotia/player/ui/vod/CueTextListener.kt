/*
 * Collects the text of each cue the player reports, trims it, drops null or blank entries and
 * passes the newline-joined result to setCueText, which gets an empty string when none remain.
 */
package com.galvotia.player.ui.vod

import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup

class CueTextListener(
    private val cueText: androidx.compose.runtime.MutableState<String>
) : Player.Listener {
    override fun onCues(cues: CueGroup) {
        setCueText(
            cueText,
            cues.cues
                .mapNotNull { it.text?.toString()?.trim() }
                .filter { it.isNotEmpty() }
                .joinToString("\n")
        )
    }
}
