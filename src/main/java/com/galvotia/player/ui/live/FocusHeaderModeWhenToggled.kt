package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Focuses the header mode pill when [modeToggled] is non-zero, retrying up to six times,
 * 60 ms apart, while the focus request fails.
 */
internal suspend fun focusHeaderModeWhenToggled(
    modeToggled: MutableState<Int>,
    headerModeFocusRequester: FocusRequester,
) {
    if (modeToggled.value == 0) return
    val requester = headerModeFocusRequester
    var attempts = 0
    val maxAttempts = 6
    do {
        // The wait precedes every attempt, including the first, so the total wait is at most 6 ×
        // 60 = 360 ms.
        delay(60)
        if (runCatching { requester.requestFocus() }.isSuccess) return
        attempts++
    } while (attempts < maxAttempts)
}
