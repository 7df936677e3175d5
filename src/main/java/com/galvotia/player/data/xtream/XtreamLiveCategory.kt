/*
 * Holds one live category's id, display name and parent id, which defaults to "0".
 */
package com.galvotia.player.data.xtream

data class XtreamLiveCategory(
    val categoryId: String,
    val categoryName: String,
    val parentId: String = "0"
)
