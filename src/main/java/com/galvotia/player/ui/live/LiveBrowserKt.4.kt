package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.PlaylistGroup
import unnamed.be1
import unnamed.ds0
import unnamed.e54
import unnamed.es0
import unnamed.fg1
import unnamed.fy2
import unnamed.g40
import unnamed.hj4
import unnamed.i30
import unnamed.it1
import unnamed.j11
import unnamed.je1
import unnamed.me1
import unnamed.mg1
import unnamed.mx2
import unnamed.ow1
import unnamed.qe1
import unnamed.rg1
import unnamed.rr3
import unnamed.rv0
import unnamed.tr0
import unnamed.tv0
import unnamed.vu
import unnamed.wd1
import unnamed.wy0
import unnamed.x01
import unnamed.yo0
import unnamed.zr0

/**
 * A null value reads as null; any other non-Int value throws ClassCastException.
 */
internal fun readFirstIndex(state: ow1): Int? = state.value as Int?

internal fun writeFirstIndex(state: ow1, index: Int?) {
    state.value = index
}

internal fun readSecondIndex(state: ow1): Int? = state.value as Int?

internal fun writeSecondIndex(state: ow1, index: Int?) {
    state.value = index
}

private fun updateVisibleOrder(order: List<Int>) {
    LiveChannelSelect.setVisibleOrder(order)
}

/**
 * Only the list type is checked by the cast; a wrong element type fails later, where a channel is
 * read.
 */
private fun readVisibleChannels(state: mx2): List<XtreamLiveChannel> = state.value as List<XtreamLiveChannel>

private fun cancelChannelSelect1(): Unit = LiveChannelSelect.cancel()

private fun channelKeysForSelection(cid: String?): List<String> {
    // A null category id still yields one key per checked stream, in the same order as the checked
    // list.
    val key = cid ?: ""
    return LiveChannelSelect.checked.map { streamId -> UserLive.keyOf(key, streamId) }
}

private fun hideCheckedChannels() {
    val select = LiveChannelSelect
    val checked = select.checked
    select.hide(e54.b(checked).c)
}

private fun cancelChannelSelect2(): Unit = LiveChannelSelect.cancel()

private fun removeCheckedCategories(context: Context, cid: String, keys: rv0) {
    val select = LiveChannelSelect
    val checked = select.checked
    // The ids are taken from the checked set before storage is changed, and the selection is told
    // only after removeAll returns.
    val ids = e54.b(checked).c
    // The source must return a non-null collection; a null result makes the cast throw before
    // anything is removed.
    UserCategories.removeAll(context, fy2.H(cid, "u_"), keys.invoke() as Collection<String>)
    select.removed(ids)
}

private fun pickCheckedCategories(keys: rv0): Unit {
    // The cast checks only that the result is a non-null List; its element types are not checked
    // here.
    PrivateCategoryUi.pick(keys.invoke() as List<String>, j11(21))
}

private fun cancelChannelSelect3(): Unit = LiveChannelSelect.cancel()

/**
 * The state must hold a non-null Boolean; null or another type makes the cast throw.
 */
private fun readChannelFlag(state: ow1): Boolean = state.value as Boolean

private fun writeChannelFlag(state: ow1, flag: Boolean) {
    state.value = flag
}

private fun syncChannelFlag(ow: ow1, ds: ds0): Unit {
    // The source must be an es0; any other implementation throws ClassCastException.
    writeChannelFlag(ow, (ds as es0).b())
}

private fun applyItemIfPresent(zr: zr0?, tr: tr0) {
    // A null target skips the action entirely rather than passing null on.
    if (zr != null) tr.i(zr)
}

private fun streamIdOf(channel: XtreamLiveChannel): Any = channel.streamId

private fun gridChannelItems(channels: List<XtreamLiveChannel>, keys: List<Any>, fullSpanIds: Set<Int>, enabled: Boolean, channel: XtreamLiveChannel, selectedIds: Set<Int>, checked: Boolean, firstTarget: zr0, position: Int, secondTarget: zr0, thirdTarget: zr0, fourthTarget: zr0, active: Boolean, firstAction: tv0, secondAction: tv0, flagState: ow1, scope: je1): Unit {
    val key = x01(keys, 2)
    val span = vu(5, fullSpanIds)
    // The item count follows channels, not keys; the two lists are not checked to be the same
    // length here.
    val size = channels.size
    val keyAt = `LiveBrowserKt$ChannelsPanel$lambda$307$lambda$294$lambda$293$$inlined$itemsIndexed$default$1`(key, channels)
    val spanAt = `LiveBrowserKt$ChannelsPanel$lambda$307$lambda$294$lambda$293$$inlined$itemsIndexed$default$2`(span, channels)
    val typeAt = `LiveBrowserKt$ChannelsPanel$lambda$307$lambda$294$lambda$293$$inlined$itemsIndexed$default$3`(channels)
    val content = `LiveBrowserKt$ChannelsPanel$lambda$307$lambda$294$lambda$293$$inlined$itemsIndexed$default$4`(channels, fullSpanIds, enabled, channel, selectedIds, checked, firstTarget, position, secondTarget, thirdTarget, fourthTarget, active, firstAction, secondAction, flagState)
    (scope as wd1).e(size, keyAt, spanAt, typeAt, i30(-1942245546, content, true))
}

