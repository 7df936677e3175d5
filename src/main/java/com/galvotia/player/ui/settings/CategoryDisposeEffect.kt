/*
 * When the Compose effect is disposed, this reads the stored hidden set for this account and
 * section. If any id in absentIds is not already hidden there, it starts a background content
 * update with the account's password.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.ui.common.BackgroundContentUpdate

class CategoryDisposeEffect(
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val section: CatalogSection,
    private val absentIds: HashSet<String>,
    private val password: String,
) : DisposableEffectResult {
    override fun dispose() {
        val hidden = AccountSettingsStore.peek(context, serverUrl, username).section(section).hidden
        // Only act when at least one absent category was not already hidden.
        if (absentIds.any { it !in hidden }) {
            // runCatching catches any exception from starting the update, so it does not propagate
            // out of dispose.
            runCatching { BackgroundContentUpdate.startAfterChoice(context, serverUrl, username, password) }
        }
    }
}
