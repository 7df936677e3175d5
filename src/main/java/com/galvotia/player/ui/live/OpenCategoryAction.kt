/*
 * Opens a category through UserCategoryActions, using the entry's id.
 */
package com.galvotia.player.ui.live

private class OpenCategoryAction(
    private val entry: CategoryEntry,
) : () -> Unit {
    override fun invoke() {
        UserCategoryActions.open(entry.id)
    }
}
