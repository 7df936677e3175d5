/*
 * Waits 120 ms, then requests focus on the search field and hides the soft keyboard; a failed
 * focus request is ignored.
 */
package com.galvotia.player.ui.live

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun focusSearchAfterDelay(
    keyboard: androidx.compose.ui.platform.SoftwareKeyboardController?,
    searchFocus: FocusRequester,
) {
    delay(120)
    runCatching { searchFocus.requestFocus() }
    keyboard?.hide()
}
