/*
 * Builds a bounded-size, rounded, bordered scrolling list of category rows and fills it with one
 * entry per distinct row key. categoryPickerContent sizes and styles the container, then reuses
 * the list-building lambda kept in the composer slot unless one of that lambda's inputs changed.
 * The lambda calls categoryPickerGroups, which drops later rows that repeat a key and registers
 * one CategoryPickerRow for each remaining row. The requester map is passed down to every row, and
 * CategoryPickerPopup_requesterFor creates and caches one Item per key in it.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.theme.LivaColors
import unnamed.BackgroundModifier
import unnamed.BorderSpec
import unnamed.Callback
import unnamed.ChangedFlags
import unnamed.Composer
import unnamed.ComposerCore
import unnamed.ColorValue
import unnamed.Density2
import unnamed.Dp
import unnamed.DpFactory
import unnamed.EmptyComposerSlot
import unnamed.GridScope
import unnamed.GridScopeImpl
import unnamed.KeyedLambda
import unnamed.LazyItemScope
import unnamed.Modifier
import unnamed.ModifierCompanion
import unnamed.ModifierSizing
import unnamed.VerticalList
import unnamed.ZeroInsetsSpec
import unnamed.Unit
import unnamed.Action
import unnamed.BooleanAction
import unnamed.Item
import unnamed.TimeUtils
import unnamed.ModifierUtils
import unnamed.ModifierChain
import unnamed.AlignmentValue

private fun categoryPickerContent(
    fixedHeightPx: Int,
    density: Density2,
    compact: Boolean,
    availableWidth: Float,
    listState: LazyItemScope,
    rows: List<GroupedRow>,
    strings: LiveStrings,
    requesters: HashMap<String, Item>,
    selectedKey: String,
    onSelect: BooleanAction,
    primaryCallback: Callback,
    secondaryCallback: Callback,
    composer: Composer,
    changed: Int,
): Unit {
    // hasChanges is false only when the two low bits of changed are binary 10; shouldRun uses it
    // with lowBit to choose between composing the body and calling skip().
    val hasChanges = (changed and 3) != 2
    val lowBit = changed and 1
    val core = composer as ComposerCore
    if (core.shouldRun(lowBit, hasChanges)) {
        val shape = DpFactory.rounded(16.0F)
        val companion = ModifierCompanion.instance
        // A positive fixedHeightPx gives an exact height; zero or a negative value gives a height
        // range from 240 up to 340 when compact, else up to 420.
        val baseModifier: Modifier = if (fixedHeightPx > 0) ModifierSizing.height(companion, density.toDp(fixedHeightPx)) else ModifierSizing.heightRange(companion, 240.0F, if (compact) 340.0F else 420.0F)
        val widthCap = Dp(availableWidth * 0.72F)
        val maxWidthValue = if (compact) 360.0F else 520.0F
        val maxWidth = Dp(maxWidthValue)
        // The maximum width is the smaller of 72% of availableWidth and 360 or 520; for example,
        // availableWidth 600 when compact gives 432 against 360, so 360 is used.
        val modifier: Modifier = ModifierSizing.widthRange(baseModifier, 0.0F, (if (widthCap.compareTo(maxWidth) > 0) maxWidth else widthCap).value, 1)
            .let { ModifierUtils.clip(it, shape) }
            .let { BackgroundModifier.background(it, LivaColors.surfaceDeep, AlignmentValue.standard) }
            .let { TimeUtils.border(it, 1.0F, ColorValue.withAlpha(neonOrange, 0.75F), shape) }
            .let { ModifierChain.padding(it, 8.0F) }
        val spacing = if (compact) 5.0F else 7.0F
        val arrangement = BorderSpec(spacing, ZeroInsetsSpec(0))
        // Reuse the remembered list content unless one of its inputs changed
        val inputsChanged = core.changedRef(rows) or core.changed(strings) or core.changedRef(requesters) or
            core.changedFlag(compact) or core.changed(selectedKey) or core.changed(onSelect)
        var content = core.nextSlot()
        // An empty-marker slot means no lambda has been stored yet, so one is built even when no
        // input changed.
        if (inputsChanged || content === EmptyComposerSlot.marker) {
            val created: BooleanAction = { scope: GridScope ->
                categoryPickerGroups(rows, strings, compact, selectedKey, onSelect, requesters, primaryCallback, secondaryCallback, scope)
            }
            core.storeSlot(created)
            content = created
        }
        VerticalList.render(modifier, listState, null, arrangement, null, null, false, null, content as BooleanAction, core, 0, 492)
    } else {
        core.skip()
    }
    return Unit.instance
}

private fun categoryPickerGroups(
    rows: List<GroupedRow>,
    strings: LiveStrings,
    compact: Boolean,
    selectedKey: String,
    onSelect: BooleanAction,
    requesters: HashMap<String, Item>,
    primaryCallback: Callback,
    secondaryCallback: Callback,
    scope: GridScope,
): Unit {
    // Keep only the first row for each key
    val seenKeys = HashSet<Any?>()
    val uniqueRows = ArrayList<GroupedRow>()
    val iterator = rows.iterator()
    while (iterator.hasNext()) {
        val row = iterator.next()
        // HashSet.add returns false for a key already seen, so rows keyed A, B, A become A, B; a
        // null key is also kept only once.
        if (seenKeys.add(groupKeyOf(row))) {
            uniqueRows.add(row)
        }
    }
    val keyOf: (GroupedRow) -> Any? = { row -> groupKeyOf(row) }
    val contentTypeOf: (GroupedRow) -> Any? = { _ -> null }
    val size = uniqueRows.size
    // The index is looked up in uniqueRows, not rows, so it stays within the size passed to
    // addItems.
    val itemContent = { _: Any?, index: Int, composer: Composer, changed: Int ->
        CategoryPickerRow(uniqueRows[index], strings, compact, selectedKey, onSelect, requesters, primaryCallback, secondaryCallback, composer, changed)
    }
    (scope as GridScopeImpl).addItems(
        size,
        { index: Int -> keyOf(uniqueRows[index]) },
        { index: Int -> contentTypeOf(uniqueRows[index]) },
        KeyedLambda(802480018, itemContent, true),
    )
    return Unit.instance
}

private fun groupKeyOf(row: GroupedRow): Any? {
    // This key drives both the deduplication and the item keys given to addItems, so the list
    // never receives two items with the same key.
    return row.key
}

private fun categoryPickerWrapper(
    rows: List<CategoryEntry>,
    selectedKey: String,
    strings: LiveStrings,
    compact: Boolean,
    availableWidth: Float,
    fixedHeightPx: Int,
    onSelect: BooleanAction,
    onDismiss: Action,
    changed: Int,
    composer: Composer,
    changedFlags: Int,
): Unit {
    // Sets the low bit of changed before it passes through ChangedFlags.update.
    CategoryPickerPopup(rows, selectedKey, strings, compact, availableWidth, fixedHeightPx, onSelect, onDismiss, composer, ChangedFlags.update(changed or 1))
    return Unit.instance
}

internal fun CategoryPickerPopup_requesterFor(requesters: HashMap<String, Item>, key: String): Item {
    // Repeated calls with the same key return the same Item; only the first miss creates and
    // stores one.
    var requester = requesters[key]
    if (requester == null) {
        requester = Item()
        requesters[key] = requester
    }
    return requester
}
