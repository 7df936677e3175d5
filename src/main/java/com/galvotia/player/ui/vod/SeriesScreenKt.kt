package com.galvotia.player.ui.vod

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.data.xtream.XtreamSeriesDetail
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.WatchMarks
import com.galvotia.player.ui.common.WatchRibbon
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.leftToNavRail
import com.galvotia.player.ui.live.SourceBadgeText
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// ---------- Diziler ----------

/** Dizi detayı: arka plan, meta şeridi, sezon sekmeleri, bölüm kartları. */
@Composable
private fun SeriesDetailSheet(
    series: XtreamSeries,
    strings: VodStrings,
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    isFavorite: Boolean,
    similar: List<XtreamSeries>,
    onToggleFavorite: () -> Unit,
    onOpenSimilar: (XtreamSeries) -> Unit,
    onPlayEpisode: (XtreamEpisode, List<XtreamEpisode>, Boolean) -> Unit,
    onOpenTrailer: (String) -> Unit,
    onClose: () -> Unit,
) {
    val compact = isCompactDevice()
    val context = LocalContext.current
    val firstAction = remember { FocusRequester() }
    val episodesFocus = remember { FocusRequester() }
    val seasonsFocus = remember { FocusRequester() }
    // Keyed on seriesId, so opening a similar series resets the loaded detail, the plot expansion
    // and the chosen season instead of carrying them over.
    var detail by remember(series.seriesId) {
        mutableStateOf<XtreamSeriesDetail?>(null)
    }
    var reveal by remember(series.seriesId) { mutableStateOf(false) }
    // -1 means "no season chosen yet". Real season keys are only known once detail arrives.
    var season by remember(series.seriesId) { mutableStateOf(-1) }
    // Restarts whenever seriesId changes, which cancels any load still running for the previous
    // series. detail stays null until the load returns.
    LaunchedEffect(series.seriesId) {
        val api = XtreamApi(serverUrl, username, password)
        detail = MergedVod.seriesDetail(context, series.seriesId, api)
    }
    // Sorted ascending. Empty while detail is null, so the season tabs, episode rows and season
    // count stay hidden until loading finishes.
    val seasons: List<Int> = detail?.episodesBySeason?.keys?.sorted().orEmpty()
    // Only fills the -1 sentinel. A season the user already picked is kept when the list is
    // recomputed. With no seasons it stays -1 and rows stays empty.
    LaunchedEffect(seasons) { if (season == -1 && seasons.isNotEmpty()) season = seasons.first() }
    val rows = detail?.episodesBySeason?.get(season).orEmpty()
    // Follows the map's own iteration order, not the sorted seasons. The resume lookup, the Play
    // button and the play queue all use this order.
    val all = detail?.episodesBySeason?.values?.flatten().orEmpty()

    val marks = WatchMarks.version
    // Reruns when the series, the episode count or the WatchMarks version changes. The early
    // return skips syncing before any episodes exist.
    LaunchedEffect(series.seriesId, all.size, marks) {
        if (all.isEmpty()) return@LaunchedEffect
        val episodeIds = all.map { it.episodeId }
        // Arka planda IO dispatcher'da çalıştır — ana thread'i bloklamaz.
        withContext(Dispatchers.IO) {
            WatchMarks.syncSeries(context, series.seriesId, episodeIds)
        }
    }

    // Kayıtlı konumu olan ilk bölüm: "Devam et" düğmesi buna bağlanır.
    val resumeEpisode = remember(series.seriesId, all.size) {
        all.firstOrNull { PlaybackPositions.get(context, PlaybackPositions.episodeKey(it.episodeId)) > 0L }
    }
    // Read on every composition, so the resume label shows the stored position even when
    // resumeEpisode itself is remembered.
    val resumePosition = if (resumeEpisode != null) {
        PlaybackPositions.get(context, PlaybackPositions.episodeKey(resumeEpisode.episodeId))
    } else {
        0L
    }
    // İlk yüklemede odağı ilk aksiyon düğmesine ver.
    LaunchedEffect(series.seriesId, all.size, resumeEpisode?.episodeId) {
        delay(160)
        runCatching { firstAction.requestFocus() }
    }

    // A blank detail cover counts as missing, so it falls back to the list cover. The backdrop
    // then falls back to whichever cover won.
    val cover: String? = detail?.cover?.takeIf { it.isNotBlank() } ?: series.cover
    val backdrop: String? = detail?.backdrop?.takeIf { it.isNotBlank() } ?: cover

    Box(modifier = Modifier.fillMaxSize().background(Background)) {
        // Yumuşak GPU: uzak kapak görselini decode etme.
        if (!LivaColors.soft) {
            RemoteImage(
                backdrop,
                null,
                Modifier.fillMaxSize(),
                if (SettingsStore.current.performanceProfile.highResPosters) 720 else 480,
                ContentScale.Crop,
            )
        }
        if (!LivaColors.soft) {
            // In light mode the top stop is the normal scrim instead of scrimSoft, so text at the
            // top stays readable over the image.
            val scrimColors = if (LivaColors.light) {
                listOf(LivaColors.scrim, LivaColors.scrim, LivaColors.scrimStrong)
            } else {
                listOf(LivaColors.scrimSoft, LivaColors.scrim, LivaColors.scrimStrong)
            }
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(scrimColors)))
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = if (compact) 14.dp else 26.dp,
                    vertical = if (compact) 8.dp else 20.dp,
                ),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = if (compact) 6.dp else 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val closeFocus = remember { FocusRequester() }
                Box(Modifier.leftToNavRail(focusRequester = closeFocus)) {
                    HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, null, closeFocus, onClick = onClose)
                }
            }

            Row(modifier = Modifier.fillMaxWidth()) {
                val mark = WatchMarks.series(series.seriesId)
                Box {
                    RemoteImage(
                        cover,
                        series.name,
                        Modifier
                            .width(if (compact) 92.dp else 150.dp)
                            .aspectRatio(2f / 3f)
                            .clip(PosterShape)
                            .background(SurfaceLight),
                        if (!SettingsStore.current.performanceProfile.highResPosters) 320 else 480,
                        placeholder = { Box(Modifier.fillMaxSize()) },
                    )
                    WatchRibbon(mark, language, PosterShape)
                }
                Spacer(Modifier.width(if (compact) 12.dp else 18.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Başlık
                    Text(
                        text = series.name,
                        color = LivaColors.textPrimary,
                        fontSize = if (compact) 17.sp else 22.sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    SourceBadgeText(
                        MergedVod.seriesLabel(series.seriesId),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    Spacer(Modifier.height(if (compact) 5.dp else 9.dp))

                    // IMDb · yıl · sezon sayısı şeridi
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The detail rating wins, and the list rating is used only when the detail
                        // has none.
                        val rating = realText(detail?.rating) ?: realText(series.rating)
                        if (rating != null) {
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color(0xFFF5C518))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                            ) {
                                Text("IMDb", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Black)
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.Star, null, Modifier.size(14.dp), tint = LivaColors.textPrimary)
                                Spacer(Modifier.width(3.dp))
                                Text(
                                    "$rating/10",
                                    color = LivaColors.textPrimary,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Black,
                                )
                            }
                        }
                        // The year slot appears only after detail loads. take(4) keeps the leading
                        // year, e.g. "2019-05-01" gives "2019". A missing date shows no_data.
                        if (detail != null) {
                            Text(
                                text = realText(detail?.releaseDate)?.take(4) ?: tr(language, R.string.no_data),
                                color = LivaColors.textPrimary, fontSize = 12.sp,
                            )
                        }
                        if (seasons.isNotEmpty()) {
                            Text(seasonCount(language, seasons.size), color = LivaColors.textPrimary, fontSize = 12.sp)
                        }
                    }
                    Spacer(Modifier.height(if (compact) 5.dp else 9.dp))

                    val genre = realText(detail?.genre)
                    if (genre != null) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Splits on both separators, e.g. "Drama / Crime, Thriller" gives
                            // three chips. Empty pieces are dropped and at most 3 are shown.
                            val genres = genre
                                .split(",", "/")
                                .map { it.trim() }
                                .filter { realText(it) != null }
                                .take(3)
                            genres.forEach { MetaChip(it) }
                        }
                        Spacer(Modifier.height(if (compact) 7.dp else 14.dp))
                    }

                    val realPlot = realText(detail?.plot) ?: realText(series.plot)
                    // Aşağı ok bu hedefe gider: birden çok sezon varsa sekmelere, yoksa bölüm kartlarına.
                    val belowButtons = if (seasons.size > 1) seasonsFocus else episodesFocus

                    // Aksiyonlar
                    Row(
                        modifier = Modifier.onPreviewKeyEvent { event ->
                            val native = event.nativeKeyEvent
                            // Only when there is no plot box (the plot box handles its own down
                            // key) and the current season has episodes. ACTION_DOWN moves focus
                            // and is consumed only if requestFocus didn't throw. The matching
                            // key-up is always consumed so it doesn't reach another node.
                            if (native.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && realPlot == null && rows.isNotEmpty()) {
                                if (native.action == KeyEvent.ACTION_DOWN) {
                                    runCatching { belowButtons.requestFocus() }.isSuccess
                                } else {
                                    true
                                }
                            } else {
                                false
                            }
                        },
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // firstAction goes to exactly one button: Resume when shown, else Play
                        // when any episode exists, else the favorite button.
                        val hasResume = resumeEpisode != null && resumePosition > 0L
                        if (resumeEpisode != null && resumePosition > 0L) {
                            Box(Modifier.leftToNavRail(focusRequester = firstAction)) {
                                CatalogActionButton(
                                    "${strings.resume} · ${formatTime(resumePosition)}",
                                    Icons.Filled.PlayArrow,
                                    focusRequester = firstAction,
                                ) {
                                    // Resume and the episode cards pass true, while Play passes
                                    // false. All three hand over the whole episode list.
                                    onPlayEpisode(resumeEpisode, all, true)
                                }
                            }
                        }
                        val firstEpisode = all.firstOrNull()
                        if (firstEpisode != null) {
                            // !hasResume ties the nav-rail link to this button only when no Resume
                            // button sits to its left.
                            Box(Modifier.leftToNavRail(!hasResume, firstAction)) {
                                CatalogActionButton(
                                    strings.play,
                                    if (resumeEpisode != null) Icons.Filled.Replay else Icons.Filled.PlayArrow,
                                    focusRequester = if (resumeEpisode != null) null else firstAction,
                                ) {
                                    onPlayEpisode(firstEpisode, all, false)
                                }
                            }
                        }

                        // Fragman (varsa)
                        val trailerUrl = (detail?.youtubeTrailer ?: "").youtubeEmbedUrl()
                        if (trailerUrl != null) {
                            CatalogActionButton(strings.trailer, Icons.Filled.Movie) {
                                onOpenTrailer(trailerUrl)
                            }
                        }
                        // Takes firstAction only when there are no episodes, since Resume and Play
                        // are both absent then.
                        CatalogActionButton(
                            "",
                            if (isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                            focusRequester = if (all.isEmpty()) firstAction else null,
                            onClick = onToggleFavorite,
                        )
                    }
                    Spacer(Modifier.height(if (compact) 6.dp else 14.dp))

                    val plotText = realPlot ?: ""
                    // The no_data text waits for detail, so nothing is shown while loading.
                    if (realPlot == null && detail != null) {
                        Text(
                            text = tr(language, R.string.no_data),
                            modifier = Modifier.padding(6.dp),
                            color = LivaColors.textSecondary,
                            fontSize = if (compact) 11.sp else 13.sp,
                        )
                    }
                    if (plotText.isNotBlank()) {
                        var plotFocused by remember { mutableStateOf(false) }
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .border(
                                    if (plotFocused) 2.dp else 0.dp,
                                    if (plotFocused) NeonOrangeLight else Color.Transparent,
                                    RoundedCornerShape(8.dp),
                                )
                                .onFocusChanged { plotFocused = it.isFocused }
                                .onPreviewKeyEvent { event ->
                                    val native = event.nativeKeyEvent
                                    // Down from the plot jumps to the season tabs or the episode
                                    // cards, consuming the key-up the same way the action row
                                    // does.
                                    if (native.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rows.isNotEmpty()) {
                                        if (native.action != KeyEvent.ACTION_DOWN) {
                                            true
                                        } else {
                                            runCatching { belowButtons.requestFocus() }.isSuccess
                                        }
                                    } else {
                                        false
                                    }
                                }
                                .catalogClickable { reveal = !reveal }
                                .padding(6.dp),
                        ) {
                            Text(
                                text = plotText,
                                color = if (plotFocused) NeonOrangeLight else LivaColors.textSecondary,
                                fontSize = if (compact) 11.sp else 13.sp,
                                maxLines = if (reveal) Int.MAX_VALUE else if (compact) 2 else 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }

            // Sezon sekmeleri
            if (seasons.isNotEmpty()) {
                Spacer(Modifier.height(if (compact) 12.dp else 22.dp))
                DetailSectionTitle(strings.episodes, compact)
                // Tabs appear only with more than one season. A single season shows just the
                // section title.
                if (seasons.size > 1) {
                    SeasonTabs(seasons, season, language, compact, seasonsFocus) { season = it }
                    Spacer(Modifier.height(if (compact) 6.dp else 10.dp))
                }
            }

            // Bölüm kartları
            if (rows.isNotEmpty()) {
                EpisodeCardRow(
                    episodes = rows, seriesName = series.name, backdrop = backdrop,
                    language = language, minutesLabel = strings.minutes, compact = compact,
                    focusEpisodeId = resumeEpisode?.episodeId, focusRequester = episodesFocus,
                ) { episode ->
                    onPlayEpisode(episode, all, true)
                }
            }

            // Comma-separated cast. Blank names are dropped and at most 10 are shown.
            val cast = (realText(detail?.cast) ?: "")
                .split(",")
                .map { it.trim() }
                .filter { realText(it) != null }
            if (cast.isNotEmpty()) {
                Spacer(Modifier.height(if (compact) 12.dp else 22.dp))
                DetailSectionTitle(strings.cast, compact)
                CastRow(cast.take(10), compact)
            }

            // Benzer diziler
            if (similar.isNotEmpty()) {
                Spacer(Modifier.height(if (compact) 12.dp else 22.dp))
                DetailSectionTitle(strings.similar, compact)
                SimilarPosterRow(
                    similar,
                    { it.name },
                    { it.cover },
                    { it.rating },
                    compact,
                    { _, item -> item.seriesId },
                    language,
                    onOpenSimilar,
                )
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}
