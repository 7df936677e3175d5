/*
 * Builds the global search screen, where one text field searches channels, movies, series and
 * guide programmes, and the results appear in a single lazy list. GlobalSearchScreen keeps the
 * query, the ranked hits, the programme hits and a searching flag in remembered state. One effect
 * refreshes the catalogue: it shows the warmed copy first, then loads twice, the second time after
 * the other accounts' live channels arrive. A second effect reruns the search after a 250 ms pause
 * whenever the query or the catalogue changes. searchHits turns ranked indices into SearchHit
 * values, and openProgram decides what a programme hit does. SearchResultRow and ProgramResultRow
 * both draw through ResultRow.
 */
package com.galvotia.player.ui.search

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.live.GuideStrings
import com.galvotia.player.ui.live.Reminders
import com.galvotia.player.ui.live.guideStrings
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.vod.NeonOrange
import com.galvotia.player.ui.vod.VodRepo
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The global search: one field over live channels (active and other accounts), movies, series and
// guide programmes. Its index, ranking, hit types, rows and actions are the parts beside this file.

internal fun searchStrings(language: AppLanguage) = SearchStrings(
    title = tr(language, R.string.search),
    placeholder = tr(language, R.string.search_channels_movies_series),
    channels = tr(language, R.string.channels),
    movies = tr(language, R.string.movies_3),
    series = tr(language, R.string.series_3),
    empty = tr(language, R.string.no_result),
    hint = tr(language, R.string.start_typing_results_appear_instantly),
    loading = tr(language, R.string.searching),
    results = tr(language, R.string.results),
)

/**
 * Ranked hits of [query] in [data]: channels, then movies, then series, each kind ranked on its own
 * (RankFolds); movies and series are read back from the catalogue. A blank query gives nothing.
 */
internal suspend fun searchHits(context: Context, data: SearchCatalog.Data, query: String): List<SearchHit> {
    // The raw text is turned into a ranking query first; an empty one returns at once, so nothing
    // is ranked and the catalogue is never read for it.
    val q = SearchRank.query(query)
    if (q.isEmpty) return emptyList()
    // rankFolds gives three lists of indices, one into each of data.channels, data.movies and
    // data.series, each already in ranked order.
    val (channels, movies, series) = rankFolds(data, q)
    val out = ArrayList<SearchHit>()
    // channels, channelSources and channelLabels are parallel lists read with the same index, so
    // they must keep the same length and order.
    for (i in channels) out += SearchHit.Channel(data.channels[i], data.channelSources[i], data.channelLabels[i])
    // Movies and series are held in the catalogue only as references; the ranked indices are
    // mapped to those references, and VodRepo reads the full items back.
    VodRepo.moviesForRefs(context, movies.map { data.movies[it] }).forEach { out += SearchHit.Movie(it) }
    VodRepo.seriesForRefs(context, series.map { data.series[it] }).forEach { out += SearchHit.Series(it) }
    return out
}

/**
 * A programme hit: one airing now opens its channel (its playlist added to the merged selection
 * first when it comes from another account); a later one sets or removes its reminder.
 */
internal fun openProgram(
    context: Context,
    guideStrings: GuideStrings,
    onOpenChannel: (Int) -> Unit,
    catalogState: MutableState<SearchCatalog.Data?>,
    channel: XtreamLiveChannel,
    program: XtreamEpgProgram,
    now: Long = System.currentTimeMillis(),
) {
    // The end is exclusive. For a programme from 1000 to 2000, a now of 1000 opens the channel,
    // but a now of 2000 goes to the reminder branch.
    if (now in program.startTime until program.endTime) {
        val data = catalogState.value
        // The channel is looked up by streamId to find its playlist source; the index is -1 when
        // the catalogue is not loaded yet or does not contain the channel, and then no source is
        // added.
        val index = data?.channels?.indexOfFirst { it.streamId == channel.streamId } ?: -1
        val source = if (index >= 0) data?.channelSources?.get(index) else null
        // The source is toggled only when it is not selected yet, because toggling an already
        // selected source would remove it from the merged selection.
        if (source != null && !MergedSources.isSelected(context, source)) MergedSources.toggle(context, source)
        // The return keeps an airing programme from also setting a reminder.
        onOpenChannel(channel.streamId)
        return
    }
    // toggle adds the reminder when there is none and removes it when there is one; its Boolean
    // result, true for added, picks the toast text.
    val added = Reminders.toggle(context, Reminders.build(context, channel, program, false))
    Toast.makeText(context, if (added) guideStrings.reminderAdded else guideStrings.reminderRemoved, Toast.LENGTH_SHORT).show()
}

