package com.galvotia.player.ui.common

import android.view.KeyEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DragIndicator
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.ui.live.SourcePalette
import com.galvotia.player.ui.live.UserLive
import com.galvotia.player.ui.settings.OkLongPress
import com.galvotia.player.ui.theme.LivaColors

/**
 * Groups a playlist's entries into the header/item rows of a category tree, see [build].
 */
object PlaylistGroups {

    /** Key of the group for categories that are neither user-made nor in a palette slot. */
    const val PRIMARY = "primary"

    /**
     * Group key of a category: null for the synthetic tops, the user group's key for
     * user categories, otherwise "m<slot>" for a palette slot or [PRIMARY].
     */
    fun keyOf(text: String): String? = when {
        // Tops are checked first, so "RECENT", "FAVORITES" and "ALL" never get a key, even one
        // that would otherwise match a user or palette rule.
        isTop(text) -> null
        // The user check runs before the palette lookup, so a "u_" category never lands in a
        // palette slot or in PRIMARY.
        isUser(text) -> UserLive.groupKeyOf(text)
        else -> SourcePalette.slotOfCategory(text)?.let { "m$it" } ?: PRIMARY
    }

    /** Synthetic top-level entries that are never grouped. */
    fun isTop(text: String) =
        text == "RECENT" || text == "FAVORITES" || text == "ALL"

    /** User-made categories are shown before provider ones inside a group. */
    fun isUser(text: String) = text.startsWith("u_")

    /**
     * Build the ordered row list for a list of entries.
     *
     * The synthetic tops and entries without a group become top-level [GroupItemRow]s in
     * relative order. Grouped entries become a [GroupHeaderRow] carrying the group's
     * provider and user entry counts. When that group's key equals [selectedKey] its
     * entries follow inline — user entries first, then the provider ones. With [labels],
     * the user entries are preceded by its first caption, and the provider entries by its
     * second caption when the group also has user entries. [textOf] reads each entry's
     * category text.
     */
    fun <T> build(
        list: List<T>,
        textOf: (T) -> String,
        groupOf: (String) -> PlaylistGroup?,
        selectedKey: String?,
        labels: Pair<String, String>? = null,
    ): List<GroupedRow<T>> {
        val top = ArrayList<GroupedRow<T>>()
        val grouped = LinkedHashMap<String, Triple<PlaylistGroup, MutableList<T>, MutableList<T>>>()
        for (item in list) {
            val text = textOf(item)
            // Tops never reach groupOf. A null from groupOf also keeps the entry top-level.
            val key = if (isTop(text)) null else groupOf(text)
            if (key == null) {
                top.add(GroupItemRow(item, text))
                continue
            }
            // Buckets are keyed by the group key, so entries whose PlaylistGroup values differ but
            // share a key end up together. LinkedHashMap keeps groups in first-seen order.
            val bucket = grouped.getOrPut(key.key) { Triple(key, ArrayList(), ArrayList()) }
            val userBucket = bucket.second
            val pBucket = bucket.third
            // When the first provider entry reaches a group that so far holds only user
            // entries, the bucket takes this entry's group.
            if (!isUser(text) && pBucket.isEmpty() && userBucket.isNotEmpty()) {
                // The same two lists are reused, so user entries already collected stay in the
                // bucket.
                grouped[key.key] = Triple(key, userBucket, pBucket)
            }
            if (isUser(text)) userBucket.add(item) else pBucket.add(item)
        }
        // Room for every entry plus a header and up to two captions per group, e.g. 10 entries in
        // 2 groups reserve 16.
        val out = ArrayList<GroupedRow<T>>(list.size + grouped.size * 3)
        // All top-level rows come before any group header, wherever they stood in the list.
        out.addAll(top)
        for ((key, bucket) in grouped) {
            val g = bucket.first
            val u = bucket.second
            val p = bucket.third
            val expanded = key == selectedKey
            // count = provider entries only (excludes this group's user items).
            out.add(GroupHeaderRow(g, p.size, expanded, userCount = u.size))
            if (expanded) {
                // Buckets were filled in list order above, so items are emitted as they are.
                if (labels != null && u.isNotEmpty()) out.add(GroupLabelRow(labels.first, key + ":u"))
                for (item in u) { out.add(GroupItemRow(item, textOf(item))) }
                if (labels != null && u.isNotEmpty() && p.isNotEmpty()) out.add(GroupLabelRow(labels.second, key + ":p"))
                for (item in p) { out.add(GroupItemRow(item, textOf(item))) }
            }
        }
        return out
    }

    /**
     * Count line for a group header: [totalPattern] with "{n}" as the provider count. When the
     * group has user entries it is prefixed by [userPattern] with "{n}" as the user count and " · ".
     */
    fun countText(row: GroupHeaderRow, totalPattern: String, userPattern: String): String {
        // E.g. "{n} channels" with count 12 gives "12 channels". With 3 user entries and "{n}
        // mine" it gives "3 mine · 12 channels".
        val total = totalPattern.replace("{n}", row.count.toString())
        if (row.userCount <= 0) return total
        return userPattern.replace("{n}", row.userCount.toString()) + " · " + total
    }
}

