/*
 * Waits 140 ms and then asks the firstSort requester for focus, ignoring any exception the request
 * throws.
 */
package com.galvotia.player.ui.vod

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class SortSheetDelayedAction(
    private val firstSort: FocusRequester,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(140L)
        runCatching { firstSort.requestFocus() }
    }
}
