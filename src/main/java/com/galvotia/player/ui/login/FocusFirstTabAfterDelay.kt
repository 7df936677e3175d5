/*
 * Waits 220 ms, then focuses the first tab, swallowing any exception from requestFocus.
 */
package com.galvotia.player.ui.login

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun focusFirstTabAfterDelay(
    firstTabFocus: FocusRequester,
) {
    delay(220)
    runCatching {
        firstTabFocus.requestFocus()
    }
}
