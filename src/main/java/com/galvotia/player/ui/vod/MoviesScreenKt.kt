package com.galvotia.player.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamVodDetail
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.WatchMarks
import com.galvotia.player.ui.common.WatchRibbon
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.leftToNavRail
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

// Movie detail sheet: backdrop, back button, poster, title, rating, meta chips,
// action buttons, plot, cast and similar titles.
@Composable
private fun MovieDetailSheet(
    movie: XtreamVodStream, lang: AppLanguage, vs: VodStrings, serverUrl: String, username: String, password: String,
    isFav: Boolean, similar: List<XtreamVodStream>, onToggleFav: () -> Unit, onSimilarClick: (XtreamVodStream) -> Unit,
    onPlay: () -> Unit, onResume: () -> Unit, onWatchTrailer: (String) -> Unit, onBack: () -> Unit,
) {
    val compact = isCompactDevice()
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Kaydedilmiş izleme konumu
    val pos = remember(movie.streamId) { PlaybackPositions.get(ctx, PlaybackPositions.movieKey(movie.streamId)) }
    val firstAction = remember { FocusRequester() }
    // Focus is requested 160 ms after the title changes so the action row has time to compose and
    // attach firstAction. runCatching keeps a not-yet-attached requester from crashing the sheet.
    // The effect reruns whenever a similar title is opened.
    LaunchedEffect(movie.streamId) {
        delay(160)
        runCatching { firstAction.requestFocus() }
    }
    // The detail and the expanded state are keyed by streamId. Opening a similar title therefore
    // clears both instead of briefly showing the previous movie's plot.
    var detail by remember(movie.streamId) { mutableStateOf<XtreamVodDetail?>(null) }
    var plotExpanded by remember(movie.streamId) { mutableStateOf(false) }
    LaunchedEffect(movie.streamId) {
        // detail stays null until this load finishes. Until then every field below falls back to
        // the list item or is hidden.
        detail = com.galvotia.player.ui.vod.MergedVod.movieDetail(movie.streamId, XtreamApi(serverUrl, username, password))
    }
    // A blank detail cover counts as missing. The backdrop falls back to the cover, and the cover
    // falls back to the list icon.
    val cover = detail?.cover?.takeIf { it.isNotBlank() } ?: movie.icon
    val backdrop = detail?.backdrop?.takeIf { it.isNotBlank() } ?: cover
    Box(Modifier.fillMaxSize().background(Background)) {
        // In soft mode both the backdrop image and the scrim are skipped. The highResPosters
        // setting picks 720 or 480 for this image.
        if (!LivaColors.soft) RemoteImage(backdrop, null, Modifier.fillMaxSize(), if (SettingsStore.current.performanceProfile.highResPosters) 720 else 480, ContentScale.Crop)
        // Ortak okunabilirlik scrim'i — metin hep yarı şeffaf zeminin üzerinde.
        if (!LivaColors.soft) Box(Modifier.fillMaxSize().background(
            Brush.verticalGradient(if (LivaColors.light)
                listOf(LivaColors.scrim, LivaColors.scrim, LivaColors.scrimStrong)
            else listOf(LivaColors.scrimSoft, LivaColors.scrim, LivaColors.scrimStrong))))
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = if (compact) 14.dp else 26.dp, vertical = if (compact) 8.dp else 20.dp)) {
            Row(Modifier.fillMaxWidth().padding(bottom = if (compact) 6.dp else 16.dp), verticalAlignment = CenterVertically) {
                val backFocus = remember { FocusRequester() }
                Box(Modifier.leftToNavRail(focusRequester = backFocus)) {
                    HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, null, backFocus, onClick = onBack)
                }
            }
            Row(Modifier.fillMaxWidth()) {
                val mark = WatchMarks.movie(movie.streamId)
                Box {
                    RemoteImage(cover, movie.name,
                        Modifier.width(if (compact) 92.dp else 150.dp).aspectRatio(2f / 3f).clip(PosterShape).background(SurfaceLight),
                        if (SettingsStore.current.performanceProfile.highResPosters) 480 else 320,
                        placeholder = { Icon(Icons.Filled.Movie, null) })
                    WatchRibbon(mark, lang, PosterShape)
                }
                Spacer(Modifier.width(if (compact) 12.dp else 18.dp))
                Column(Modifier.weight(1f)) {
                    Text(movie.name, color = LivaColors.textPrimary, fontSize = if (compact) 17.sp else 22.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    com.galvotia.player.ui.live.SourceBadgeText(com.galvotia.player.ui.vod.MergedVod.movieLabel(movie.streamId), modifier = Modifier.padding(top = 4.dp))
                    Spacer(Modifier.height(if (compact) 5.dp else 9.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = CenterVertically) {
                        (detail?.rating.realText() ?: movie.rating.ifBlank { null })?.let { rating ->
                            Box(Modifier.clip(RoundedCornerShape(4.dp)).background(Color(0xFFF5C518)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                                Text("IMDb", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            }
                            Row(verticalAlignment = CenterVertically) {
                                Icon(Icons.Filled.Star, null, Modifier.size(14.dp), tint = LivaColors.textPrimary)
                                Spacer(Modifier.width(3.dp))
                                Text("$rating/10", color = LivaColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                        // The year appears only after detail loads, so "no data" does not flash
                        // while loading. The first four characters are used, so "2019-05-01" shows
                        // as "2019".
                        if (detail != null) Text(detail?.releaseDate.realText()?.take(4) ?: tr(lang, R.string.no_data), color = LivaColors.textPrimary, fontSize = 12.sp)
                        // Zero or negative durations are hidden. Seconds are converted with
                        // integer division, so 5430 shows as 90 minutes.
                        detail?.durationSeconds?.takeIf { it > 0 }?.let { m -> Text("${m / 60} ${vs.minutes}", color = LivaColors.textPrimary, fontSize = 12.sp) }
                    }
                    Spacer(Modifier.height(if (compact) 5.dp else 9.dp))
                    (detail?.genre.realText())?.let { g ->
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Genres are split on both commas and slashes, then trimmed, and at
                            // most three are shown. For example, "Drama, Action/Thriller, Crime"
                            // becomes Drama, Action and Thriller.
                            g.split(",", "/").map { it.trim() }.filter { it.realText() != null }.take(3).forEach { MetaChip(it) }
                        }
                        Spacer(Modifier.height(if (compact) 7.dp else 14.dp))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = CenterVertically) {
                        // firstAction is attached to exactly one button. It goes on Resume when a
                        // saved position exists and on Play otherwise, so the initial focus always
                        // lands on the first visible action. The position is read once per
                        // streamId and is not refreshed while the same title stays open.
                        if (pos > 0L) Box(Modifier.leftToNavRail(focusRequester = firstAction)) {
                            CatalogActionButton("${vs.resume} · ${com.galvotia.player.ui.vod.formatTime(pos)}", Icons.Filled.PlayArrow, focusRequester = firstAction, onClick = onResume)
                        }
                        Box(Modifier.leftToNavRail(pos <= 0L, firstAction)) {
                            // With a saved position, Play starts over, so it shows the Replay icon
                            // and gives up the focus requester to Resume.
                            CatalogActionButton(vs.play, if (pos > 0L) Icons.Filled.Replay else Icons.Filled.PlayArrow, focusRequester = if (pos > 0L) null else firstAction, onClick = onPlay)
                        }
                        // Bu film için YouTube fragmanı varsa izlenir.
                        val trailerUrl = com.galvotia.player.ui.vod.youtubeEmbedUrl(detail?.youtubeTrailer.orEmpty())
                        // The trailer button appears only when youtubeEmbedUrl returns a URL for
                        // this movie's trailer field.
                        if (trailerUrl != null) CatalogActionButton(vs.trailer, Icons.Filled.Movie, onClick = { onWatchTrailer(trailerUrl) })
                        // Favori butonu (metinsiz).
                        CatalogActionButton("", if (isFav) Icons.Filled.Star else Icons.Filled.StarBorder, onClick = onToggleFav)
                    }
                    Spacer(Modifier.height(if (compact) 6.dp else 14.dp))
                    val plot = detail?.plot.realText().orEmpty()
                    // The "no data" text waits for detail to load so an empty plot is not reported
                    // while the request is still running.
                    if (plot.isBlank() && detail != null) Text(tr(lang, R.string.no_data), color = LivaColors.textSecondary, fontSize = if(compact) 11.sp else 13.sp, modifier = Modifier.padding(6.dp))
                    if (plot.isNotBlank()) {
                        // Odaklanınca marka-rengi çerçeve; tıklanınca metin açılır/kapanır.
                        var plotFocused by remember { mutableStateOf(false) }
                        Box(Modifier.clip(RoundedCornerShape(8.dp)).border(
                                width = if (plotFocused) 2.dp else 0.dp,
                                color = if (plotFocused) NeonOrangeLight else Color.Transparent,
                                shape = RoundedCornerShape(8.dp)
                            ).onFocusChanged { plotFocused = it.isFocused }.catalogClickable { plotExpanded = !plotExpanded }.padding(6.dp)) {
                            // Collapsed, the plot is cut to 2 lines on compact devices and 3
                            // otherwise. Expanded, it has no line limit.
                            Text(plot, color = if (plotFocused) NeonOrangeLight else LivaColors.textSecondary, fontSize = if(compact) 11.sp else 13.sp, maxLines = if (plotExpanded) Int.MAX_VALUE else if (compact) 2 else 3, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            val castStr = detail?.cast.realText().orEmpty()
            // The cast string is split on commas and trimmed, and empty entries are dropped. At
            // most ten names are passed to the row.
            val castList = castStr.split(",").map{it.trim()}.filter{ it.realText() != null }.filter{it.isNotBlank()}
            if (castList.isNotEmpty()) { Spacer(Modifier.height(if(compact) 12.dp else 22.dp)); DetailSectionTitle(vs.cast, compact); CastRow(castList.take(10), compact) }
            // The similar section, including its title and bottom spacer, is left out entirely
            // when the list is empty.
            if (similar.isNotEmpty()) {
                Spacer(Modifier.height(if(compact) 12.dp else 22.dp))
                DetailSectionTitle(vs.similar, compact)
                SimilarPosterRow(similar, { it.name }, { it.icon }, { it.streamId }, compact, { it.rating }, lang, onSimilarClick)
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}
