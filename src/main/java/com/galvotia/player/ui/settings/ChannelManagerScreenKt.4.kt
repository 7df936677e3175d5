package com.galvotia.player.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galvotia.player.R
import com.galvotia.player.data.settings.ChannelSettings
import com.galvotia.player.data.settings.SectionSettings
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.UserCategory
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.live.UserLive
import unnamed.mv2
import unnamed.vl0
import unnamed.wl0
import unnamed.zl0

private fun moveChannelOut(channel: ManagedChannel, context: Context, sectionId: String, scope: String) {
    mutate(context, sectionId, scope) { moveChannelOutSettings(channel, it) }
}

/**
 * No target name is passed, unlike moveChannelToCategorySettings; the server category goes along
 * with the stream id.
 */
private fun moveChannelOutSettings(channel: ManagedChannel, settings: ChannelSettings) = settings.withMove(channel.streamId, null, channel.serverCategory)

private fun resetChannelOrder(channel: ManagedChannel, context: Context, sectionId: String, scope: String) {
    mutate(context, sectionId, scope) { resetChannelOrderSettings(channel, it) }
}

private fun resetChannelOrderSettings(channel: ManagedChannel, settings: ChannelSettings) = settings.withOrderReset(channel.categoryId)

private fun resetCategoryFlags(context: Context, sectionId: String, scope: String) {
    mutate(context, sectionId, scope) { clearCategoryFlags(it) }
}

/**
 * Only the hidden field is replaced; every other channel setting is kept.
 */
private fun clearCategoryFlags(settings: ChannelSettings) = settings.copy(hidden = zl0.d)

private fun resetAllSettings(context: Context, sectionId: String, scope: String) {
    mutate(context, sectionId, scope) { resetAllSettingsValue(it) }
}

/**
 * The current settings are ignored and replaced by defaults, dropping every per-channel entry.
 */
private fun resetAllSettingsValue(settings: ChannelSettings) = ChannelSettings()

private fun clearSelection(state: MutableState<ManagedChannel?>) {
    setDraftChannel(state, null)
}

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun resetGroupSelection(
    groupKey: String,
    categoryState: MutableState<String?>,
    groupState: MutableState<String?>,
    categoriesState: MutableState<List<String>?>,
    openGroupState: MutableState<String?>,
    focusState: MutableState<String?>,
) {
    // The category, group and category list are cleared before the group is opened, so no earlier
    // selection carries into it.
    setCategoryId(categoryState, null)
    setChannelGroup(groupState, null)
    setCategoryList(categoriesState, null)
    setOpenGroup(openGroupState, groupKey)
    // Group rows use focus keys of the form "grp:<key>", matching those set after panel moves.
    setFocusedKey(focusState, "grp:$groupKey")
}

private fun moveGroupPanelUp(
    key: String,
    index: Int,
    panels: List<String>,
    orderState: MutableState<List<String>?>,
    pendingState: MutableState<List<String>?>,
    allKeys: List<String>,
    context: Context,
    sectionId: String,
    scope: String,
    focusState: MutableState<String?>,
) {
    // An offset of -index takes the panel to position 0, so index 3 moves by -3 to the top.
    movePanel(panels, orderState, pendingState, allKeys, context, sectionId, scope, key, -index)
    setFocusedKey(focusState, "grp:$key")
}

private fun moveGroupPanelDown(
    key: String,
    items: List<*>,
    index: Int,
    panels: List<String>,
    orderState: MutableState<List<String>?>,
    pendingState: MutableState<List<String>?>,
    allKeys: List<String>,
    context: Context,
    sectionId: String,
    scope: String,
    focusState: MutableState<String?>,
) {
    // offset that takes the panel to the last position
    movePanel(panels, orderState, pendingState, allKeys, context, sectionId, scope, key, items.lastIndex - index)
    setFocusedKey(focusState, "grp:$key")
}

