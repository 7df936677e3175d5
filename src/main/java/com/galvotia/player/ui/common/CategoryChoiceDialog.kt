/*
 * Shows a large dialog, while a category choice is pending, that loads the live, film and series
 * categories of that source and lets the user untick the ones not to load. The loaded lists and
 * the unticked ids live in state keyed on the pending target, so a new target starts fresh. Each
 * column is a SectionList of ChoiceRow entries, and Left or Right on any row jumps between the
 * columns' first rows through a ring of FocusRequesters. Saving maps the unticked ids back to
 * names, hands them to CategoryChoice.preset, closes the choice and starts the background update;
 * Cancel or dismissal closes without storing anything.
 */
package com.galvotia.player.ui.common

import android.view.KeyEvent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galvotia.player.R
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

/** The sections in the order they stand side by side. */
private val SECTIONS = listOf(CatalogSection.LIVE, CatalogSection.MOVIES, CatalogSection.SERIES)

/** Lazy-list key of the row at [index]: the category id. */
internal fun chooseCategory(index: Int, items: List<CategoryChoice.Entry>): String = items[index].id

/**
 * The category choice asked for through [CategoryChoice.open]: the categories of the source's
 * live TV, films and series, each ticked to load. Saving stores the unticked ones by name and
 * starts the source's update.
 */
