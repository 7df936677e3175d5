package com.galvotia.player.ui.multi

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.live.CategoryEntry
import com.galvotia.player.ui.live.LiveLocks

internal class SelectCategoryAndOpenAction(
    private val entry: CategoryEntry,
    private val closedNow: Set<String>,
    private val pickerContext: Context,
    private val selectedCategoryId: MutableState<String>,
) : () -> Unit {
    // Selects the category and asks for the unlock code when it is currently closed.
    override operator fun invoke() {
        // Selection is set before the prompt, so it holds whatever the code request does.
        // closedNow is the set captured at construction.
        selectedCategoryId.value = entry.id
        if (closedNow.contains(entry.id)) {
            LiveLocks.openWithCode(pickerContext, entry.id)
        }
    }
}
