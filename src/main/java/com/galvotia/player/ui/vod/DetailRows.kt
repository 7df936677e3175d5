/*
 * Builds the reusable pieces of a video detail screen with Jetpack Compose: season tabs, episode
 * card rows, a row of similar-title posters, a compact episode tile, cast chips and section
 * titles, plus a few text helpers. Every focusable piece keeps its own focused flag from
 * onFocusChanged and uses it to switch colours, borders, scale and the play badge, so focus from a
 * remote drives the look. Clicks go through detailClickable, which accepts both a remote
 * centre/Enter press and a touch. Episode rows read saved positions and progress from
 * PlaybackPositions and watch state from WatchMarks. Callers can pass a FocusRequester so focus
 * lands on the selected season or the resume episode.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.ui.common.WatchMarks
import com.galvotia.player.ui.common.PlaybackPositions
import java.util.Locale
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.i18n.trPlural
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.WatchMark
import com.galvotia.player.ui.common.WatchRibbon
import com.galvotia.player.ui.common.WatchTag
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.launch

/**
 * Shared by the episode cards, the similar posters and their watch ribbons, so the clip, the focus
 * border and the ribbon all follow the same 10dp corners.
 */
internal val CardShape = RoundedCornerShape(10.dp)

/** Season tabs — one tab per season; the selected one is highlighted. */
@Composable
fun SeasonTabs(
    seasons: List<Int>,
    selected: Int,
    language: AppLanguage,
    compact: Boolean,
    focusRequester: FocusRequester? = null,
    onSelect: (Int) -> Unit,
) {
    // Compact layouts tighten both the gap between tabs and each tab's padding below.
    val spacing = if (compact) 4.dp else 6.dp
    LazyRow(
        contentPadding = PaddingValues(horizontal = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(spacing),
    ) {
        // The index suffix in the key keeps keys unique even if the same season number appears
        // twice, which LazyRow requires.
        itemsIndexed(
            seasons,
            key = { index, season -> "$season#$index" },
        ) { index, season ->
            var focused by remember { mutableStateOf(false) }
            // Selection is by list position, not by season number, and onSelect also reports the
            // index; for seasons [1, 3] with selected = 1, the "3" tab is highlighted.
            val isSelected = index == selected
            // The optional focusRequester is attached only to the selected tab, so requesting
            // focus lands on the current season.
            Box(
                modifier = Modifier
                    .then(if (isSelected && focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                    .clip(RoundedCornerShape(50))
                    .background(
                        when {
                            // Focus outranks selection: a focused tab is drawn in the accent
                            // colour even when it is also the selected one.
                            focused -> LivaColors.accent
                            isSelected -> LivaColors.surface
                            else -> Color.Transparent
                        }
                    )
                    .onFocusChanged { focused = it.isFocused }
                    .detailClickable { onSelect(index) }
                    .padding(horizontal = if (compact) 12.dp else 16.dp, vertical = if (compact) 6.dp else 8.dp),
            ) {
                // The label text is built by seasonLabel from the season number, not from the
                // index.
                Text(
                    text = seasonLabel(language, season),
                    color = if (focused) LivaColors.onAccent else LivaColors.textPrimary,
                    fontSize = if (compact) 12.sp else 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Horizontal row of episode cards; scrolls to the start episode on entry. */
@Composable
fun EpisodeCardRow(
    episodes: List<XtreamEpisode>,
    gradientStart: String,
    gradientEnd: String,
    language: AppLanguage,
    epUnit: String,
    compact: Boolean,
    resumeEpisodeId: String?,
    focusRequester: FocusRequester? = null,
    onClick: (XtreamEpisode) -> Unit,
) {
    // Needed because PlaybackPositions is read with a Context for each card.
    val context = LocalContext.current
    // Row scroll state is held here so the LaunchedEffect below can move it.
    val rowState = rememberLazyListState()

    // Index of the resume episode, or 0 when no episode matches or resumeEpisodeId is null; only
    // the card at this index receives the focusRequester.
    val initialIndex = episodes.indexOfFirst { it.episodeId == resumeEpisodeId }
        .takeIf { it >= 0 } ?: 0
    // Scroll to the start episode, or back to the first one when it is not in the list.
    LaunchedEffect(episodes, resumeEpisodeId) {
        // Recomputed inside the effect so it matches the episodes and resumeEpisodeId this run was
        // launched for.
        val index = episodes.indexOfFirst { it.episodeId == resumeEpisodeId }
        // A match at index 0 needs no scroll; any later match jumps there without animation, and
        // runCatching swallows anything the scroll throws.
        if (index > 0) {
            runCatching { rowState.scrollToItem(index) }
        } else if (index < 0) {
            // No match (for example after switching to another season's list) sends the row back
            // to the start.
            runCatching { rowState.scrollToItem(0) }
        }
    }

    // The soft theme packs cards tightest at 4dp, whatever the compact flag says.
    val spacing = if (LivaColors.soft) 4.dp else if (compact) 10.dp else 14.dp
    LazyRow(
        state = rowState,
        contentPadding = PaddingValues(
            start = 18.dp,
            top = 6.dp,
            end = 24.dp,
            bottom = 6.dp,
        ),
        horizontalArrangement = Arrangement.spacedBy(spacing),
    ) {
        // The key joins the episode id and its position, so a repeated id such as "77" gives
        // "77#0" and "77#1".
        itemsIndexed(
            episodes,
            // Index suffix keeps keys unique even for repeated episode ids.
            key = { index, episode -> "${episode.episodeId}#$index" },
        ) { index, episode ->
            val key = PlaybackPositions.episodeKey(episode.episodeId)
            // Position, progress and watch mark are looked up on each composition of a card, using
            // the key PlaybackPositions derives from the episode id.
            EpisodeCard(
                focusRequester = if (index == initialIndex) focusRequester else null,
                episode = episode,
                title = episodeDisplayName(episode, gradientStart, language),
                fallbackImage = gradientEnd,
                epUnit = epUnit,
                positionMs = PlaybackPositions.get(context, key),
                progress = PlaybackPositions.progress(context, key),
                compact = compact,
                watchMark = WatchMarks.episode(episode.episodeId),
                language = language,
                onClick = { onClick(episode) },
            )
        }
    }
}

/** Landscape episode card: still, runtime, play badge, progress bar, title and plot. */
@Composable
private fun EpisodeCard(
    focusRequester: FocusRequester? = null,
    episode: XtreamEpisode,
    title: String,
    fallbackImage: String,
    epUnit: String,
    positionMs: Long,
    progress: Float,
    compact: Boolean,
    watchMark: WatchMark,
    language: AppLanguage,
    onClick: () -> Unit,
) {
    // Local focus flag that drives the scale, the border, the play badge and the title colour
    // below.
    var focused by remember { mutableStateOf(false) }
    // The target scale comes from LivaColors.focusScale, given the focus flag and 1.04, and is
    // animated rather than applied at once.
    val scale by animateFloatAsState(LivaColors.focusScale(focused, 1.04f), label = "episodeCardScale")
    // Width is fixed while the 16:9 image box takes its height from it; at 250dp the image is
    // about 140.6dp tall.
    val cardWidth = if (compact) 196.dp else 250.dp
    // A blank cover switches the card to the fallback image, the large episode number and, outside
    // the soft theme, a blur.
    val noCover = episode.cover.isBlank()
    Column(
        modifier = Modifier
            .width(cardWidth)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                // Origin at the left edge, half height: the card grows rightward and evenly up and
                // down, keeping its left edge in place.
                transformOrigin = TransformOrigin(0f, 0.5f)
            }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .detailClickable(onClick),
    ) {
        // Layers inside this box stack in order: image, dark gradient, episode number, watch
        // ribbon, runtime, play badge, progress bar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(CardShape)
                .background(LivaColors.surface)
                .border(
                    if (focused) 2.dp else 0.dp,
                    if (focused) NeonOrangeLight else Color.Transparent,
                    CardShape,
                ),
        ) {
            // Without an episode still the fallback image is shown blurred (except in the soft theme).
            RemoteImage(
                if (!noCover) episode.cover else fallbackImage,
                null,
                Modifier
                    .fillMaxSize()
                    .then(if (noCover && !LivaColors.soft) Modifier.blur(10.dp) else Modifier),
                if (compact) 360 else 480,
                ContentScale.Crop,
            ) {
                // Plain surface-coloured box given to RemoteImage as its trailing block.
                Box(Modifier.fillMaxSize().background(LivaColors.surface))
            }
            // Darkens the lower part of the image so the white runtime text and progress bar stay
            // legible.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f))))
            )
            // With no still, the episode number is drawn large in the centre as the card's main
            // visual.
            if (noCover) {
                Text(
                    text = episode.episodeNumber.toString(),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White.copy(alpha = 0.92f),
                    fontSize = (if (compact) 34 else 44).sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            // Ribbon shape follows CardShape so it matches the card's clipped corners.
            WatchRibbon(watchMark, language, CardShape)
            // Runtime is whole minutes by integer division: 2,700 s shows as "45" plus epUnit, and
            // 59 s shows as "0"; zero or negative durations hide it.
            if (episode.durationSeconds > 0) {
                // Bottom padding grows from 6dp to 9dp when the 3dp progress bar is drawn, so the
                // text sits above the bar.
                Text(
                    text = "${episode.durationSeconds / 60} $epUnit",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(start = 6.dp, end = 6.dp, bottom = if (progress > 0f) 9.dp else 6.dp),
                    color = Color.White,
                    fontSize = if (compact) 9.sp else 10.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The round play badge appears only while the card has focus.
            if (focused) {
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(if (compact) 36.dp else 44.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.55f))
                        .border(1.5.dp, Color.White.copy(alpha = 0.85f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.PlayArrow,
                        null,
                        Modifier.size(if (compact) 22.dp else 26.dp),
                        tint = Color.White,
                    )
                }
            }
            // The bar is drawn only for positive progress; its track spans the full width.
            if (progress > 0f) {
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(Color.White.copy(alpha = 0.25f))
                ) {
                    // The fill is clamped to between 2% and 100% of the width, so a progress of
                    // 0.004 still shows a sliver and values above 1 stay inside the track.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.coerceIn(0.02f, 1f))
                            .height(3.dp)
                            .background(NeonOrange)
                    )
                }
            }
        }
        // Text below the image stays inside the card's width.
        Spacer(Modifier.height(if (compact) 5.dp else 7.dp))
        Text(
            text = title,
            color = if (focused) NeonOrangeLight else LivaColors.textPrimary,
            fontSize = if (compact) 12.sp else 13.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The plot is trimmed, so whitespace-only text counts as empty.
        val plot = episode.plot.trim()
        // Below the title the card shows the plot, or failing that the saved position; a card with
        // neither shows only its title.
        if (plot.isNotEmpty()) {
            Spacer(Modifier.height(2.dp))
            Text(
                text = plot,
                color = LivaColors.textSecondary,
                fontSize = if (compact) 10.sp else 11.sp,
                lineHeight = if (compact) 13.sp else 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        } else if (positionMs > 0L) {
            Spacer(Modifier.height(2.dp))
            // Shows the saved position through formatTime, for example 754,000 ms as "12:34".
            Text(
                text = formatTime(positionMs),
                color = LivaColors.textSecondary,
                fontSize = if (compact) 10.sp else 11.sp,
            )
        }
    }
}

/** Poster single-row of similar cards. */
@Composable
fun <T> SimilarPosterRow(
    items: List<T>,
    idOf: (T) -> String,
    posterOf: (T) -> String,
    titleOf: (T) -> String,
    compact: Boolean,
    watchMarkOf: @Composable (T) -> WatchMark = { WatchMark.NONE },
    language: AppLanguage? = AppLanguage.TURKISH,
    onClick: (T) -> Unit,
) {
    // State for the row: scroll position, one FocusRequester per index, the last focused index and
    // a scope for scroll animations.
    val rowState = rememberLazyListState()
    // Requesters are created on demand by index and kept for the life of this composable; the map
    // is not cleared when items change.
    val requesters = remember { HashMap<Int, FocusRequester>() }
    // A one-element array used as a plain mutable holder: writing it does not cause recomposition,
    // unlike mutableStateOf.
    val focusedIndex = remember { intArrayOf(-1) }
    val scope = rememberCoroutineScope()
    val spacing = if (compact) 10.dp else 14.dp
    LazyRow(
        modifier = Modifier.onFocusChanged {
            // When focus leaves the whole row the remembered index is reset to -1, so coming back
            // to the same card scrolls it into place again.
            if (!it.hasFocus) {
                focusedIndex[0] = -1
            }
        },
        state = rowState,
        contentPadding = PaddingValues(
            start = 18.dp,
            top = 6.dp,
            end = 24.dp,
            bottom = 6.dp,
        ),
        horizontalArrangement = Arrangement.spacedBy(spacing),
    ) {
        // Keys combine the caller's id with the position, so duplicate ids in items do not clash.
        itemsIndexed(
            items,
            key = { index, item -> "${idOf(item)}#$index" },
        ) { index, item ->
            var focused by remember { mutableStateOf(false) }
            // No transformOrigin is set, so these cards scale about their centre, unlike
            // EpisodeCard.
            val scale by animateFloatAsState(LivaColors.focusScale(focused, 1.04f), label = "similarCardScale")
            val requester = requesters.getOrPut(index) { FocusRequester() }
            // Called per item during composition, which is why watchMarkOf is itself a @Composable
            // lambda; by default it returns WatchMark.NONE.
            val mark = watchMarkOf(item)
            Column(
                modifier = Modifier
                    .width(if (compact) 196.dp else 250.dp)
                    .graphicsLayer {
                        scaleX = scale
                        scaleY = scale
                    }
                    .focusRequester(requester)
                    .onFocusChanged { state ->
                        focused = state.isFocused
                        // Only a focus move to a different index starts a scroll, so repeated
                        // focus events on the same card do not animate again.
                        if (state.isFocused && focusedIndex[0] != index) {
                            focusedIndex[0] = index
                            // The focused card is animated to the first visible slot of the row,
                            // inside the remembered coroutine scope.
                            scope.launch { rowState.animateScrollToItem(index) }
                        }
                    }
                    .detailClickable { onClick(item) },
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(CardShape)
                        .background(LivaColors.surface),
                ) {
                    // Poster image uses the same RemoteImage arguments as the episode stills, but
                    // without blur or fallback logic.
                    RemoteImage(
                        posterOf(item),
                        null,
                        Modifier.fillMaxSize(),
                        if (compact) 360 else 480,
                        ContentScale.Crop,
                    ) {
                        Box(Modifier.fillMaxSize().background(LivaColors.surface))
                    }
                    // A null language falls back to AppLanguage.TURKISH, which is also the
                    // parameter's default.
                    WatchRibbon(mark, language ?: AppLanguage.TURKISH, CardShape)
                }
                Spacer(Modifier.height(if (compact) 5.dp else 7.dp))
                // The title turns NeonOrangeLight while its card is focused.
                Text(
                    text = titleOf(item),
                    color = if (focused) NeonOrangeLight else LivaColors.textPrimary,
                    fontSize = if (compact) 12.sp else 13.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Compact horizontal episode tile: number, title, runtime, watch tag and progress bar. */
@Composable
private fun SoftEpisodeTile(
    focusRequester: FocusRequester? = null,
    episode: XtreamEpisode,
    title: String,
    epUnit: String,
    progress: Float,
    compact: Boolean,
    watchMark: WatchMark,
    language: AppLanguage,
    onClick: () -> Unit,
) {
    // Focus flips the whole tile to the accent background, so the text colours below switch to
    // onAccent to stay readable.
    var focused by remember { mutableStateOf(false) }
    val titleColor = if (focused) LivaColors.onAccent else LivaColors.textPrimary
    val subColor = if (focused) LivaColors.onAccent.copy(alpha = 0.8f) else LivaColors.textSecondary
    // Fixed height with a full-size Row inside, so every tile lines up in height regardless of
    // title length.
    Box(
        modifier = Modifier
            .width(if (compact) 200.dp else 250.dp)
            .height(if (compact) 52.dp else 60.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) LivaColors.accent else LivaColors.surfaceDeep)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .detailClickable(onClick),
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The episode number uses NeonOrange unfocused and onAccent focused; softWrap off
            // keeps multi-digit numbers on one line.
            Text(
                text = episode.episodeNumber.toString(),
                color = if (focused) LivaColors.onAccent else NeonOrange,
                fontSize = (if (compact) 15 else 18).sp,
                fontWeight = FontWeight.ExtraBold,
                softWrap = false,
                maxLines = 1,
            )
            Spacer(Modifier.width(10.dp))
            // Weight 1 lets the title column take the width left after the number, so a long title
            // is ellipsized instead of pushing the tile wider.
            Column(Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = titleColor,
                    fontSize = (if (compact) 12 else 13).sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Runtime follows the same whole-minute integer division as EpisodeCard and is
                // hidden when the duration is not positive.
                if (episode.durationSeconds > 0) {
                    Text(
                        text = "${episode.durationSeconds / 60} $epUnit",
                        color = subColor,
                        fontSize = (if (compact) 10 else 11).sp,
                        maxLines = 1,
                    )
                }
            }
        }
        // The watch tag is drawn over the row at top centre and is given the focus flag and the
        // compact flag.
        WatchTag(watchMark, language, focused, Modifier.align(Alignment.TopCenter), compact)
        // Here the bar has no track; its fill is clamped to 2%–100% of the tile width and turns
        // onAccent on a focused tile.
        if (progress > 0f) {
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(progress.coerceIn(0.02f, 1f))
                    .height(3.dp)
                    .background(if (focused) LivaColors.onAccent else NeonOrange)
            )
        }
    }
}

/** Cast names as a horizontal row. */
@Composable
fun CastRow(cast: List<String>, compact: Boolean) {
    // Each cast name is a pill-shaped chip; chips are not focusable or clickable.
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 8.dp),
    ) {
        // Items use LazyRow's default position keys; the index is ignored.
        itemsIndexed(cast) { _, name ->
            Text(
                text = name,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(LivaColors.surface)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = LivaColors.textSecondary,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
    }
}

/** Section title for the detail columns — starts flush left. */
@Composable
fun DetailSectionTitle(text: String, compact: Boolean, modifier: Modifier = Modifier) {
    // Bottom padding is added to the caller's modifier, after anything the caller set.
    Text(
        text = text,
        modifier = modifier.padding(bottom = if (compact) 6.dp else 10.dp),
        color = LivaColors.textPrimary,
        fontSize = if (compact) 14.sp else 17.sp,
        fontWeight = FontWeight.Bold,
    )
}

/** Click handling for remote (D-pad / Enter) and touch, without a ripple. */
internal fun Modifier.detailClickable(onClick: () -> Unit): Modifier = composed {
    // Only KeyDown of DirectionCenter, Enter or NumPadEnter runs onClick, and the event is
    // consumed so it is not handled again.
    onKeyEvent { event ->
        if (event.type == KeyEventType.KeyDown &&
            (event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter)
        ) {
            onClick()
            true
        } else {
            // Every other key, including the arrows, is returned unhandled so focus navigation
            // still works.
            false
        }
    }.clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick,
    )
}

/** Trimmed text, or null when it is empty, "null" or "N/A". */
fun realText(value: String?): String? {
    // Null input returns null at once; anything else is trimmed first, so "  N/A " is tested as
    // "N/A".
    val text = value?.trim() ?: return null
    // Examples: " Drama " gives "Drama"; "", "NULL" and "n/a" give null, since the checks ignore
    // case.
    return text.takeIf {
        it.isNotEmpty() && !it.equals("null", ignoreCase = true) && !it.equals("N/A", ignoreCase = true)
    }
}

/** Number of seasons, pluralized in the app language. */
fun seasonCount(language: AppLanguage, count: Int): String = trPlural(language, R.plurals.season_count, count)

/** Season label in the app language. */
fun seasonLabel(language: AppLanguage, season: Int): String = tr(language, R.string.season, season)

/** A playback position as h:mm:ss, or m:ss under an hour. */
fun formatTime(ms: Long): String {
    // Milliseconds are truncated to whole seconds, and negative input counts as zero, so -500
    // gives "0:00".
    val total = (ms / 1000L).coerceAtLeast(0L)
    // Example: 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds.
    val hours = total / 3600L
    val minutes = total % 3600L / 60L
    val seconds = total % 60L
    // That example gives "1:02:05"; under an hour, 65,000 ms gives "1:05". Locale.ROOT keeps the
    // digits plain ASCII in any device locale.
    return if (hours > 0L) "%d:%02d:%02d".format(Locale.ROOT, hours, minutes, seconds)
    else "%d:%02d".format(Locale.ROOT, minutes, seconds)
}
