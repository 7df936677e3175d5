package com.galvotia.player.ui.vod

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.data.xtream.XtreamSeriesDetail
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.WatchMark
import com.galvotia.player.ui.common.WatchMarks
import unnamed.SinglePlayMode

// This file holds one part of the series screen: small state accessors, the
// callbacks that forward episode and toggle events, and the series field readers.

private fun readDetail(state: MutableState<XtreamSeriesDetail?>): XtreamSeriesDetail? = state.value

private fun writeDetail(state: MutableState<XtreamSeriesDetail?>, detail: XtreamSeriesDetail?) { state.value = detail }

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun readIndex(state: MutableState<Int>): Int = state.value

private fun writeIndex(state: MutableState<Int>, index: Int) { state.value = index }

/**
 * Always passes false as the Boolean and forwards the loaded list unchanged.
 */
private fun clickEpisode(onEpisodeClick: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit, episode: XtreamEpisode, loaded: List<XtreamEpisode>) {
    onEpisodeClick(episode, false, loaded)
}

/**
 * Differs from clickEpisode only in passing true as the Boolean, with the same loaded list.
 */
private fun clickEpisodeFlagged(onEpisodeClick: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit, episode: XtreamEpisode, loaded: List<XtreamEpisode>) {
    onEpisodeClick(episode, true, loaded)
}

private fun relayString(callback: (String) -> Unit, value: String) { callback(value) }

private fun readSyncedFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeSyncedFlag(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

/**
 * Copies ds.show into the state, so the state matches the mode only as of this call.
 */
private fun syncFlag(state: MutableState<Boolean>, ds: SinglePlayMode) {
    writeSyncedFlag(state, ds.show)
}

/**
 * Reads and writes the same state, so calling it twice restores the original value.
 */
private fun toggleFlag(state: MutableState<Boolean>) { writeFlag(state, !readFlag(state)) }

private fun writeSelectedIndex(state: MutableState<Int>, index: Int) { writeIndex(state, index) }

/**
 * Same call as clickEpisode, with the list parameter placed before the episode; the Boolean is
 * always false.
 */
private fun clickEpisodeRaw(
    onEpisodeClick: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit,
    loaded: List<XtreamEpisode>,
    episode: XtreamEpisode,
) {
    onEpisodeClick(episode, false, loaded)
}

/**
 * Widened to Any, so callers get no typed id from here.
 */
private fun seriesIdOf(series: XtreamSeries): Any = series.seriesId

private fun seriesNameOf(series: XtreamSeries) = series.name

private fun seriesCoverOf(series: XtreamSeries) = series.cover

@Composable
private fun seriesWatchMark(series: XtreamSeries): WatchMark = WatchMarks.series(series.seriesId)

/**
 * Forwards every argument to SeriesDetailSheet in the same order.
 */
@Composable
private fun seriesDetailSheetWrapper(series: XtreamSeries, strings: VodStrings, language: AppLanguage, firstText: String, secondText: String, thirdText: String, flag: Boolean, episodes: List<XtreamEpisode>, onAction: () -> Unit, onText: (String) -> Unit, onEpisodeClick: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit, onFlag: (Boolean) -> Unit, onOtherAction: () -> Unit) { SeriesDetailSheet(series, strings, language, firstText, secondText, thirdText, flag, episodes, onAction, onText, onEpisodeClick, onFlag, onOtherAction) }
