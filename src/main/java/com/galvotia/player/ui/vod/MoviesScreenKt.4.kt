package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.i18n.AppLanguage
import unnamed.Action0
import unnamed.ChannelItem
import unnamed.Composer
import unnamed.Event
import unnamed.MutableState
import unnamed.MutableState2
import unnamed.RecomposeFlags

// This part holds the small state accessors and click helpers of the movies screen file.
// It relies on these members declared elsewhere in the class:
//   fun MoviesScreen(language: AppLanguage, s: String, s1: String, s2: String, rv: Action0, rv1: Action0, rv2: Action0, rv3: Action0, integer: Int?, z: Boolean, g: Composer, i: Int, i1: Int)
//   fun clearSelection(ow: MutableState2, stream: XtreamVodStream?)
//   fun playNeighbor(set: Set<String>, context: Context, ow: MutableState2, ow2: MutableState2, ow3: MutableState2, ow4: MutableState2, stream: XtreamVodStream)
//   fun toggleFavorite(mv: ChannelItem, context: Context, i: Int)

private fun emptyAction() = Unit

/**
 * A stored value of any other type throws ClassCastException here, at the read, not at the write.
 */
@Suppress("UNCHECKED_CAST")
internal fun MutableState2.readText(): String = value as String
internal fun MutableState2.writeText(v: String) { value = v }

@Suppress("UNCHECKED_CAST")
private fun MutableState2.readFlag(): Boolean = value as Boolean
private fun MutableState2.setFlag(v: Boolean) { value = v }

@Suppress("UNCHECKED_CAST")
private fun MutableState.readList(): List<String> = value as List<String>

/**
 * A null value is returned as null rather than throwing.
 */
@Suppress("UNCHECKED_CAST")
private fun MutableState.readEvent(): Event? = value as Event?

@Suppress("UNCHECKED_CAST")
private fun MutableState2.readToggle(): Boolean = value as Boolean
private fun MutableState2.setToggle(v: Boolean) { value = v }

// ---------- Click shims ----------

private fun closeDetails(selected: MutableState2) {
    clearSelection(selected, null)
}

// Clears the selected movie before running the given action.
private fun closeThenInvoke(action: Action0, selected: MutableState2) {
    // The selection is cleared first, so the action never sees the previous movie as selected.
    clearSelection(selected, null)
    action.invoke()
}

private fun onPlayNeighbor(
    stream: XtreamVodStream, set: Set<String>, context: Context,
    ow: MutableState2, ow2: MutableState2, ow3: MutableState2, ow4: MutableState2
) {
    // The stream moves from first to last position to match the target's parameter order.
    playNeighbor(set, context, ow, ow2, ow3, ow4, stream)
}

private fun onPlayOtherNeighbor(
    stream: XtreamVodStream, set: Set<String>, context: Context,
    ow: MutableState2, ow2: MutableState2, ow3: MutableState2, ow4: MutableState2
) {
    playNeighbor(set, context, ow, ow2, ow3, ow4, stream)
}

private fun onToggleFavorite(stream: XtreamVodStream, mv: ChannelItem, context: Context) {
    // Only the stream's id is passed on, not the stream object.
    toggleFavorite(mv, context, stream.streamId)
}

// ---------- Recomposition restarts ----------

private fun restartMoviesScreenFirst(
    language: AppLanguage, s: String, s1: String, s2: String, rv: Action0,
    rv1: Action0, rv2: Action0, rv3: Action0, integer: Int?, z: Boolean, i: Int, i1: Int, g: Composer, i2: Int
) {
    // The lowest bit of the incoming flags is always set before they are passed on, while i1 is
    // forwarded unchanged.
    MoviesScreen(language, s, s1, s2, rv, rv1, rv2, rv3, integer, z, g, RecomposeFlags.updateChangedFlags(i or 1), i1)
}

private fun restartMoviesScreenSecond(
    language: AppLanguage, s: String, s1: String, s2: String, rv: Action0,
    rv1: Action0, rv2: Action0, rv3: Action0, integer: Int?, z: Boolean, i: Int, i1: Int, g: Composer, i2: Int
) {
    MoviesScreen(language, s, s1, s2, rv, rv1, rv2, rv3, integer, z, g, RecomposeFlags.updateChangedFlags(i or 1), i1)
}

private fun restartMoviesScreenThird(
    language: AppLanguage, s: String, s1: String, s2: String, rv: Action0,
    rv1: Action0, rv2: Action0, rv3: Action0, integer: Int?, z: Boolean, i: Int, i1: Int, g: Composer, i2: Int
) {
    MoviesScreen(language, s, s1, s2, rv, rv1, rv2, rv3, integer, z, g, RecomposeFlags.updateChangedFlags(i or 1), i1)
}
