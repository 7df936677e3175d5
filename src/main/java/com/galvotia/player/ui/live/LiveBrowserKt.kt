package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.Composable
import com.galvotia.player.data.settings.UserCategory
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups

import unnamed.Callback
import unnamed.ClipboardManagerRef
import unnamed.ComposableFilter
import unnamed.CoroutineLaunchers
import unnamed.DisposableHandle
import unnamed.GridScope
import unnamed.Item
import unnamed.ItemListScope
import unnamed.ItemSlotCache
import unnamed.LazyItemScope
import unnamed.MutableState
import unnamed.MutableState2
import unnamed.ScreenSupplier
import unnamed.SearchQuery
import unnamed.SpringSpec
import unnamed.UnitValue

/**
 * The cast throws ClassCastException if the state holds anything but a Boolean, including null.
 */
private fun readFlag(flag: MutableState2): Boolean = flag.value as Boolean

private fun writeFlag(flag: MutableState2, value: Boolean) {
    flag.value = value
}

/**
 * The attached flag is set as soon as this runs, before the handle is returned.
 */
private fun setCategoryAttached(attached: Boolean, query: SearchQuery): DisposableHandle {
    LiveCategoryAdd.setAttached(attached)
    return CategoryAddDisposable()
}

/**
 * The state must hold a non-null String, or the cast throws.
 */
private fun readString(state: MutableState2): String = state.value as String

private fun writeString(state: MutableState2, text: String) {
    state.value = text
}

/**
 * Choosing a category closes the panel and then stores the id derived from that category.
 */
private fun onUserCategoryChanged(panelOpen: MutableState2, categoryId: MutableState2, category: UserCategory): UnitValue {
    writeFlag(panelOpen, false)
    writeString(categoryId, UserLive.categoryId(category))
    return UnitValue.INSTANCE
}

private fun closePanel(panelOpen: MutableState2): UnitValue {
    writeFlag(panelOpen, false)
    return UnitValue.INSTANCE
}

private fun cancelHide(state: CategoryHideState): UnitValue {
    state.cancel()
    return UnitValue.INSTANCE
}

/**
 * The hide state is prepared with the selected keys and the ids of all entries before the callback
 * runs, so the callback sees the prepared state. With a null callback only the state is updated.
 */
private fun prepareFocusAndNotify(state: CategoryHideState, entries: List<CategoryEntry>, onFocus: Callback?, selectedKeys: List<String>): UnitValue {
    state.prepareFocus(selectedKeys, entries.map { entry -> entry.id })
    onFocus?.invoke(selectedKeys)
    return UnitValue.INSTANCE
}

private fun openPanel(panelOpen: MutableState2): UnitValue {
    writeFlag(panelOpen, true)
    return UnitValue.INSTANCE
}

private fun entryId(entry: CategoryEntry): String = entry.id

/** Builds the playlist group for a category key, or null when the key belongs to no group. */
private fun groupFor(fallbackLabel: String, categoryKey: String): PlaylistGroup? =
    PlaylistGroups.keyOf(categoryKey)?.let { key ->
        PlaylistGroup(key, MergedLive.categorySourceLabel(categoryKey) ?: fallbackLabel, MergedLive.categoryColor(categoryKey))
    }

/**
 * Only the List part of the cast is checked at runtime. A list holding other element types fails
 * only when an element is read, not here.
 */
fun groupRows(rows: MutableState): List<GroupedRow<CategoryEntry>> = rows.value as List<GroupedRow<CategoryEntry>>

private fun registerFocusSelected(
    holder: ClipboardManagerRef,
    state: CategorySelectionState,
    flagState: MutableState2,
    itemScope: LazyItemScope,
    selectedState: MutableState2,
    groupsState: MutableState,
    primary: Item,
    secondary: Item,
    query: SearchQuery,
): DisposableHandle {
    // Registration takes effect when this runs, not when the returned handle is used.
    LiveCategoryReturn.setFocusSelected(ScreenSupplier(holder, state, flagState, itemScope, selectedState, groupsState, primary, secondary))
    return FocusSelectedDisposable()
}

private fun launchFocusSelection(
    holder: ClipboardManagerRef,
    state: CategorySelectionState,
    flagState: MutableState2,
    itemScope: LazyItemScope,
    selectedState: MutableState2,
    groupsState: MutableState,
    primary: Item,
    secondary: Item,
): UnitValue {
    // This returns as soon as the job is launched, so the focus change happens after the caller
    // continues.
    CoroutineLaunchers.launch(holder, null, FocusSelectionJob(state, flagState, itemScope, selectedState, groupsState, primary, secondary, null), 3)
    return UnitValue.INSTANCE
}

/**
 * Item count and keys come only from the deduplicated rows, but the content builder is also given
 * the full rows list, so the two lists differ in length whenever keys repeat.
 */
private fun renderGroupedItems(
    rows: List<GroupedRow<CategoryEntry>>,
    strings: LiveStrings,
    isExpanded: Boolean,
    expandedState: MutableState2,
    headerItem: Item,
    isEnabled: Boolean,
    hideState: CategoryHideState,
    rowItem: Item,
    footerItem: Item,
    pinnedItem: Item,
    onSelect: Callback?,
    selectionState: CategorySelectionState,
    title: String,
    itemB: Item,
    itemC: Item,
    subtitle: String,
    itemD: Item,
    itemE: Item,
    itemF: Item,
    itemG: Item,
    onDismiss: Callback?,
    context: Context,
    onRetry: Callback?,
    filterState: MutableState2,
    gridScope: GridScope,
): UnitValue {
    // Rows with a repeated key are dropped so every list item keeps a unique key.
    val uniqueRows = rows.distinctBy { row -> row.key }
    (gridScope as ItemListScope).items(
        uniqueRows.size,
        ItemsDefaultItemKey(ItemSlotCache(28), uniqueRows),
        ItemsDefaultContentType(ItemsDefaultKeyLambda, uniqueRows),
        SpringSpec(
            802480018,
            ItemsDefaultContent(
                uniqueRows,
                strings,
                isExpanded,
                expandedState,
                headerItem,
                rows,
                isEnabled,
                hideState,
                rowItem,
                footerItem,
                pinnedItem,
                onSelect,
                selectionState,
                title,
                itemB,
                itemC,
                subtitle,
                itemD,
                itemE,
                itemF,
                itemG,
                onDismiss,
                context,
                onRetry,
                filterState,
            ),
            true,
        ),
    )
    return UnitValue.INSTANCE
}

private fun keyOfRow(row: GroupedRow<*>): Any? = row.key

@Composable
private fun recomposeCategoriesPanel(
    groupedRows: List<GroupedRow<CategoryEntry>>,
    categories: List<CategoryEntry>,
    selectionState: CategorySelectionState,
    title: String,
    onSelect: Callback?,
    onDismiss: Callback?,
    strings: LiveStrings,
    itemA: Item,
    itemB: Item,
    itemC: Item,
    subtitle: String,
    itemD: Item,
    itemE: Item,
    language: AppLanguage,
    onRetry: Callback?,
    isExpanded: Boolean,
    isEnabled: Boolean,
    modifier: ComposableFilter,
): UnitValue {
    CategoriesPanel(groupedRows, categories, selectionState, title, onSelect, onDismiss, strings, itemA, itemB, itemC, subtitle, itemD, itemE, language, onRetry, isExpanded, isEnabled, modifier)
    return UnitValue.INSTANCE
}
