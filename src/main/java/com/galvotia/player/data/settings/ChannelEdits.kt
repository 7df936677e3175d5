package com.galvotia.player.data.settings

import android.content.Context

/**
 * The channel manager's edits of one account: channel edits go to its [ChannelSettings], category
 * edits to its live [SectionSettings]. Ids are the current catalogue's; the store's reconcile
 * carries them over a re-import.
 */
object ChannelEdits {

    private fun channels(context: Context, serverUrl: String, username: String, t: (ChannelSettings) -> ChannelSettings) =
        AccountSettingsStore.updateChannels(context, serverUrl, username, t)

    private fun live(context: Context, serverUrl: String, username: String, t: (SectionSettings) -> SectionSettings) =
        AccountSettingsStore.updateSection(context, serverUrl, username, CatalogSection.LIVE, t)

    fun setHidden(context: Context, serverUrl: String, username: String, streamId: Int, hidden: Boolean) =
        channels(context, serverUrl, username) { if (it.isHidden(streamId) == hidden) it else it.withToggledHidden(streamId) }

    fun rename(context: Context, serverUrl: String, username: String, streamId: Int, name: String) =
        channels(context, serverUrl, username) { it.withRename(streamId, name) }

    /** Null (not a number) removes the channel's number, as 0 does. */
    fun setNumber(context: Context, serverUrl: String, username: String, streamId: Int, value: Int?) =
        channels(context, serverUrl, username) { it.withNumber(streamId, value ?: 0) }

    fun setLogo(context: Context, serverUrl: String, username: String, streamId: Int, url: String) =
        channels(context, serverUrl, username) { it.withLogo(streamId, url) }

    fun moveChannel(context: Context, serverUrl: String, username: String, streamId: Int, targetCategoryId: String) =
        channels(context, serverUrl, username) { it.withMove(streamId, targetCategoryId, "") }

    fun restoreCategory(context: Context, serverUrl: String, username: String, streamId: Int) =
        channels(context, serverUrl, username) { it.withMove(streamId, null, "") }

    fun saveChannelOrder(context: Context, serverUrl: String, username: String, categoryId: String, order: List<Int>) =
        channels(context, serverUrl, username) { it.copy(orders = it.orders + (categoryId to order)) }

    fun resetOrder(context: Context, serverUrl: String, username: String, categoryId: String) =
        channels(context, serverUrl, username) { it.withOrderReset(categoryId) }

    fun showAll(context: Context, serverUrl: String, username: String) =
        channels(context, serverUrl, username) { it.copy(hidden = emptySet()) }

    /** Drops every channel edit of the account. */
    fun resetAll(context: Context, serverUrl: String, username: String) =
        channels(context, serverUrl, username) { ChannelSettings() }

    fun saveCategoryOrder(context: Context, serverUrl: String, username: String, order: List<String>) =
        live(context, serverUrl, username) { it.copy(order = order) }

    fun setCategoryHidden(context: Context, serverUrl: String, username: String, categoryId: String, hidden: Boolean) =
        live(context, serverUrl, username) { if ((categoryId in it.hidden) == hidden) it else it.withToggledHidden(categoryId) }

    fun renameCategory(context: Context, serverUrl: String, username: String, categoryId: String, name: String) =
        live(context, serverUrl, username) { it.withRename(categoryId, name) }

    fun showAllCategories(context: Context, serverUrl: String, username: String) =
        live(context, serverUrl, username) { it.copy(hidden = emptySet()) }

    fun resetCategoryOrder(context: Context, serverUrl: String, username: String) =
        live(context, serverUrl, username) { it.copy(order = emptyList()) }
}
