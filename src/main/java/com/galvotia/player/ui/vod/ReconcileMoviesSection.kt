/*
 * Passes refs to AccountSettingsStore.reconcileSection for the MOVIES section of the account named
 * by serverUrl and username, and wraps any thrown exception in the returned Result.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryRef

internal suspend fun reconcileMoviesSection(
    context: Context,
    serverUrl: String,
    username: String,
    refs: List<CategoryRef>,
): Result<*> = runCatching {
    AccountSettingsStore.reconcileSection(
        context,
        serverUrl,
        username,
        CatalogSection.MOVIES,
        refs,
    )
}
