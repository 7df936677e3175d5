package com.galvotia.player.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One-shot request to open a user category, fired from other screens:
 *  the pending category id, or null. */
object UserCategoryActions {
    /**
     * Observable state; null means nothing is pending.
     */
    var pending: String? by mutableStateOf(null)

    /** Only user category ids are accepted. */
    fun open(categoryId: String) {
        // Other ids are ignored and leave any earlier pending id in place.
        if (UserLive.isUserCategory(categoryId)) pending = categoryId
    }
}
