@file:JvmName("ChannelManagerScreenKt")

package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.ChannelSettings
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.UserCategory
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.live.PrivateCategoryUi
import com.galvotia.player.ui.live.UserLive
import unnamed.SelectorFunction
import unnamed.a50
import unnamed.b40
import unnamed.eq1
import unnamed.fg1
import unnamed.ft1
import unnamed.fy0
import unnamed.fy2
import unnamed.g40
import unnamed.hb3
import unnamed.hc4
import unnamed.hw0
import unnamed.i30
import unnamed.it1
import unnamed.m00
import unnamed.m40
import unnamed.mg1
import unnamed.mv2
import unnamed.mx2
import unnamed.o53
import unnamed.ow1
import unnamed.qq1
import unnamed.qr
import unnamed.r62
import unnamed.rb4
import unnamed.rv0
import unnamed.xc4
import unnamed.y42
import unnamed.zr0

/**
 * This discards the selection without saving anything. A pending channel drag is left untouched.
 */
internal fun `ChannelManagerScreen$cancelMulti`(selectedIds: mv2, multiSelectCategoryState: ow1, groupMoveState: ow1) {
    `ChannelManagerScreen$lambda$79`(multiSelectCategoryState, null)
    selectedIds.clear()
    `ChannelManagerScreen$lambda$83`(groupMoveState, false)
}

// Closes the category panel without saving and puts focus back on its group.
internal fun `ChannelManagerScreen$cancelPanel`(panelCategoryState: ow1, categoryOrderDraftState: ow1, focusKeyState: ow1) {
    // With no panel open this does nothing, so focus is not moved.
    val panelCategory = `ChannelManagerScreen$lambda$66`(panelCategoryState) ?: return
    `ChannelManagerScreen$lambda$117`(categoryOrderDraftState, null)
    `ChannelManagerScreen$lambda$67`(panelCategoryState, null)
    // Focus goes back to the group header, whose focus key is "grp:" plus the category id.
    `ChannelManagerScreen$lambda$88`(focusKeyState, "grp:" + panelCategory)
}

// Saves a pending category order, then clears the drag state.
internal fun `ChannelManagerScreen$dropCategory`(categoryOrderDraftState: ow1, baseOrder: List<String>, context: Context,
        settingsScope: String, settingsKey: String, movingCategoryState: ow1) {
    val draftOrder = `ChannelManagerScreen$lambda$116`(categoryOrderDraftState)
    if (draftOrder != null) {
        `ChannelManagerScreen$saveCategoryOrder`(baseOrder, context, settingsScope, settingsKey, draftOrder)
    }
    // The draft is cleared whether or not it was saved, so a later drop cannot save it a second
    // time.
    `ChannelManagerScreen$lambda$117`(categoryOrderDraftState, null)
    `ChannelManagerScreen$lambda$64`(movingCategoryState, null)
}

// Commits a pending channel order: user categories keep their own order, the others go into the channel settings.
internal fun `ChannelManagerScreen$dropChannel`(selectedIds: mv2, pendingChannelOrderState: ow1, context: Context,
        userKey: String?, settingsScope: String, settingsKey: String, movingChannelState: ow1, groupMoveState: ow1,
        multiSelectCategoryState: ow1) {
    val pendingOrder = `ChannelManagerScreen$lambda$119`(pendingChannelOrderState)
    if (pendingOrder != null) {
        // The pending order pairs a category id with the new order of stream ids for that
        // category.
        val categoryId = pendingOrder.d as String
        val order = pendingOrder.e as List<Int>
        // User categories are stored per user key, apart from the shared channel settings.
        if (UserLive.isUserCategory(categoryId)) {
            `ChannelManagerScreen$saveUserOrder`(context, userKey, categoryId, order)
        } else {
            `ChannelManagerScreen$mutate`(context, settingsScope, settingsKey, SelectorFunction(categoryId, 11, order))
        }
    }
    // The pending order and the moving channel are cleared even when nothing was pending, so an
    // empty drop still ends the drag.
    `ChannelManagerScreen$lambda$120`(pendingChannelOrderState, null)
    `ChannelManagerScreen$lambda$58`(movingChannelState, null)
    // Only a group move ends the multi-selection. A single-channel drag leaves the current
    // selection as it was.
    if (`ChannelManagerScreen$lambda$82`(groupMoveState)) {
        `ChannelManagerScreen$lambda$83`(groupMoveState, false)
        `ChannelManagerScreen$lambda$79`(multiSelectCategoryState, null)
        selectedIds.clear()
    }
}

