package com.galvotia.player.data.settings

import android.content.Context

/**
 * The channel manager's category-order edits of one account, kept in its live [SectionSettings].
 * Ids are the current catalogue's; the store's reconcile carries them over a re-import.
 */
object ChannelEdits {

    private fun live(context: Context, serverUrl: String, username: String, t: (SectionSettings) -> SectionSettings) =
        AccountSettingsStore.updateSection(context, serverUrl, username, CatalogSection.LIVE, t)

    fun saveCategoryOrder(context: Context, serverUrl: String, username: String, order: List<String>) =
        live(context, serverUrl, username) { it.copy(order = order) }

    fun resetCategoryOrder(context: Context, serverUrl: String, username: String) =
        live(context, serverUrl, username) { it.copy(order = emptyList()) }
}
