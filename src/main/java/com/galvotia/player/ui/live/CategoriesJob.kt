package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.userError

/**
 * Loads live categories. A failure is silent unless the channel list it was given is empty.
 */
internal class CategoriesJob(
    private val api: XtreamApi,
    private val fetchedCategories: FieldHolder,
    private val channels: List<ChannelItem>,
    private val language: AppLanguage,
    private val strings: LiveStrings,
    private val errorState: MutableState2,
) {
    suspend operator fun invoke() {
        val result = api.loadLiveCategories()
        // A success replaces the held categories outright rather than merging them.
        result.onSuccess { cats -> fetchedCategories.value = cats }
        result.onFailure { e ->
            // Only surface the error when there is nothing to show.
            if (channels.isEmpty()) {
                errorState.value = e.userError(language, strings.error)
            }
        }
    }
}