private fun selectGroupIfNone(
    key: String,
    headerState: MutableState<GroupHeaderRow?>,
    openGroupState: MutableState<String?>,
    focusState: MutableState<String?>,
) {
    setHeaderRow(headerState, null)
    // Focus only moves to the group row when no group is open, so an open group keeps its focus.
    if (getOpenGroup(openGroupState) == null) {
        setFocusedKey(focusState, "grp:$key")
    }
}

private fun getCategoryHeader(state: MutableState<CategoryHeaderRow?>): CategoryHeaderRow? = state.value

private fun setCategoryHeader(state: MutableState<CategoryHeaderRow?>, row: CategoryHeaderRow?) {
    state.value = row
}

private fun toggleSectionHidden(row: CategoryHeaderRow, context: Context, sectionId: String, scope: String) {
    mutateLive(context, sectionId, scope) { toggleSectionHiddenSettings(row, it) }
}

private fun toggleSectionHiddenSettings(row: CategoryHeaderRow, settings: SectionSettings) = settings.withToggledHidden(row.categoryId)

private fun openCategoryRowEdit(row: CategoryHeaderRow, state: MutableState<CategoryHeaderRow?>) {
    setCategoryRowEdit(state, row)
}

private fun pickCategoryRow(row: CategoryHeaderRow, categoryState: MutableState<String?>, rowCategoryState: MutableState<String?>) {
    setCategoryId(categoryState, null)
    setRowCategoryId(rowCategoryState, row.categoryId)
}

private fun moveCategoryUp(
    row: CategoryHeaderRow,
    index: Int,
    categories: List<String>,
    orderState: MutableState<List<String>?>,
    pendingState: MutableState<List<String>?>,
    allIds: List<String>,
    context: Context,
    sectionId: String,
    scope: String,
    focusState: MutableState<String?>,
) {
    // An offset of -index takes the category to the first position; index 2 moves by -2 to index
    // 0.
    moveCategory(categories, orderState, pendingState, allIds, context, sectionId, scope, row.categoryId, -index)
    setFocusedKey(focusState, row.key)
}

private fun moveCategoryDown(
    row: CategoryHeaderRow,
    items: List<*>,
    index: Int,
    categories: List<String>,
    orderState: MutableState<List<String>?>,
    pendingState: MutableState<List<String>?>,
    allIds: List<String>,
    context: Context,
    sectionId: String,
    scope: String,
    focusState: MutableState<String?>,
) {
    // offset that takes the category to the last position
    moveCategory(categories, orderState, pendingState, allIds, context, sectionId, scope, row.categoryId, items.lastIndex - index)
    setFocusedKey(focusState, row.key)
}

private fun dropRowIntoCategory(
    selection: mv2,
    row: CategoryHeaderRow,
    channelState: MutableState<String?>,
    context: Context,
    targetId: String,
    sectionId: String,
    scope: String,
    pendingState: MutableState<String?>,
    multiState: MutableState<Boolean>,
    selectedCategoryState: MutableState<String?>,
    categoryOrderState: MutableState<List<String>?>,
    categories: List<String>,
    categoryPendingState: MutableState<List<String>?>,
    categoryState: MutableState<String?>,
) {
    // dropChannel receives the selection, so it runs before selection.clear() below; clearing
    // first would leave it with nothing to move.
    dropChannel(selection, channelState, context, targetId, sectionId, scope, pendingState, multiState, selectedCategoryState)
    dropCategory(categoryOrderState, categories, context, sectionId, scope, categoryPendingState)
    selection.clear()
    setMultiSelect(multiState, false)
    // After the drop, both the selected category and the current category point at the target row.
    setSelectedCategory(selectedCategoryState, row.categoryId)
    setCategoryId(categoryState, row.categoryId)
}

private fun openCategoryHeader(row: CategoryHeaderRow, state: MutableState<CategoryHeaderRow?>) {
    setCategoryHeader(state, row)
}

private fun mutateLiveSectionFlags(context: Context, sectionId: String, scope: String) {
    mutateLive(context, sectionId, scope) { mutateLiveSectionFlagsSettings(it) }
}