private fun `ChannelManagerScreen$dropChannel$lambda$183$lambda$182`(categoryId: String, order: List<Int>,
        settings: ChannelSettings): ChannelSettings {
    return settings.copy(orders = eq1.i(settings.orders, y42(categoryId, order)))
}

internal fun `ChannelManagerScreen$dropPanel`(panelCategoryState: ow1, categoryOrderDraftState: ow1, baseOrder: List<String>,
        context: Context, settingsScope: String, settingsKey: String, focusKeyState: ow1) {
    // With no panel open this returns at once and any draft is kept.
    val panelCategory = `ChannelManagerScreen$lambda$66`(panelCategoryState) ?: return
    val draftOrder = `ChannelManagerScreen$lambda$116`(categoryOrderDraftState)
    if (draftOrder != null) {
        // The only difference from cancelPanel is that the draft order is saved before the panel
        // closes.
        `ChannelManagerScreen$saveCategoryOrder`(baseOrder, context, settingsScope, settingsKey, draftOrder)
    }
    `ChannelManagerScreen$lambda$117`(categoryOrderDraftState, null)
    `ChannelManagerScreen$lambda$67`(panelCategoryState, null)
    `ChannelManagerScreen$lambda$88`(focusKeyState, "grp:" + panelCategory)
}

/**
 * A missing user key is passed on as an empty string, so channel keys are still built when no user
 * is set.
 */
private fun `ChannelManagerScreen$keyOfChannel`(userKey: String?, streamId: Int): String {
    return UserLive.keyOf(userKey ?: "", streamId)
}

private fun `ChannelManagerScreen$lambda$10`(state: ow1): Map<String, String> {
    // The state must hold a map from category id to name. Only the Map part of the cast is checked
    // here.
    return state.value as Map<String, String>
}

private fun `ChannelManagerScreen$lambda$11`(state: ow1, value: Map<String, String>) {
    state.value = value
}

private fun `ChannelManagerScreen$lambda$116`(state: ow1): List<String>? {
    return state.value as List<String>?
}

private fun `ChannelManagerScreen$lambda$117`(state: ow1, value: List<String>?) {
    state.value = value
}

private fun `ChannelManagerScreen$lambda$119`(state: ow1): y42? {
    return state.value as y42?
}

private fun `ChannelManagerScreen$lambda$120`(state: ow1, value: y42?) {
    state.value = value
}

internal fun `ChannelManagerScreen$lambda$13`(state: ow1): List<CategoryRef> {
    return state.value as List<CategoryRef>
}

private fun `ChannelManagerScreen$lambda$14`(state: ow1, value: List<CategoryRef>) {
    state.value = value
}

private fun `ChannelManagerScreen$lambda$16`(state: ow1): Boolean {
    return state.value as Boolean
}

private fun `ChannelManagerScreen$lambda$17`(state: ow1, value: Boolean) {
    state.value = value
}

// Adds a category header and, when the category is expanded, one row per channel.
private fun `ChannelManagerScreen$lambda$175$lambda$174$addCategory`(arrangedCategories: Map<String, ArrangedCategory>,
        rows: MutableList<ManagerRow>, expandedCategoryState: ow1, categoryNamesState: ow1, categoryId: String,
        channels: List<ManagedChannel>) {
    val expanded = eq1.a(categoryId, `ChannelManagerScreen$lambda$54`(expandedCategoryState))
    val category = arrangedCategories[categoryId]
    // The name falls back from the arranged category, to the known category names, to the raw id.
    // A header always has some text.
    val displayName = category?.displayName
        ?: `ChannelManagerScreen$lambda$10`(categoryNamesState)[categoryId]
        ?: categoryId
    // The count covers every channel in the category, even when the category is collapsed.
    val count = channels.size
    // A category that has not been arranged is treated as visible.
    val hidden = category != null && category.hidden
    val serverName = category?.serverName
        ?: `ChannelManagerScreen$lambda$10`(categoryNamesState)[categoryId]
        ?: categoryId
    val userCategory = UserLive.isUserCategory(categoryId)
    rows.add(CategoryHeaderRow(categoryId, displayName, count, expanded, hidden, serverName,
            isUserCategory = userCategory))
    // A collapsed category contributes only its header row.
    if (expanded) {
        for (channel in channels) {
            rows.add(ChannelItemRow(channel))
        }
    }
}

