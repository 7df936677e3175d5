package com.galvotia.player.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Stream id of a live channel that is requested to be opened, held as observable state;
 * null when there is no pending request.
 */
object LiveOpenRequest {
    /**
     * Null means no request is pending. Setting null clears it.
     */
    var streamId: Int? by mutableStateOf(null)
}