@Composable
fun CategoryChoiceDialog(language: AppLanguage) {
    // With nothing pending the composable emits nothing, so the dialog appears and disappears with
    // CategoryChoice.pending.
    val target = CategoryChoice.pending ?: return
    val context = LocalContext.current
    // All state here is keyed on target, so a different pending source discards the previous
    // lists, error flag and ticks instead of showing them.
    var lists by remember(target) { mutableStateOf<ChoiceLists?>(null) }
    var failed by remember(target) { mutableStateOf(false) }
    var needOne by remember(target) { mutableStateOf(false) }
    // Ids of the unticked categories, by section.
    val disabled = remember(target) { mutableStateMapOf<CatalogSection, Set<String>>() }
    // One requester per section, in SECTIONS order; index i is the first ("all") row of column i,
    // used for the initial focus and for Left and Right wrapping.
    val firstRows = remember(target) { SECTIONS.map { FocusRequester() } }

    // Restarts whenever target changes; the three category loads run one after another in this
    // coroutine.
    LaunchedEffect(target) {
        val api = XtreamApi(target.serverUrl, target.username, target.password)
        // A failed load becomes an empty list, so one failing section still lets the others be
        // chosen.
        fun entries(result: Result<List<XtreamLiveCategory>>) =
            result.getOrDefault(emptyList()).map { CategoryChoice.Entry(it.categoryId, it.categoryName) }
        val live = api.loadLiveCategories()
        val movies = api.loadVodCategories()
        val series = api.loadSeriesCategories()
        // Only when all three loads fail is the error shown; lists then stays null, which keeps
        // the Save button hidden.
        if (live.isFailure && movies.isFailure && series.isFailure) {
            failed = true
            return@LaunchedEffect
        }
        val loaded = ChoiceLists(entries(live), entries(movies), entries(series))
        // The stored choice keeps names; they are matched to the ids offered now.
        val stored = CategoryChoice.get(context, target.serverUrl, target.username)
        for (section in SECTIONS) {
            val off = stored.off(section)
            // Stored names with no category offered now simply drop out. Example: stored live off
            // {"News"} and loaded live [("12","News"), ("13","Sport")] give disabled[LIVE] =
            // {"12"}.
            disabled[section] = loaded.of(section).filter { it.name in off }.map { it.id }.toSet()
        }
        // Setting lists is what switches the body from the progress row to the columns.
        lists = loaded
        // The short wait gives the columns time to compose and attach firstRows; requestFocus
        // throws on an unattached requester, and runCatching absorbs that, as when every section
        // is empty and no row exists.
        delay(150)
        runCatching { firstRows.first().requestFocus() }
    }

    fun save() {
        // Save is only shown once lists is set, so this return covers a call before loading ends.
        val loaded = lists ?: return
        // Refuses a choice that would load nothing, where every id of every section is unticked.
        // An empty section counts as all unticked, since all on an empty list is true; for example
        // live 2 of 2 off, movies empty and series 3 of 3 off set needOne.
        if (SECTIONS.all { section -> loaded.of(section).all { it.id in disabled[section].orEmpty() } }) {
            needOne = true
            return
        }
        // Turns the ids unticked in this dialog back into names, covering only the categories
        // listed now.
        fun offNames(section: CatalogSection) =
            loaded.of(section).filter { it.id in disabled[section].orEmpty() }.map { it.name }.toSet()
        CategoryChoice.preset(
            context, target.serverUrl, target.username,
            offNames(CatalogSection.LIVE), offNames(CatalogSection.MOVIES), offNames(CatalogSection.SERIES),
        )
        // The pending target was captured above, so its fields stay readable for the update call
        // after the choice is closed.
        CategoryChoice.close()
        Toast.makeText(context, tr(language, R.string.category_choice_saved), Toast.LENGTH_SHORT).show()
        BackgroundContentUpdate.startAfterChoice(context, target.serverUrl, target.username, target.password, target.label)
    }

    // Dismissal, such as Back, closes the choice without saving.
    Dialog(
        onDismissRequest = { CategoryChoice.close() },
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        HideSystemBarsInDialog()
        Column(
            modifier = Modifier
                .fillMaxWidth(0.86f)
                .fillMaxHeight(0.86f)
                .clip(RoundedCornerShape(20.dp))
                .background(LivaColors.surfaceDeep)
                .border(1.dp, LivaColors.border, RoundedCornerShape(20.dp))
                .padding(20.dp),
        ) {
            Text(tr(language, R.string.category_choice_title), color = LivaColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(target.label, color = LivaColors.accentLight, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(tr(language, R.string.category_choice_hint), color = LivaColors.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            // Read once into a local so the branches below can use it as non-null.
            val loaded = lists
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The order decides what shows: the error wins over loading, loading over the
                // empty message, and only then are the columns built.
                when {
                    failed -> Text(tr(language, R.string.category_choice_failed), color = LivaColors.danger, fontSize = 14.sp)
                    loaded == null -> Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(20.dp), color = LivaColors.accent, strokeWidth = 2.dp)
                        Spacer(Modifier.width(10.dp))
                        Text(tr(language, R.string.category_choice_loading), color = LivaColors.textSecondary, fontSize = 14.sp)
                    }
                    SECTIONS.all { loaded.of(it).isEmpty() } ->
                        Text(tr(language, R.string.category_choice_empty), color = LivaColors.textSecondary, fontSize = 14.sp)
                    else -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Left and Right wrap around the three columns: from column 0, Left gives
                        // (0 + 3 - 1) % 3 = 2, the series column; from column 2, Right gives (2 +
                        // 1) % 3 = 0.
                        SECTIONS.forEachIndexed { i, section ->
                            SectionList(
                                language = language,
                                items = loaded.of(section),
                                disabled = disabled[section].orEmpty(),
                                onChange = { disabled[section] = it; needOne = false },
                                section = section,
                                first = firstRows[i],
                                onLeft = { runCatching { firstRows[(i + SECTIONS.size - 1) % SECTIONS.size].requestFocus() } },
                                onRight = { runCatching { firstRows[(i + 1) % SECTIONS.size].requestFocus() } },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
            // Shown after a refused save; any tick change clears it through onChange.
            if (needOne) {
                Spacer(Modifier.height(8.dp))
                Text(tr(language, R.string.category_choice_need_one), color = LivaColors.danger, fontSize = 13.sp)
            }
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                ChoiceButton(tr(language, R.string.cancel)) { CategoryChoice.close() }
                if (loaded != null) {
                    Spacer(Modifier.width(10.dp))
                    ChoiceButton(tr(language, R.string.save), accent = true) { save() }
                }
            }
        }
    }
}

/** One section's column: its name and count, an "all" row and one row per category. */
@Composable
private fun SectionList(
    language: AppLanguage,
    items: List<CategoryChoice.Entry>,
    disabled: Set<String>,
    onChange: (Set<String>) -> Unit,
    section: CatalogSection,
    first: FocusRequester,
    onLeft: () -> Unit,
    onRight: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any section other than LIVE and MOVIES takes the series title.
    val title = tr(
        language,
        when (section) {
            CatalogSection.LIVE -> R.string.live_tv_4
            CatalogSection.MOVIES -> R.string.movies_3
            else -> R.string.series_4
        },
    )
    // The header shows ticked over total; 5 categories with 2 unticked read "Title  3/5".
    val on = items.count { it.id !in disabled }
    Column(modifier.fillMaxHeight()) {
        Text("$title  $on/${items.size}", color = LivaColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // The "all" row counts as ticked only with nothing unticked; clicking it then unticks
        // every id, and otherwise ticks them all by clearing the set.
        val all = disabled.isEmpty()
        ChoiceRow(tr(language, R.string.all_3), all, true, first, onLeft, onRight) {
            onChange(if (all) items.map { it.id }.toSet() else emptySet())
        }
        // The row renderer is rebuilt only when one of its inputs changes, so unrelated
        // recompositions reuse it.
        val row = remember(items, disabled, onLeft, onRight, onChange) {
            SectionListItem(items, disabled, onLeft, onRight, onChange)
        }
        LazyColumn(Modifier.weight(1f)) {
            // Rows are keyed by category id, so ticks and focus follow the category rather than
            // its position.
            items(items.size, key = { chooseCategory(it, items) }) { index -> row(this, index) }
        }
    }
}

/**
 * A focusable tick row; Left and Right leave the section through [onLeft] and [onRight], and
 * [bold] marks the row that ticks the whole section.
 */
@Composable
internal fun ChoiceRow(
    name: String,
    checked: Boolean,
    bold: Boolean,
    focusRequester: FocusRequester?,
    onLeft: () -> Unit,
    onRight: () -> Unit,
    onChange: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) LivaColors.focusedFill else Color.Transparent)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                val native = event.nativeKeyEvent
                // Left and Right are consumed on both down and up so focus never moves by itself,
                // but the callbacks fire on down only; other keys return false and go on to focus
                // movement and the clickable.
                when (native.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (native.action == KeyEvent.ACTION_DOWN) onLeft()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (native.action == KeyEvent.ACTION_DOWN) onRight()
                        true
                    }
                    else -> false
                }
            }
            .clickable(onClick = onChange)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description; the row's text carries the name.
        Icon(
            if (checked) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
            contentDescription = null,
            tint = if (checked) LivaColors.accent else LivaColors.textSecondary,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            name,
            color = LivaColors.onFocusIf(focused, LivaColors.textPrimary),
            fontSize = 13.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Text-only button; focus takes priority over accent for the fill, and either one gives the
 * onAccent text colour.
 */
@Composable
private fun ChoiceButton(text: String, accent: Boolean = false, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Text(
        text,
        color = if (focused || accent) LivaColors.onAccent else LivaColors.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(
                when {
                    focused -> LivaColors.accentLight
                    accent -> LivaColors.accent
                    else -> LivaColors.surface
                },
            )
            .border(1.dp, if (focused) LivaColors.accentLight else LivaColors.border, RoundedCornerShape(10.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
    )
}