/** Keys of the given groups, skipping groups without a key, without duplicates. */
fun playlistGroupKeys(groups: List<String>): List<String> =
    groups.mapNotNull { PlaylistGroups.keyOf(it) }.distinct()

/**
 * Keeps track of which group is expanded. Starts with the group matching [currentGroup] if it is
 * among [groupKeys], else the single group if there is only one. Once the keys are non-empty, a
 * selected group found among them is expanded; otherwise the first non-empty keys expand the single
 * group (or none). Returns the expanded key.
 */
@Composable
fun rememberExpandedPlaylist(currentGroup: String?, groupKeys: List<String>): MutableState<String?> {
    val selectedGroup = currentGroup?.let { PlaylistGroups.keyOf(it) }
    val state = remember {
        // Computed only once, because remember has no keys; later selection changes arrive through
        // the effect below.
        mutableStateOf(selectedGroup?.takeIf { it in groupKeys } ?: groupKeys.singleOrNull())
    }
    // True when keys exist on first composition, since the remembered initial value already
    // applied the lone-group rule and must not be redone.
    var initialized by remember { mutableStateOf(groupKeys.isNotEmpty()) }
    // Keyed on the key count, not the keys, so a list swapped for another of the same size does
    // not rerun this effect.
    LaunchedEffect(selectedGroup, groupKeys.size) {
        // An empty list changes nothing, so the last expanded key survives a list briefly emptied
        // while reloading.
        if (groupKeys.isEmpty()) return@LaunchedEffect
        when {
            selectedGroup != null && selectedGroup in groupKeys -> {
                // Tracks the chosen group now that the list it sits in is loaded.
                state.value = selectedGroup
                initialized = true
            }
            // Runs at most once, for the first non-empty keys. Later growth of the list leaves a
            // user's own expand or collapse alone unless the selected group shows up.
            !initialized -> {
                // First rows, nothing to track: lone group expanded, else all collapsed.
                state.value = groupKeys.singleOrNull()
                initialized = true
            }
        }
    }
    return state
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PlaylistGroupHeader(
    row: GroupHeaderRow,
    label: String,
    compact: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    focusUp: FocusRequester? = null,
    focusDown: FocusRequester? = null,
    focusRequester: FocusRequester? = null,
    onLongPress: (() -> Unit)? = null,
    /** Move-lane only: highlight as the picked-up row. */
    picked: Boolean = false,
    onMove: ((Int) -> Unit)? = null,
) {
    var headerFocused by remember { mutableStateOf(false) }
    val longPress = remember { OkLongPress() }
    // The compact parameter only sizes this header (shape, padding, text, badge). Whether the
    // group is open comes from row.expanded, which drives the tint, border colour and chevron.
    val headerShape = RoundedCornerShape(if (compact) 8.dp else 10.dp)
    val accent = row.group.color ?: LivaColors.accent
    val soft = LivaColors.soft
    // A remembered plain array holds the key-down flag across recompositions without causing one
    // when it flips.
    val okHeld = remember { BooleanArray(1) }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = if (compact) 3.dp else 5.dp)
            .clip(headerShape)
            .background(
                when {
                    // The picked row tints with the accent so "carrying" reads at a glance.
                    picked -> LivaColors.accent.copy(alpha = 0.30f)
                    // Priority is picked, then focused, then soft, then the deep surface.
                    headerFocused -> LivaColors.softFocus(LivaColors.focusedFill)
                    soft -> Color.Transparent
                    else -> LivaColors.surfaceDeep
                },
            )
            .background(
                if (!headerFocused && !soft && !picked) {
                    // The group tint sits on the base fill only when the row is unfocused, not
                    // soft and not picked. It is stronger when the group is open, 0.16 against
                    // 0.09.
                    accent.copy(alpha = if (row.expanded) 0.16f else 0.09f)
                } else {
                    Color.Transparent
                },
            )
            .border(
                if (!headerFocused && !picked) {
                    // Border width is 0 for an idle soft row, 1 for an idle normal row, and 2 when
                    // focused or picked.
                    if (soft) 0.dp else 1.dp
                } else {
                    2.dp
                },
                when {
                    picked -> LivaColors.accentLight
                    headerFocused -> LivaColors.accent
                    row.expanded -> accent.copy(alpha = 0.55f)
                    else -> accent.copy(alpha = 0.3f)
                },
                headerShape,
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                // Each direction is overridden only when given; otherwise default focus search
                // applies.
                if (focusUp != null) up = focusUp
                if (focusDown != null) down = focusDown
            }
            .onFocusChanged { headerFocused = it.isFocused }
            .onKeyEvent { event ->
                val n = event.nativeKeyEvent
                val keyDown = n.action == KeyEvent.ACTION_DOWN
                // Move lane: Up/Down step the picked row; Left/Right are swallowed.
                if (picked && onMove != null) {
                    when (n.keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            if (keyDown) onMove(-1)
                            return@onKeyEvent true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            if (keyDown) onMove(1)
                            return@onKeyEvent true
                        }
                        // Swallowing Left and Right keeps focus on the picked row while it is
                        // being moved.
                        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> return@onKeyEvent true
                    }
                }
                // OK tells a short press (toggle) from a long press.
                if (onLongPress != null && !picked) {
                    // With a long-press handler, OkLongPress decides every key, including whether
                    // it is consumed, so the SELECT path below is never reached.
                    return@onKeyEvent longPress.handle(n, onToggle, onLongPress)
                }
                if (n.keyCode != KeyEvent.KEYCODE_DPAD_CENTER &&
                    n.keyCode != KeyEvent.KEYCODE_ENTER &&
                    n.keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                ) {
                    // Non-OK keys are left unconsumed so default focus movement still works.
                    return@onKeyEvent false
                }
                // SELECT toggles on key-up, and only after a key-down seen here.
                when (n.action) {
                    // Repeats from a held key do not re-arm the flag. A key-up with no key-down
                    // seen here, such as a press begun on another row before focus moved, does not
                    // toggle.
                    KeyEvent.ACTION_DOWN -> if (n.repeatCount == 0) okHeld[0] = true
                    KeyEvent.ACTION_UP -> if (okHeld[0]) {
                        okHeld[0] = false
                        onToggle()
                    }
                }
                // Both the key-down and key-up of OK are consumed here.
                true
            }
            .then(
                if (onLongPress != null && !picked) {
                    // Touch mirrors the key path. A long press is offered only when a handler
                    // exists and the row is not picked.
                    Modifier.combinedClickable(onLongClick = onLongPress, onClick = onToggle)
                } else {
                    Modifier.clickable(onClick = onToggle)
                },
            )
            .focusable()
            .padding(
                top = if (compact) 6.dp else 9.dp,
                end = if (compact) 7.dp else 10.dp,
                bottom = if (compact) 6.dp else 9.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Group colour bar.
        Box(
            Modifier
                .width(if (compact) 3.dp else 4.dp)
                .fillMaxHeight()
                .clip(RoundedCornerShape(topEnd = 3.dp, bottomEnd = 3.dp))
                .background(accent),
        )
        Spacer(Modifier.width(if (compact) 6.dp else 9.dp))
        Box(
            Modifier
                .size(if (compact) 7.dp else 9.dp)
                .clip(CircleShape)
                .background(accent),
        )
        Spacer(Modifier.width(if (compact) 6.dp else 8.dp))
        Column(Modifier.weight(1f)) {
            Text(
                row.group.label.uppercase(),
                color = if (headerFocused) {
                    LivaColors.onFocus(LivaColors.accentLight)
                } else {
                    LivaColors.textPrimary
                },
                fontSize = if (compact) 10.sp else 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.4.sp,
                lineHeight = if (compact) 12.sp else 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                label,
                color = LivaColors.onFocusIf(headerFocused, LivaColors.textSecondary),
                fontSize = if (compact) 8.sp else 10.sp,
                lineHeight = if (compact) 10.sp else 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // In the move lane, the step buttons and grip replace the chevron badge. The grip runs
        // onToggle, the same action as OK on this header.
        if (picked && onMove != null) {
            MoveStep(PlaylistIcons.ChevronUp) { onMove(-1) }
            Spacer(Modifier.width(6.dp))
            MoveStep(PlaylistIcons.ChevronDown) { onMove(1) }
            Spacer(Modifier.width(6.dp))
            MoveStep(Icons.Outlined.DragIndicator, onToggle)
        } else {
            // Chevron badge: accent when focused, a faint group tint otherwise.
            Box(
                modifier = Modifier
                    .size(if (compact) 18.dp else 24.dp)
                    .clip(CircleShape)
                    .background(if (headerFocused) LivaColors.accent else accent.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (row.expanded) PlaylistIcons.ChevronUp else PlaylistIcons.ChevronDown,
                    contentDescription = null,
                    modifier = Modifier.size(if (compact) 14.dp else 18.dp),
                    tint = if (headerFocused) {
                        LivaColors.onAccent
                    } else {
                        LivaColors.onFocusIf(headerFocused, LivaColors.textPrimary)
                    },
                )
            }
        }
    }
}

/** Move-lane step button; clickable but never takes focus. */
@Composable
private fun MoveStep(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(LivaColors.accent)
            .focusProperties { canFocus = false }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = LivaColors.onAccent,
        )
    }
}

@Composable
fun PlaylistGroupLabel(row: GroupLabelRow, compact: Boolean, modifier: Modifier = Modifier) {
    Text(
        row.text.uppercase(),
        modifier = modifier
            .fillMaxWidth()
            .padding(start = if (compact) 8.dp else 12.dp, top = if (compact) 4.dp else 7.dp, end = 8.dp, bottom = if (compact) 1.dp else 2.dp),
        color = LivaColors.textSecondary,
        fontSize = if (compact) 8.sp else 10.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.6.sp,
        lineHeight = if (compact) 10.sp else 12.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/** Chevrons of the playlist group headers. */
object PlaylistIcons {
    val ChevronUp: ImageVector get() = Icons.Rounded.KeyboardArrowUp
    val ChevronDown: ImageVector get() = Icons.Rounded.KeyboardArrowDown
}
