package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.i18n.AppLanguage
import unnamed.Action0
import unnamed.ChannelItem
import unnamed.ClipboardManagerRef
import unnamed.MutableState2

private fun noOp() {
}

// Plays the episode after the current one in its playlist, or clears the playing state at the end.
private fun playNextEpisode(
    episode: PlayingEpisode,
    playingState: MutableState2<PlayingEpisode?>,
) {
    val currentIndex = episode.playlist.indexOfFirst { it.episodeId == episode.episode.episodeId }
    // If the current episode is not in the playlist, indexOfFirst returns -1, so getOrNull(0)
    // picks the first entry. An empty playlist or a last episode gives null, which clears
    // playback.
    val next = episode.playlist.getOrNull(currentIndex + 1)
    setPlayingEpisode(
        playingState,
        if (next != null) PlayingEpisode(episode.series, next, true, episode.playlist) else null,
    )
}

private fun onSeriesClick(
    series: XtreamSeries,
    i: ClipboardManagerRef,
    playing: MutableState2<PlayingEpisode?>,
    context: Context,
    language: AppLanguage,
    set: Set<String>,
    subtitle: String,
    title: String,
    footer: String,
    prevState: MutableState2<PlayingEpisode?>,
    nextState: MutableState2<PlayingEpisode?>,
    favState: MutableState2<PlayingEpisode?>,
) {
    playNeighbor(i, playing, context, language, set, subtitle, title, footer, prevState, nextState, favState, series)
}

private fun onSeriesItemClick(
    series: XtreamSeries,
    i: ClipboardManagerRef,
    playing: MutableState2<PlayingEpisode?>,
    context: Context,
    language: AppLanguage,
    set: Set<String>,
    subtitle: String,
    title: String,
    footer: String,
    prevState: MutableState2<PlayingEpisode?>,
    nextState: MutableState2<PlayingEpisode?>,
    favState: MutableState2<PlayingEpisode?>,
) {
    playNeighbor(i, playing, context, language, set, subtitle, title, footer, prevState, nextState, favState, series)
}

private fun closePlayer(playingState: MutableState2<PlayingEpisode?>) {
    setPlayingEpisode(playingState, null)
}

// Switches to the playlist episode with the given id without autoplay; unknown ids are ignored.
private fun selectEpisode(
    episode: PlayingEpisode,
    playingState: MutableState2<PlayingEpisode?>,
    episodeId: String,
) {
    val selected = episode.playlist.firstOrNull { it.episodeId == episodeId } ?: return
    // The flag is false here but true in playNextEpisode, so a picked episode is not autoplayed.
    setPlayingEpisode(playingState, PlayingEpisode(episode.series, selected, false, episode.playlist))
}

private fun closePlayerThen(onClose: Action0, playingState: MutableState2<PlayingEpisode?>) {
    // The playing state is reset before onClose is invoked; keep this order so the close callback
    // runs after the reset.
    setPlayingEpisode(playingState, null)
    onClose.invoke()
}

private fun toggleEpisodeFavorite(episode: PlayingEpisode, favoriteItem: ChannelItem, context: Context) {
    // toggleFavorite gets the series id rather than the episode's id.
    toggleFavorite(favoriteItem, context, episode.series.seriesId)
}