/**
 * Only hiddenCategories is replaced; hiddenSections and sort are kept.
 */
private fun mutateLiveSectionFlagsSettings(settings: SectionSettings) = settings.copy(hiddenCategories = zl0.d)

private fun mutateLiveSectionAll(context: Context, sectionId: String, scope: String) {
    mutateLive(context, sectionId, scope) { mutateLiveSectionAllSettings(it) }
}

/**
 * Hidden sections, hidden categories and sort are all replaced; other section fields are kept.
 */
private fun mutateLiveSectionAllSettings(settings: SectionSettings) = settings.copy(hiddenSections = vl0.d, hiddenCategories = zl0.d, sort = wl0.d)

private fun closeCategoryRowToggle(state: MutableState<CategoryHeaderRow?>) {
    setCategoryHeaderRowToggle(state, null)
}

private fun closeCategoryRowEdit(state: MutableState<CategoryHeaderRow?>) {
    setCategoryRowEdit(state, null)
}

private fun renameCategoryFromInput(
    row: CategoryHeaderRow,
    context: Context,
    language: AppLanguage,
    userCategories: State<List<UserCategory>>,
    editState: MutableState<CategoryHeaderRow?>,
    sectionId: String,
    scope: String,
    input: String,
) {
    val newName = input.trim()
    // User category rows store their id with a "u_" prefix; section settings are only touched for
    // non-user rows.
    if (row.user) {
        // user category rows carry a "u_" prefix on the stored id
        val id = row.categoryId.removePrefix("u_")
        val ownerAid = getUserCategories(userCategories).firstOrNull { it.id == id }?.ownerAccountId()
        // An empty name returns without closing the editor, so the user can keep typing.
        if (newName.isEmpty()) return
        // ownerAid is null when no user category matches the stripped id.
        if (UserCategories.nameTaken(context, newName, ownerAid, id)) {
            // A taken name shows a toast and returns early, leaving the editor open.
            Toast.makeText(context, tr(language, R.string.uc_name_taken), Toast.LENGTH_SHORT).show(); return
        }
        UserCategories.rename(context, id, newName)
        setCategoryRowEdit(editState, null)
        return
    }
    // A blank input reaches withRename as "", the same value used when the name equals the server
    // name.
    mutateLive(context, sectionId, scope) { renameCategorySettings(row, newName, it) }
    setCategoryRowEdit(editState, null)
}

// Renaming back to the server name clears the override.
private fun renameCategorySettings(row: CategoryHeaderRow, name: String, settings: SectionSettings) = settings.withRename(row.categoryId, if (name == row.serverName) "" else name)

private fun moveChannelToCategory(channel: ManagedChannel, name: String, context: Context, sectionId: String, scope: String, indexState: MutableState<Int?>) {
    mutate(context, sectionId, scope) { moveChannelToCategorySettings(channel, name, it) }
    // The pending channel number is cleared after the move is stored.
    setChannelNumber(indexState, null)
}

private fun moveChannelToCategorySettings(channel: ManagedChannel, name: String, settings: ChannelSettings) = settings.withMove(channel.streamId, name, channel.serverCategory)

private fun closeChannelEdit(state: MutableState<ManagedChannel?>) {
    setChannelEdit(state, null)
}

private fun getChannelGroup(state: MutableState<String?>): String? = state.value

private fun deleteUserCategory(
    context: Context,
    row: CategoryHeaderRow,
    categoryState: MutableState<String?>,
    selectedCategoryState: MutableState<String?>,
    selection: mv2,
    multiState: MutableState<Boolean>,
) {
    // UserCategories uses the stripped id, while the UI state below holds the prefixed row id, so
    // the comparisons use row.categoryId.
    UserCategories.delete(context, row.categoryId.removePrefix("u_"))
    if (getCategoryId(categoryState) == row.categoryId) {
        setCategoryId(categoryState, null)
    }
    if (getSelectedCategory(selectedCategoryState) == row.categoryId) {
        // Multi-select is cancelled only if it targeted the deleted category.
        cancelMulti(selection, selectedCategoryState, multiState)
    }
}

