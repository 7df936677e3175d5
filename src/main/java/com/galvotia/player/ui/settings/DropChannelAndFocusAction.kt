/*
 * Callable with no guard flags: it runs dropChannel with the channel selection state, then
 * dropCategory with the category state, and finally writes this channel's streamId into both
 * focusedId and pickedId.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class DropChannelAndFocusAction(
    private val item: ManagedChannel,
    private val multiChecked: MutableList<Int>,
    private val localChannelOrder: MutableState<Pair<String, List<Int>>?>,
    private val context: Context,
    private val primaryAccountId: String,
    private val serverUrl: String,
    private val username: String,
    private val pickedId: MutableState<Int?>,
    private val groupMoving: MutableState<Boolean>,
    private val multiCategory: MutableState<String?>,
    private val localCategoryOrder: MutableState<List<String>?>,
    private val allCategoryIds: List<String>,
    private val pickedCategory: MutableState<String?>,
    private val focusedId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        dropChannel(
            multiChecked, localChannelOrder, context, primaryAccountId,
            serverUrl, username, pickedId, groupMoving, multiCategory
        )
        dropCategory(localCategoryOrder, allCategoryIds, context, serverUrl, username, pickedCategory)
        focusedId.value = item.streamId
        // Written after both drop calls, so pickedId holds item.streamId when invoke returns,
        // whatever dropChannel did to it.
        pickedId.value = item.streamId
    }
}
