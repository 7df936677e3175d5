package com.galvotia.player.ui.vod

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamVodDetail
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.ui.common.WatchMark
import com.galvotia.player.ui.common.WatchMarks
import unnamed.ds0
import unnamed.es0

// Remembered detail of the movie shown in the sheet.
private fun movieDetail(state: MutableState<XtreamVodDetail?>): XtreamVodDetail? = state.value

/**
 * Passing null clears the remembered detail.
 */
private fun setMovieDetail(state: MutableState<XtreamVodDetail?>, detail: XtreamVodDetail?) {
    state.value = detail
}

// Remembered expanded flag of the sheet, flipped on click.
private fun isExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun setExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

private fun toggleExpanded(state: MutableState<Boolean>) {
    setExpanded(state, !isExpanded(state))
}

private fun forwardText(onText: (String) -> Unit, text: String) {
    onText(text)
}

// Remembered focus flag of the input field, updated from its focus events.
private fun isFieldFocused(state: MutableState<Boolean>): Boolean = state.value

private fun setFieldFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

private fun onFieldFocusChanged(state: MutableState<Boolean>, focusState: ds0) {
    // Casts the focus event to es0 and stores what b() returns; any other ds0 type throws
    // ClassCastException.
    setFieldFocused(state, (focusState as es0).b())
}

/**
 * The key is the stream id alone, so streams sharing an id share a key.
 */
private fun movieKey(stream: XtreamVodStream): Any = stream.streamId

private fun movieName(stream: XtreamVodStream): String = stream.name

private fun movieIcon(stream: XtreamVodStream): String = stream.icon

@Composable
private fun movieMark(stream: XtreamVodStream): WatchMark = WatchMarks.movie(stream.streamId)
