/*
 * Deferred action that passes the entry's id to UserCategoryActions.open.
 */
package com.galvotia.player.ui.live

internal class OpenUserCategory(
    private val entry: CategoryEntry,
) : () -> Unit {
            override fun invoke() {
        UserCategoryActions.open(entry.id)
    }
}
