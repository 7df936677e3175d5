package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only a failure changes UI state here. Successful batches just land in fetchedChannels.
 */
internal class ChannelsJob(
    private val api: XtreamApi,
    private val fetchedChannels: MutableList<XtreamLiveChannel>,
    private val channels: List<ChannelItem>,
    private val language: AppLanguage,
    private val strings: LiveStrings,
    private val refreshingState: MutableState2,
    private val showContentUpdateState: MutableState2,
    private val errorState: MutableState2,
    private val loadingState: MutableState2,
) {
    suspend operator fun invoke() {
        // 10 and 50 are passed positionally to loadLiveChannelsProgressive. Each delivered batch
        // is appended to fetchedChannels by a new collector.
        api.loadLiveChannelsProgressive(
            10,
            50,
            ChannelsJobCollector(fetchedChannels)::invoke,
        ).onFailure { e ->
            // UI state is updated on the main thread.
            withContext(Dispatchers.Main.immediate) {
                ChannelsJobErrorHandler(
                    channels,
                    e,
                    language,
                    strings,
                    refreshingState,
                    showContentUpdateState,
                    errorState,
                    loadingState,
                )()
            }
        }
    }
}
