package com.galvotia.player.ui.login

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Process-wide picker state. The uri and name start null, and the signal starts at 0.
 */
object M3uPick {
    /**
     * Returns null until setUri is called.
     */
    var uri by mutableStateOf<Uri?>(null)

    /**
     * Returns null until setName is called.
     */
    var name by mutableStateOf<String?>(null)

    /**
     * Unboxed through Number, so any stored numeric value reads back as an int.
     */
    var openSignal by mutableIntStateOf(0)
}
