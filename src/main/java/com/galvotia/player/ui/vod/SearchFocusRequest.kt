package com.galvotia.player.ui.vod

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

/**
 * Waits 120 ms, then requests focus for the search field, ignoring any
 * failure, and triggers the software keyboard if one is available.
 */
internal class SearchFocusRequest(
    private val keyboard: SoftwareKeyboardController?,
    private val searchFocus: FocusRequester,
) {
    /**
     * The keyboard step runs whether or not the focus request threw; a null keyboard skips it.
     */
    suspend operator fun invoke() {
        delay(120L)
        runCatching { searchFocus.requestFocus() }
        keyboard?.show()
    }
}