// Key for the item at the given index, with a fallback when the index is outside the key list.
private fun gridChannelAt(keys: List<Any>, index: Int, channel: XtreamLiveChannel): Any {
    if (index >= 0 && index < keys.size) {
        return keys[index]
    }
    return yo0.k(index, "i#")
}

// Channels whose stream id is in the set take the full span, the rest a single cell.
private fun channelRowState(fullSpanIds: Set<Int>, scope: be1, index: Int, channel: XtreamLiveChannel): wy0 {
    val span = if (fullSpanIds.contains(channel.streamId)) hj4.a(me1.b) else hj4.a(1)
    return wy0(span)
}

private fun channelListItems(channels: List<XtreamLiveChannel>, keys: List<Any>, fullSpanIds: Set<Int>, enabled: Boolean, channel: XtreamLiveChannel, selectedIds: Set<Int>, otherChannels: List<XtreamLiveChannel>, checked: Boolean, firstTarget: zr0, position: Int, secondTarget: zr0, thirdTarget: zr0, fourthTarget: zr0, firstAction: tv0, active: Boolean, secondAction: tv0, thirdAction: tv0, flagState: ow1, scope: mg1): Unit {
    val key = x01(keys, 1)
    // The item count follows channels, not keys; the two lists are not checked to be the same
    // length here.
    val size = channels.size
    val keyAt = `LiveBrowserKt$ChannelsPanel$lambda$307$lambda$306$lambda$305$$inlined$itemsIndexed$default$1`(key, channels)
    val typeAt = `LiveBrowserKt$ChannelsPanel$lambda$307$lambda$306$lambda$305$$inlined$itemsIndexed$default$2`(channels)
    val content = `LiveBrowserKt$ChannelsPanel$lambda$307$lambda$306$lambda$305$$inlined$itemsIndexed$default$3`(channels, fullSpanIds, enabled, channel, selectedIds, otherChannels, checked, firstTarget, position, secondTarget, thirdTarget, fourthTarget, firstAction, active, secondAction, thirdAction, flagState)
    (scope as fg1).e(size, keyAt, typeAt, i30(2039820996, content, true))
}

// Key for the item at the given index, with a fallback when the index is outside the key list.
private fun channelAt(keys: List<Any>, index: Int, channel: XtreamLiveChannel): Any {
    if (index >= 0 && index < keys.size) {
        return keys[index]
    }
    return yo0.k(index, "i#")
}

// Re-invokes ChannelsPanel with the same arguments.
private fun channelsPanelBridge(channels: List<XtreamLiveChannel>, fullSpanIds: Set<Int>, modifier: rg1, channel: XtreamLiveChannel, otherChannels: List<XtreamLiveChannel>, firstAction: tv0, secondAction: tv0, thirdAction: tv0, strings: LiveStrings, enabled: Boolean, firstSource: rv0, state: qe1, firstTarget: zr0, secondTarget: zr0, thirdTarget: zr0, fourthTarget: zr0, secondSource: rv0, language: AppLanguage, settings: it1, changed: Int, changedHigh: Int, defaults: Int, composer: g40, unusedChanged: Int): Unit {
    // Bit 0 of changed is always set before forwarding, while changedHigh and defaults pass
    // through as given and unusedChanged is dropped.
    ChannelsPanel(channels, fullSpanIds, modifier, channel, otherChannels, firstAction, secondAction, thirdAction, strings, enabled, firstSource, state, firstTarget, secondTarget, thirdTarget, fourthTarget, secondSource, language, settings, composer, rr3.b(changed or 1), rr3.b(changedHigh), defaults)
}

fun categoryPickerEntry(categories: List<*>, selectedId: String, playback: LiveStrings, hiddenKeys: Boolean, scale: Float, preferences: Int, onHideCategory: tv0, forceLandscape: rv0, value: Int, g: g40, i: Int): Unit {
    `CategoryPickerPopup_iHT_50w$lambda$155`(categories, selectedId, playback, hiddenKeys, scale, preferences, onHideCategory, forceLandscape, value, g, i)
}

fun resolveCategoryHide(state: CategoryHideState): Unit = `CategoriesPanel$lambda$180$lambda$179`(state)

fun createPlaylistGroup(id: String, name: String): PlaylistGroup = `CategoriesPanel$lambda$219$lambda$199$lambda$198`(id, name)
