package com.galvotia.player.ui.login

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/** Password field → same approach as [PasteFieldBringIntoView] (double bring-into-view for keyboard). */
internal class PasswordFieldBringIntoView(
    private val bringIntoView: BringIntoViewRequester,
) {
    /**
     * The first pass runs 60 ms after the keyboard starts opening, and the second runs 380 ms
     * after it.
     */
    suspend operator fun invoke() {
        delay(60)
        // A failure here is ignored so that the second pass still runs.
        runCatching { bringIntoView.bringIntoView() }
        delay(320)
        runCatching { bringIntoView.bringIntoView() }
    }
}
