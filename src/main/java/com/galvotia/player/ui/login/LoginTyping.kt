package com.galvotia.player.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Process-wide flag. It starts false until setActive is called.
 */
object LoginTyping {
    var active by mutableStateOf(false)
}
