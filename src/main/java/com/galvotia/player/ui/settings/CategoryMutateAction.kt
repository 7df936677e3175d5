/*
 * Click callback that toggles whether one category is hidden, handing mutate the account, the
 * section and a ToggleHiddenAction that rewrites the section settings.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CatalogSection

class CategoryMutateAction(
    private val context: Context,
    private val serverUrl: String,
    private val section: CatalogSection,
    private val username: String,
    private val item: ArrangedCategory,
) : () -> Unit {
    override fun invoke() = mutate(context, serverUrl, username, section, ToggleHiddenAction(item))
}
