package com.galvotia.player.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * Shared state of the "add" entry of the live category strip: its focus handle and whether it
 * is currently attached.
 */
object LiveCategoryAdd {
    /**
     * Starts as false and is shared by every user of INSTANCE.
     */
    var attached: Boolean by mutableStateOf(false)

    /**
     * A single Item, created once when the class loads, serves as the focus handle everywhere.
     */
    val focus: FocusRequester = FocusRequester()
}
