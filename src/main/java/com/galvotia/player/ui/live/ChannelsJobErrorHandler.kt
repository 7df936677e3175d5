package com.galvotia.player.ui.live

import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.userError

// Resets the loading flags after a failed channel load and shows the error
// when no channels are available.
internal class ChannelsJobErrorHandler(
    private val channels: List<ChannelItem>,
    private val throwable: Throwable,
    private val language: AppLanguage,
    private val strings: LiveStrings,
    private val refreshingState: MutableState2,
    private val showContentUpdateState: MutableState2,
    private val errorState: MutableState2,
    private val loadingState: MutableState2,
) {
    suspend operator fun invoke() {
        // Both refresh flags are cleared on every failure, even when channels exist.
        refreshingState.value = false
        showContentUpdateState.value = false
        // When channels are already shown, the error is dropped and loadingState stays unchanged,
        // so the list remains visible.
        if (channels.isEmpty()) {
            errorState.value = throwable.userError(language, strings.error)
            loadingState.value = false
        }
    }
}
