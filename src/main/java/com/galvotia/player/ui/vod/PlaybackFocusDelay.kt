package com.galvotia.player.ui.vod

import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.ui.common.CategoryHideState
import kotlinx.coroutines.delay

/** After leaving category-hide mode, move focus back to the selected category row. */
internal suspend fun CategoryHideState.PlaybackFocusDelay(
    selectedRowFocus: FocusRequester,
) {
    // Skips entirely while exits is 0.
    if (exits == 0) return
    delay(120)
    // A non-null focusAfter is left for CategoryHideLoop; this path only restores the selected
    // row.
    if (focusAfter == null) {
        try {
            selectedRowFocus.requestFocus()
        } catch (_: Throwable) {
            // Focus failures are ignored.
        }
    }
}