private fun closeCategoryHeader(state: MutableState<CategoryHeaderRow?>) {
    setCategoryHeader(state, null)
}

private fun selectUserCategory(state: MutableState<Boolean>, groupState: MutableState<String?>, uc: UserCategory) {
    setFlag(state, false)
    val categoryId = UserLive.categoryId(uc)
    val key = PlaylistGroups.keyOf(categoryId)
    // When PlaylistGroups.keyOf gives no key, the group falls back to "primary".
    setChannelGroup(groupState, key ?: "primary")
}

private fun closeFlag(state: MutableState<Boolean>) {
    setFlag(state, false)
}

private fun setChannelGroup(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun closeChannelItem(state: MutableState<ManagedChannel?>) {
    setChannelItem(state, null)
}

private fun editChannelName(channel: ManagedChannel, context: Context, sectionId: String, scope: String, editState: MutableState<ManagedChannel?>, input: String) {
    val newName = input.trim()
    // A blank input becomes "" after trim and is stored as such.
    mutate(context, sectionId, scope) { channelNameSettings(channel, newName, it) }
    setChannelItem(editState, null)
}

// Renaming back to the server name clears the override.
private fun channelNameSettings(channel: ManagedChannel, name: String, settings: ChannelSettings) = settings.withRename(channel.streamId, if (name == channel.serverName) "" else name)

private fun closeEditChannel(state: MutableState<ManagedChannel?>) {
    setEditChannel(state, null)
}

private fun changeChannelNumber(channel: ManagedChannel, context: Context, sectionId: String, scope: String, editState: MutableState<ManagedChannel?>, newNumber: String) {
    // non-numeric input resets the number to 0
    val n = newNumber.trim().toIntOrNull() ?: 0
    mutate(context, sectionId, scope) { channelNumberOnly(channel, n, it) }
    setEditChannel(editState, null)
}

private fun channelNumberOnly(channel: ManagedChannel, n: Int, settings: ChannelSettings) = settings.withNumber(channel.streamId, n)

private fun closePendingChannel(state: MutableState<ManagedChannel?>) {
    setPendingChannel(state, null)
}

private fun changeChannelLogo(channel: ManagedChannel, context: Context, sectionId: String, scope: String, editState: MutableState<ManagedChannel?>, newLogo: String) {
    mutate(context, sectionId, scope) { channelLogoSettings(channel, newLogo, it) }
    setPendingChannel(editState, null)
}

/**
 * The logo is trimmed here, so a blank input is stored as "".
 */
private fun channelLogoSettings(channel: ManagedChannel, logo: String, settings: ChannelSettings) = settings.withLogo(channel.streamId, logo.trim())

private fun getCategoryIdValue(state: MutableState<String?>): String? = state.value

private fun setCategoryIdValue(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun getChannelNumber(state: MutableState<Int?>): Int? = state.value

private fun setChannelNumber(state: MutableState<Int?>, number: Int?) {
    state.value = number
}

private fun getChannelItem(state: MutableState<ManagedChannel?>): ManagedChannel? = state.value

private fun setChannelItem(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getEditChannel(state: MutableState<ManagedChannel?>): ManagedChannel? = state.value

private fun setEditChannel(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getPendingChannel(state: MutableState<ManagedChannel?>): ManagedChannel? = state.value

private fun setPendingChannel(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getDraftChannel(state: MutableState<ManagedChannel?>): ManagedChannel? = state.value

private fun setDraftChannel(state: MutableState<ManagedChannel?>, channel: ManagedChannel?) {
    state.value = channel
}

private fun getCategoryId(state: MutableState<String?>): String? = state.value

private fun setCategoryId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun getIndex(state: MutableState<Int?>): Int? = state.value

private fun setIndex(state: MutableState<Int?>, index: Int?) {
    state.value = index
}