/**
 * The search screen. The catalogue is the one warmed in the background when there is one; the
 * guide and the other accounts' channels load beside it, for programme hits.
 */
@Composable
fun GlobalSearchScreen(
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    onBack: () -> Unit,
    onOpenChannel: (Int) -> Unit,
    onOpenMovie: (Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
) {
    val context = LocalContext.current
    val strings = remember(language) { searchStrings(language) }
    val guide = remember(language) { guideStrings(language) }
    // The screen starts from the catalogue already warmed for these credentials, so results can
    // appear before any load finishes; the value is null when nothing is warmed.
    val catalog = remember { mutableStateOf(SearchCatalog.peek(serverUrl, username, password)) }
    // Collecting the reminder state recomposes the programme rows whenever a reminder is added or
    // removed.
    val reminders = Reminders.state.collectAsState()
    var query by remember { mutableStateOf("") }
    var hits by remember { mutableStateOf<List<SearchHit>>(emptyList()) }
    var programs by remember { mutableStateOf<List<Pair<XtreamLiveChannel, XtreamEpgProgram>>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    val field = remember { FocusRequester() }
    BackHandler(onBack = onBack)

    // The effect is keyed on the credentials, so switching accounts cancels the running loads and
    // starts them again for the new account.
    LaunchedEffect(serverUrl, username, password) {
        // The guide load runs as a child coroutine alongside the catalogue loads and is never
        // awaited here.
        launch { loadAndScanGuide(context) }
        val others = launch { loadOtherAccountsLive(context) }
        // The warmed catalogue shows first; load gives the current one (an account added since, or
        // its channels fetched just now by loadOtherAccountsLive), or the same when nothing changed.
        runCatching { SearchCatalog.load(context, serverUrl, username, password) }.getOrNull()?.let { catalog.value = it }
        // Waiting for the other accounts here lets the second load include the channels they just
        // fetched; a failed load leaves the catalogue that is already shown.
        others.join()
        runCatching { SearchCatalog.load(context, serverUrl, username, password) }.getOrNull()?.let { catalog.value = it }
    }
    // Focus is requested once when the screen enters, so typing can start at once; a failed
    // request is ignored.
    LaunchedEffect(Unit) { runCatching { field.requestFocus() } }
    // Because of these keys, each keystroke or catalogue swap cancels the running block, including
    // its delay. Only the last change in a burst reaches the search.
    LaunchedEffect(query, catalog.value) {
        val data = catalog.value
        // A blank query clears everything at once and skips the delay, so the hint shows straight
        // away.
        if (query.isBlank()) {
            hits = emptyList(); programs = emptyList(); searching = false
            return@LaunchedEffect
        }
        // The flag is set before the delay, so the loading message shows during the pause when
        // there are no results yet.
        searching = true
        // Typing on quickly only searches once it pauses.
        delay(250)
        // While the catalogue is still null the previous hits are kept; the programme search below
        // still runs, against an empty channel list.
        if (data != null) hits = runCatching { searchHits(context, data, query) }
            .onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        programs = runCatching { searchProgramsFor(data?.channels.orEmpty(), query) }
            .onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        // The flag is cleared only after both searches finish, so the empty message cannot show
        // between them.
        searching = false
    }

    val resultItem = SearchResultItem(hits, strings, context, onOpenChannel, onOpenMovie, onOpenSeries)
    val programItem = ProgramItemContent(programs, context, guide, onOpenChannel, reminders, catalog)
    Column(Modifier.fillMaxSize().background(LivaColors.background).padding(20.dp)) {
        Text(strings.title, color = LivaColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.size(10.dp))
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = { Text(strings.placeholder) },
            leadingIcon = { Icon(Icons.Filled.Search, null, tint = NeonOrange) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().focusRequester(field),
        )
        Spacer(Modifier.size(12.dp))
        // The message is the hint for a blank query, the loading text while a search runs with
        // nothing shown, and the empty text once it ends with nothing. When results exist there is
        // no message, so old results stay visible while a new search runs.
        val message = when {
            query.isBlank() -> strings.hint
            searching && hits.isEmpty() && programs.isEmpty() -> strings.loading
            !searching && hits.isEmpty() && programs.isEmpty() -> strings.empty
            else -> null
        }
        if (message != null) {
            Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                Text(message, color = LivaColors.textMuted, fontSize = 15.sp)
            }
        }
        // Both sections share one LazyColumn, so keys must be unique across them. Programme keys
        // combine streamId and start time; channel 42 at 1700000000000 becomes
        // "p42@1700000000000", so one channel airing twice gets two keys.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp), contentPadding = PaddingValues(bottom = 24.dp)) {
            if (hits.isNotEmpty()) {
                item { SectionHeader(strings.results) }
                items(hits.size, key = { hits[it].id }) { resultItem.invoke(this, it) }
            }
            if (programs.isNotEmpty()) {
                item { renderProgramsHeader(guide) }
                items(programs.size, key = { "p${programs[it].first.streamId}@${programs[it].second.startTime}" }) {
                    programItem(this, it)
                }
            }
        }
    }
}

