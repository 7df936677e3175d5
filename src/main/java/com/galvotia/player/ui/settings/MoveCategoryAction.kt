/*
 * Callback taking a signed step that moves one category within the section's ordering, by handing
 * mutate a MoveVisibleAction built from the id lists captured at creation.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CatalogSection

class MoveCategoryAction(
    private val context: Context,
    private val serverUrl: String,
    private val section: CatalogSection,
    private val username: String,
    private val item: ArrangedCategory,
    private val allIds: List<String>,
    private val visibleIds: List<String>,
) : (Int) -> Unit {
    /**
     * delta is passed through unchanged, and withMovedVisible decides how its sign and size are
     * applied.
     */
    override fun invoke(delta: Int) = mutate(context, serverUrl, username, section, MoveVisibleAction(allIds, visibleIds, item, delta))
}
