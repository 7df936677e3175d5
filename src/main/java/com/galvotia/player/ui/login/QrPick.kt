package com.galvotia.player.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Process-wide open flag. It starts false.
 */
object QrPick {
    var open by mutableStateOf(false)
}
