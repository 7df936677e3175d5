/*
 * Bundles twelve text labels for favorite, category creation and category deletion actions; as an
 * internal data class, it is visible only within this module and instances compare by content.
 */
package com.galvotia.player.ui.live

internal data class ActionStrings(
    val addFavorite: String,
    val removeFavorite: String,
    val myCategories: String,
    val newCategory: String,
    val namePlaceholder: String,
    val create: String,
    val close: String,
    val confirmDelete: String,
    val deleteCategory: String,
    val delete: String,
    val cancel: String,
    val deleteHint: String,
)