// Back closes the innermost open state first; only with nothing open is it passed on.
private fun `ChannelManagerScreen$lambda$192$lambda$191`(onBack: rv0, panelCategoryState: ow1,
        categoryOrderDraftState: ow1, focusKeyState: ow1, movingChannelState: ow1, selectedIds: mv2,
        pendingChannelOrderState: ow1, context: Context, userKey: String?, settingsScope: String, settingsKey: String,
        groupMoveState: ow1, multiSelectCategoryState: ow1, movingCategoryState: ow1, baseOrder: List<String>,
        headerMenuState: ow1, channelOptionsState: ow1, channelMenuState: ow1, channelSheetState: ow1,
        channelDialogState: ow1): hb3 {
    if (`ChannelManagerScreen$lambda$66`(panelCategoryState) != null) {
        // Back while a drag is in progress commits it: the pending channel order and the category
        // draft are saved. The panel and the multi-selection, by contrast, are discarded.
        `ChannelManagerScreen$cancelPanel`(panelCategoryState, categoryOrderDraftState, focusKeyState)
    } else if (`ChannelManagerScreen$lambda$57`(movingChannelState) != null) {
        // A channel drag is finished by saving, not by reverting, so back never loses a reorder
        // the user already made.
        `ChannelManagerScreen$dropChannel`(selectedIds, pendingChannelOrderState, context, userKey, settingsScope,
                settingsKey, movingChannelState, groupMoveState, multiSelectCategoryState)
    } else if (`ChannelManagerScreen$lambda$78`(multiSelectCategoryState) != null) {
        `ChannelManagerScreen$cancelMulti`(selectedIds, multiSelectCategoryState, groupMoveState)
    } else if (`ChannelManagerScreen$lambda$63`(movingCategoryState) != null) {
        // A category drag is committed the same way, after any channel drag and multi-selection
        // have been handled by earlier branches.
        `ChannelManagerScreen$dropCategory`(categoryOrderDraftState, baseOrder, context, settingsScope, settingsKey,
                movingCategoryState)
    } else if (`ChannelManagerScreen$lambda$75`(headerMenuState) != null) {
        `ChannelManagerScreen$lambda$76`(headerMenuState, null)
    } else if (`ChannelManagerScreen$lambda$60`(channelOptionsState) != null) {
        `ChannelManagerScreen$lambda$61`(channelOptionsState, null)
    } else if (`ChannelManagerScreen$lambda$42`(channelMenuState) != null) {
        `ChannelManagerScreen$lambda$43`(channelMenuState, null)
    } else if (`ChannelManagerScreen$lambda$45`(channelSheetState) != null) {
        `ChannelManagerScreen$lambda$46`(channelSheetState, null)
    } else if (`ChannelManagerScreen$lambda$48`(channelDialogState) != null) {
        `ChannelManagerScreen$lambda$49`(channelDialogState, null)
    } else {
        // The caller's back action runs only when every panel, drag, selection, menu, sheet and
        // dialog is closed.
        onBack.invoke()
    }
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$23`(state: mx2): List<UserCategory> {
    return state.value as List<UserCategory>
}

private fun `ChannelManagerScreen$lambda$237$lambda$236$lambda$200$lambda$198$lambda$197`(state: ow1): hb3 {
    `ChannelManagerScreen$lambda$28`(state, true)
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$237$lambda$236$lambda$205$lambda$202$lambda$201`(queryState: ow1,
        query: String): hb3 {
    `ChannelManagerScreen$lambda$37`(queryState, query)
    return hb3.a
}

// Search field decoration: a box that shows the placeholder while the query is empty.
private fun `ChannelManagerScreen$lambda$237$lambda$236$lambda$205$lambda$204`(strings: ChannelManagerStrings,
        queryState: ow1, innerTextField: hw0, composer: g40, changed: Int): hb3 {
    var dirty = changed
    // If the caller has not already said whether the inner text field changed, it is compared
    // here: 4 means changed, 2 means unchanged.
    if ((dirty and 6) == 0) {
        dirty = dirty or (if ((composer as m40).h(innerTextField)) 4 else 2)
    }
    // When no input has changed and skipping is allowed, the composer skips this group. The box
    // and placeholder are then left as they were.
    val shouldRun = (dirty and 0x13) != 18
    val force = dirty and 1
    val composerImpl = composer as m40
    if (composerImpl.S(force, shouldRun)) {
        val measurePolicy: qq1 = qr.c(fy0.i, false)
        val compositeKeyHash = composerImpl.T.hashCode()
        val localMap: r62 = composerImpl.l()
        val modifier: it1 = hc4.c(composerImpl, ft1.a)
        val factory: a50 = b40.b
        composerImpl.f0()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.o0()
        }
        xc4.d(composerImpl, b40.f, measurePolicy)
        xc4.d(composerImpl, b40.e, localMap)
        xc4.b(composerImpl, compositeKeyHash, b40.g)
        xc4.c(composerImpl, b40.h)
        xc4.d(composerImpl, b40.d, modifier)
        // The placeholder appears only for an empty query. Any typed character hides it.
        if (`ChannelManagerScreen$lambda$36`(queryState).length == 0) {
            composerImpl.b0(652120060)
            o53.b(strings.search, null, getTextMuted(), rb4.e(13), null, null, 0L, null, 0L, 0, false, 1, 0,
                    null, null, composerImpl, 24576, 24576, 245738)
        } else {
            composerImpl.b0(610634651)
        }
        composerImpl.p(false)
        // The inner text field is emitted after the placeholder, so inside the box it is drawn
        // above it.
        innerTextField.invoke(composerImpl, dirty and 0xe)
        composerImpl.p(true)
    } else {
        composerImpl.V()
    }
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$237$lambda$236$lambda$210$lambda$207$lambda$206`(
        channelsByCategory: LinkedHashMap<String, List<ManagedChannel>>, selectedIds: mv2, movingChannelState: ow1,
        groupMoveState: ow1, multiSelectCategoryState: ow1, pendingChannelOrderState: ow1,
        highlightedChannelState: ow1, focusKeyState: ow1): hb3 {
    `ChannelManagerScreen$startGroupMove`(channelsByCategory, selectedIds, movingChannelState, groupMoveState,
            multiSelectCategoryState, pendingChannelOrderState, highlightedChannelState, focusKeyState)
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$237$lambda$236$lambda$210$lambda$209$lambda$208`(selectedIds: mv2,
        multiSelectCategoryState: ow1, groupMoveState: ow1): hb3 {
    `ChannelManagerScreen$cancelMulti`(selectedIds, multiSelectCategoryState, groupMoveState)
    return hb3.a
}

// Rows with a repeated key are dropped, as the lazy list needs unique keys.
private fun `ChannelManagerScreen$lambda$237$lambda$236$lambda$235$lambda$234$lambda$233`(rows: List<ManagerRow>,
        language: AppLanguage, focusRequester: zr0, enabled: Boolean, context: Context, settingsScope: String,
        settingsKey: String, allChannels: List<ManagedChannel>, baseOrder: List<String>,
        strings: ChannelManagerStrings, markedKeys: Set<String>, listFocusRequester: zr0, moveEnabled: Boolean,
        selectedIds: mv2, headerFocusRequester: zr0, channelFocusRequester: zr0, toolbarFocusRequester: zr0,
        channelsByCategory: LinkedHashMap<String, List<ManagedChannel>>, panelCategoryState: ow1,
        categoryOrderDraftState: ow1, focusKeyState: ow1, userKey: String?, movingChannelState: ow1,
        pendingChannelOrderState: ow1, groupMoveState: ow1, multiSelectCategoryState: ow1, movingCategoryState: ow1,
        headerMenuState: ow1, channelOptionsState: ow1, channelMenuState: ow1, channelSheetState: ow1,
        channelDialogState: ow1, highlightedChannelState: ow1, expandedCategoryState: ow1, scope: mg1): hb3 {
    // Each key is kept only for its first row and the original order is preserved. For example,
    // keys a, b, a give the rows a, b.
    val seenKeys = HashSet<Any>()
    val uniqueRows = ArrayList<ManagerRow>()
    val iterator = rows.iterator()
    while (iterator.hasNext()) {
        val row = iterator.next()
        // A repeated key makes add return false, so the later row is skipped.
        if (seenKeys.add(row.key)) {
            uniqueRows.add(row)
        }
    }
    val keyFunction = RowKeyFunction()
    val contentType = `ChannelManagerScreenKt$ChannelManagerScreen$lambda$237$lambda$236$lambda$235$lambda$234$lambda$233$$inlined$items$default$1`.INSTANCE
    // The item count comes from the de-duplicated rows, so keys and content are looked up by the
    // same index.
    val size = uniqueRows.size
    val keyProvider = `ChannelManagerScreenKt$ChannelManagerScreen$lambda$237$lambda$236$lambda$235$lambda$234$lambda$233$$inlined$items$default$2`(keyFunction,
            uniqueRows)
    val contentTypeProvider = `ChannelManagerScreenKt$ChannelManagerScreen$lambda$237$lambda$236$lambda$235$lambda$234$lambda$233$$inlined$items$default$3`(contentType,
            uniqueRows)
    // The item content is given both the unique rows and the full row list.
    val itemContent = `ChannelManagerScreenKt$ChannelManagerScreen$lambda$237$lambda$236$lambda$235$lambda$234$lambda$233$$inlined$items$default$4`(uniqueRows,
            language, focusRequester, enabled, context, settingsScope, settingsKey, allChannels, baseOrder, strings,
            markedKeys, rows, listFocusRequester, moveEnabled, selectedIds, headerFocusRequester,
            channelFocusRequester, toolbarFocusRequester, channelsByCategory, panelCategoryState,
            categoryOrderDraftState, focusKeyState, userKey, movingChannelState, pendingChannelOrderState,
            groupMoveState, multiSelectCategoryState, movingCategoryState, headerMenuState, channelOptionsState,
            channelMenuState, channelSheetState, channelDialogState, highlightedChannelState, expandedCategoryState)
    val content = i30(802480018, itemContent, true)
    (scope as fg1).e(size, keyProvider, contentTypeProvider, content)
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$237$lambda$236$lambda$235$lambda$234$lambda$233$lambda$214`(row: ManagerRow): Any {
    return row.key
}

private fun `ChannelManagerScreen$lambda$27`(state: ow1): Boolean {
    return state.value as Boolean
}

private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$241$lambda$240`(channel: ManagedChannel,
        context: Context, settingsScope: String, settingsKey: String): hb3 {
    `ChannelManagerScreen$mutate`(context, settingsScope, settingsKey, ChannelSettingsFunction(channel, 0))
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$241$lambda$240$lambda$239`(channel: ManagedChannel,
        settings: ChannelSettings): ChannelSettings {
    return settings.withToggledHidden(channel.streamId)
}

private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$243$lambda$242`(channel: ManagedChannel,
        channelMenuState: ow1): hb3 {
    `ChannelManagerScreen$lambda$43`(channelMenuState, channel)
    return hb3.a
}

// Starts a multi-selection in the channel's category, committing any pending drags first.
private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$245$lambda$244`(selectedIds: mv2,
        channel: ManagedChannel, pendingChannelOrderState: ow1, context: Context, userKey: String?,
        settingsScope: String, settingsKey: String, movingChannelState: ow1, groupMoveState: ow1,
        multiSelectCategoryState: ow1, categoryOrderDraftState: ow1, baseOrder: List<String>,
        movingCategoryState: ow1, expandedCategoryState: ow1, highlightedChannelState: ow1,
        focusKeyState: ow1): hb3 {
    // A pending channel drag and category drag are both committed before the new selection starts,
    // so their orders are not lost.
    `ChannelManagerScreen$dropChannel`(selectedIds, pendingChannelOrderState, context, userKey, settingsScope,
            settingsKey, movingChannelState, groupMoveState, multiSelectCategoryState)
    `ChannelManagerScreen$dropCategory`(categoryOrderDraftState, baseOrder, context, settingsScope, settingsKey,
            movingCategoryState)
    // The selection restarts with this channel alone, even if other channels were selected before.
    selectedIds.clear()
    selectedIds.add(channel.streamId)
    // A new selection always starts outside group-move mode.
    `ChannelManagerScreen$lambda$83`(groupMoveState, false)
    `ChannelManagerScreen$lambda$79`(multiSelectCategoryState, channel.categoryId)
    // The category is expanded so that the selected channel row is visible.
    `ChannelManagerScreen$lambda$55`(expandedCategoryState, channel.categoryId)
    `ChannelManagerScreen$lambda$40`(highlightedChannelState, channel.streamId)
    // Channel rows use the stream id as their focus key, while group headers use "grp:" plus the
    // category id.
    `ChannelManagerScreen$lambda$88`(focusKeyState, channel.streamId.toString())
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$247$lambda$246`(channel: ManagedChannel,
        channelOptionsState: ow1): hb3 {
    `ChannelManagerScreen$lambda$61`(channelOptionsState, channel)
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$249$lambda$248`(channel: ManagedChannel,
        userKey: String?): hb3 {
    PrivateCategoryUi.pick(m00.i(`ChannelManagerScreen$keyOfChannel`(userKey, channel.streamId)))
    return hb3.a
}

// Moves the channel to the top of its category.
private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$251$lambda$250`(channel: ManagedChannel,
        index: Int, channelsByCategory: LinkedHashMap<String, List<ManagedChannel>>, highlightedChannelState: ow1,
        pendingChannelOrderState: ow1, movingChannelState: ow1, context: Context, userKey: String?,
        settingsScope: String, settingsKey: String, focusKeyState: ow1): hb3 {
    // The offset is relative to the current position. At index 3 the offset is -3, which lands the
    // channel on index 0.
    `ChannelManagerScreen$moveInCategory`(channelsByCategory, highlightedChannelState, pendingChannelOrderState,
            movingChannelState, context, userKey, settingsScope, settingsKey, channel, -index)
    `ChannelManagerScreen$lambda$40`(highlightedChannelState, channel.streamId)
    `ChannelManagerScreen$lambda$88`(focusKeyState, channel.streamId.toString())
    return hb3.a
}

// Moves the channel to the bottom of its category.
private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$253$lambda$252`(channel: ManagedChannel,
        channels: List<ManagedChannel>, index: Int, channelsByCategory: LinkedHashMap<String, List<ManagedChannel>>,
        highlightedChannelState: ow1, pendingChannelOrderState: ow1, movingChannelState: ow1, context: Context,
        userKey: String?, settingsScope: String, settingsKey: String, focusKeyState: ow1): hb3 {
    `ChannelManagerScreen$moveInCategory`(channelsByCategory, highlightedChannelState, pendingChannelOrderState,
            movingChannelState, context, userKey, settingsScope, settingsKey, channel, m00.h(channels) - index)
    `ChannelManagerScreen$lambda$40`(highlightedChannelState, channel.streamId)
    `ChannelManagerScreen$lambda$88`(focusKeyState, channel.streamId.toString())
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$255$lambda$254`(channel: ManagedChannel,
        channelSheetState: ow1): hb3 {
    `ChannelManagerScreen$lambda$46`(channelSheetState, channel)
    return hb3.a
}

private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$257$lambda$256`(channel: ManagedChannel,
        channelDialogState: ow1): hb3 {
    `ChannelManagerScreen$lambda$49`(channelDialogState, channel)
    return hb3.a
}

// Removes the channel from its user category; the category id carries a "u_" prefix.
private fun `ChannelManagerScreen$lambda$275$lambda$272$lambda$259$lambda$258`(context: Context,
        channel: ManagedChannel, userKey: String?, highlightedChannelState: ow1): hb3 {
    UserCategories.removeAll(context, fy2.H(channel.categoryId, "u_"),
            m00.i(`ChannelManagerScreen$keyOfChannel`(userKey, channel.streamId)))
    // The highlight is cleared because the channel no longer belongs to this category.
    `ChannelManagerScreen$lambda$40`(highlightedChannelState, null)
    return hb3.a
}
