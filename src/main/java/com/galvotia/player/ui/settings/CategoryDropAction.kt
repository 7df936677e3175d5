/*
 * Packages one dropCategory call as a no-argument callback, capturing the category order state,
 * category ids, context, server, user and picked-category state for later use.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CategoryDropAction(private val localCategoryOrder: MutableState<List<String>?>, private val allCategoryIds: List<String>, private val context: Context, private val serverUrl: String, private val username: String, private val pickedCategory: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        dropCategory(localCategoryOrder, allCategoryIds, context, serverUrl, username, pickedCategory)
    }
}