@Composable
private fun SectionHeader(text: String) {
    Text(text, color = LivaColors.textSecondary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp, bottom = 2.dp))
}

/** Header above the programme hits. */
@Composable
internal fun renderProgramsHeader(strings: GuideStrings) = SectionHeader(strings.programs)

/** One channel, movie or series hit: image, name, kind and, for merged channels, its playlist. */
@Composable
internal fun SearchResultRow(hit: SearchHit, strings: SearchStrings, onClick: () -> Unit) {
    // A channel's kind text joins the channels label and its playlist label with " · ", for
    // example "Channels · Home"; a null label leaves just "Channels".
    val (image, kind) = when (hit) {
        is SearchHit.Channel -> hit.channel.streamIcon to listOfNotNull(strings.channels, hit.sourceLabel).joinToString(" · ")
        is SearchHit.Movie -> hit.movie.icon to strings.movies
        is SearchHit.Series -> hit.series.cover to strings.series
    }
    ResultRow(image, hit.label, kind, null, onClick)
}

/** One programme hit: channel logo, title, channel and time; the reminder mark when one is set. */
@Composable
internal fun ProgramResultRow(
    channel: XtreamLiveChannel,
    program: XtreamEpgProgram,
    guideStrings: GuideStrings,
    reminded: Boolean,
    onOpen: () -> Unit,
) {
    // Whether the programme is live is decided when the row composes, with the same exclusive end
    // as openProgram.
    val now = System.currentTimeMillis()
    val live = now in program.startTime until program.endTime
    // The start time uses the device locale's short time format.
    val time = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(program.startTime))
    // A live programme shows the live badge even when a reminder is set for it.
    val state = when {
        live -> guideStrings.live
        reminded -> guideStrings.reminderSet
        else -> guideStrings.upcoming
    }
    ResultRow(channel.streamIcon, program.title, "${channel.name} · $time", state, onOpen)
}

@Composable
private fun ResultRow(image: String, title: String, sub: String, badge: String?, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged sits before clickable, so it observes the focus target that clickable adds;
    // the fill and text colours follow focus for remote and D-pad navigation.
    Row(
        Modifier.fillMaxWidth()
            .background(if (focused) LivaColors.focusedFill else LivaColors.surface, RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(54.dp).background(LivaColors.logoPlate, RoundedCornerShape(8.dp))) {
            // ContentScale.Fit keeps the whole logo or poster visible inside the 54 dp plate.
            RemoteImage(image, title, Modifier.fillMaxSize().padding(4.dp), contentScale = ContentScale.Fit)
        }
        Spacer(Modifier.width(12.dp))
        // The weight gives the titles the remaining width, so the badge stays at the end and long
        // titles are cut off with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(title, color = LivaColors.onFocusIf(focused, LivaColors.textPrimary), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(sub, color = LivaColors.onFocusIf(focused, LivaColors.textMuted), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (badge != null) {
            Text(badge, color = LivaColors.accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 8.dp))
        }
    }
}
