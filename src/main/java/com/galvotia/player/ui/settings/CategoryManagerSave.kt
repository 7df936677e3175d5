/*
 * Persists the category list for one section of one account, passing it to the section's
 * remembering update in AccountSettingsStore.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryRef

class CategoryManagerSave(
    private val serverUrl: String,
    private val section: CatalogSection,
    private val username: String,
    private val categories: List<CategoryRef>,
    private val context: Context,
) {
    fun save() {
        // An empty list is skipped, so this call never stores an empty category list.
        if (categories.isEmpty()) return
        // Remember the full category list for this section.
        AccountSettingsStore.updateSection(context, serverUrl, username, section) {
            it.remembering(categories)
        }
    }
}
