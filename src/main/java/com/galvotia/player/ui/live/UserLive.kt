package com.galvotia.player.ui.live

import android.content.Context
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.material.icons.filled.VerticalSplit
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.UserCategory
import com.galvotia.player.data.xtream.SourceKey
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.common.ParentalUi
import com.galvotia.player.ui.common.sendToTvLabel
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

@Composable
fun ActionRow(
    icon: ImageVector,
    label: String,
    trailingIcon: ImageVector? = null,
    selected: Boolean = false,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) LivaColors.softFocus(LivaColors.FocusedFill) else LivaColors.Surface)
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) LivaColors.AccentLight else LivaColors.Border,
                shape,
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .onPreviewKeyEvent(rememberConfirm(onClick))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (selected) LivaColors.onFocusIf(focused, LivaColors.Accent) else LivaColors.TextSecondary,
        )
        Spacer(Modifier.width(10.dp))
        if (trailingIcon != null) {
            Icon(
                trailingIcon,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = LivaColors.onFocusIf(focused, LivaColors.Accent),
            )
            Spacer(Modifier.width(6.dp))
        }
        Text(
            label,
            color = LivaColors.onFocusIf(focused, LivaColors.TextPrimary),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun DialogIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(38.dp)
            .clip(shape)
            .background(if (focused) LivaColors.FocusedFill else LivaColors.Surface)
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) LivaColors.AccentLight else LivaColors.Border,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .onPreviewKeyEvent(rememberConfirm(onClick))
            .clickable(onClick = onClick),
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = LivaColors.onFocusIf(focused, LivaColors.TextSecondary),
        )
    }
}

@Composable
fun DialogTextButton(
    text: String,
    danger: Boolean = false,
    onFocusLost: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    val ownFocus = remember { FocusRequester() }
    // A caller-supplied requester wins. Otherwise an own one is used, so a danger button can
    // always pull focus to itself.
    val requester = focusRequester ?: ownFocus
    // A danger button takes focus as soon as it appears.
    LaunchedEffect(danger) {
        if (danger) {
            // requestFocus throws while the requester is not attached yet; that failure is
            // swallowed and focus stays where it was.
            runCatching { requester.requestFocus() }
        }
    }
    val textColor = if (danger) {
        Color(0xFFFF6B6B)
    } else if (focused) {
        LivaColors.Background
    } else {
        LivaColors.TextPrimary
    }
    Text(
        text,
        modifier = Modifier
            .clip(shape)
            .background(if (focused && !danger) LivaColors.Accent else LivaColors.Surface)
            .border(1.dp, if (focused) LivaColors.AccentLight else LivaColors.Border, shape)
            .focusRequester(requester)
            .onFocusChanged {
                // The old value is read before it is overwritten, so onFocusLost fires only on a
                // focused-to-unfocused change and not on the first unfocused callback.
                if (focused && !it.isFocused) {
                    onFocusLost?.invoke()
                }
                focused = it.isFocused
            }
            .onPreviewKeyEvent(rememberConfirm(onClick))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        color = textColor,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun LiveChannelActionsDialog(
    language: AppLanguage,
    channel: XtreamLiveChannel,
    sourceKey: String,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onDismiss: () -> Unit,
    onSplitScreen: (() -> Unit)? = null,
    onOpenMultiScreen: (() -> Unit)? = null,
    onSendToTv: (() -> Unit)? = null,
    onHideChannel: (() -> Unit)? = null,
    onSelectCategories: (() -> Unit)? = null,
    onSelectAll: (() -> Unit)? = null,
    sessionCategoryId: String? = null,
    onMoveFavorite: ((Int) -> Unit)? = null,
) {
    val context = LocalContext.current
    val strings = actionStrings(language)
    // The key depends only on source and stream id, so it is rebuilt only when either changes.
    val channelKey = remember(channel.streamId, sourceKey) { UserLive.keyOf(sourceKey, channel.streamId) }
    // Removal is only offered when the channel really sits in the user category being browsed.
    val userCategoryId = if (
        sessionCategoryId != null &&
        UserLive.isUserCategory(sessionCategoryId) &&
        UserLive.contains(sessionCategoryId, channel.streamId)
    ) {
        sessionCategoryId
    } else {
        null
    }
    val firstFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        UserCategories.ensure(context)
        // The first row may not be attached yet; retry for a few frames.
        repeat(6) {
            if (runCatching { firstFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(60)
        }
    }
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        HideSystemBarsInDialog()
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth(0.9f)
                .clip(RoundedCornerShape(16.dp))
                .background(LivaColors.SurfaceDeep)
                .border(1.dp, LivaColors.Border, RoundedCornerShape(16.dp))
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    channel.name,
                    modifier = Modifier.weight(1f, fill = false),
                    color = LivaColors.TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                ChannelSourceBadge(channel.streamId, modifier = Modifier.padding(start = 6.dp))
            }
            Spacer(Modifier.size(12.dp))
            ActionRow(
                if (isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                if (isFavorite) strings.removeFavorite else strings.addFavorite,
                focusRequester = firstFocus,
                onClick = onToggleFavorite,
            )
            if (onMoveFavorite != null) {
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.KeyboardArrowUp,
                    tr(language, R.string.favorite_move_up),
                    onClick = { onMoveFavorite(-1) },
                )
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.KeyboardArrowDown,
                    tr(language, R.string.favorite_move_down),
                    onClick = { onMoveFavorite(1) },
                )
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.VerticalAlignTop,
                    tr(language, R.string.favorite_move_top),
                    onClick = { onMoveFavorite(Int.MIN_VALUE) },
                )
            }
            if (onOpenMultiScreen != null) {
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.GridView,
                    tr(language, R.string.open_in_multi_screen),
                    onClick = onOpenMultiScreen,
                )
            }
            if (onHideChannel != null) {
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.VisibilityOff,
                    tr(language, R.string.hide_channel),
                    onClick = onHideChannel,
                )
            }
            if (onSelectCategories != null) {
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.CheckBox,
                    tr(language, R.string.select_categories),
                    onClick = onSelectCategories,
                )
            }
            if (onSelectAll != null) {
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.DoneAll,
                    tr(language, R.string.select_all),
                    onClick = onSelectAll,
                )
            }
            if (onSplitScreen != null) {
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.VerticalSplit,
                    splitLabel(language),
                    onClick = onSplitScreen,
                )
            }
            if (onSendToTv != null) {
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.Cast,
                    sendToTvLabel(language),
                    onClick = onSendToTv,
                )
            }
            Spacer(Modifier.size(6.dp))
            ActionRow(
                Icons.Filled.Folder,
                tr(language, R.string.uc_move_to),
                onClick = {
                    onDismiss()
                    PrivateCategoryUi.pick(listOf(channelKey), streamId = channel.streamId)
                },
            )
            if (userCategoryId != null) {
                Spacer(Modifier.size(6.dp))
                ActionRow(
                    Icons.Filled.RemoveCircle,
                    tr(language, R.string.uc_remove_from),
                    onClick = {
                        LiveChannelSelect.removed(listOf(channel.streamId))
                        UserCategories.removeAll(context, userCategoryId.removePrefix("u_"), listOf(channelKey))
                        onDismiss()
                    },
                )
            }
            Spacer(Modifier.size(12.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                Spacer(Modifier.weight(1f))
                DialogTextButton(strings.close, onClick = onDismiss)
            }
        }
    }
}

@Composable
fun UserCategoryDeleteDialog(
    language: AppLanguage,
    categoryId: String,
    onDeleted: () -> Unit = {},
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val strings = actionStrings(language)
    LaunchedEffect(Unit) {
        UserCategories.ensure(context)
    }
    val categories by UserCategories.state.collectAsState()
    // Matched on the composed category id, the same form as the categoryId parameter, not on the
    // raw UserCategory id.
    val category = categories.firstOrNull { UserLive.categoryId(it) == categoryId }
    if (category == null) {
        // The category vanished (deleted elsewhere): close instead of showing an empty dialog.
        LaunchedEffect(categoryId) {
            // Closing runs in an effect rather than during composition. The early return keeps the
            // remembered state below from being set up for a missing category.
            onClose()
        }
        return
    }
    // 0 = menu, 1 = rename, 2 = delete confirmation.
    var step by remember { mutableIntStateOf(0) }
    // Keyed to the category id, so the draft name resets when the dialog is reused for another
    // category.
    var name by remember(category.id) { mutableStateOf(category.name) }
    var error by remember { mutableStateOf<String?>(null) }
    val firstFocus = remember { FocusRequester() }
    val nameFocus = remember { FocusRequester() }
    val confirmFocus = remember { FocusRequester() }
    // Each step moves focus to its own first control, using the same retry as the actions dialog:
    // at most 6 tries, 60 ms apart.
    LaunchedEffect(step) {
        val target = when (step) {
            1 -> nameFocus
            2 -> confirmFocus
            else -> firstFocus
        }
        repeat(6) {
            if (runCatching { target.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(60)
        }
    }

    fun saveName() {
        // The trimmed name is both the one checked and the one stored. A name of only spaces
        // counts as empty.
        val trimmed = name.trim()
        if (trimmed.length == 0) {
            error = tr(language, R.string.uc_name_empty)
            return
        }
        // The uniqueness check is given the owner account and this category's own id alongside the
        // name.
        if (UserCategories.nameTaken(context, trimmed, category.ownerAccountId(), category.id)) {
            error = tr(language, R.string.uc_name_taken)
            return
        }
        // The dialog closes only after a successful rename. On an error it stays open with the
        // message shown.
        UserCategories.rename(context, category.id, trimmed)
        onClose()
    }

    TopDialog(onClose, 420.dp, step == 1) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CategorySourceBadge(categoryId)
                Spacer(Modifier.width(8.dp))
                Text(
                    category.name,
                    color = LivaColors.TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.size(12.dp))
            when (step) {
                1 -> {
                    OutlinedTextField(
                        value = name,
                        onValueChange = {
                            name = it.take(30)
                            error = null
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(nameFocus),
                        placeholder = {
                            Text(
                                strings.namePlaceholder,
                                color = LivaColors.TextSecondary,
                                fontSize = 12.sp,
                            )
                        },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { saveName() }),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = LivaColors.TextPrimary,
                            unfocusedTextColor = LivaColors.TextPrimary,
                            cursorColor = LivaColors.Accent,
                            focusedBorderColor = LivaColors.Accent,
                            unfocusedBorderColor = LivaColors.Border,
                        ),
                    )
                    error?.let { message ->
                        Spacer(Modifier.size(6.dp))
                        Text(
                            message,
                            color = Color(0xFFFF6B6B),
                            fontSize = 12.sp,
                        )
                    }
                    Spacer(Modifier.size(12.dp))
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Spacer(Modifier.weight(1f))
                        DialogTextButton(tr(language, R.string.uc_cancel), onClick = { step = 0 })
                        Spacer(Modifier.width(8.dp))
                        DialogTextButton(tr(language, R.string.uc_ok), onClick = { saveName() })
                    }
                }

                2 -> {
                    Text(
                        tr(language, R.string.uc_delete_confirm).replace("{name}", category.name),
                        color = LivaColors.TextPrimary,
                        fontSize = 13.sp,
                    )
                    Spacer(Modifier.size(14.dp))
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Spacer(Modifier.weight(1f))
                        DialogTextButton(
                            tr(language, R.string.uc_cancel),
                            focusRequester = confirmFocus,
                            onClick = { step = 0 },
                        )
                        Spacer(Modifier.width(8.dp))
                        DialogTextButton(
                            strings.delete,
                            onClick = {
                                UserCategories.delete(context, category.id)
                                onDeleted()
                                onClose()
                            },
                        )
                    }
                }

                else -> {
                    ActionRow(
                        Icons.Filled.Edit,
                        tr(language, R.string.uc_rename),
                        focusRequester = firstFocus,
                        onClick = { step = 1 },
                    )
                    Spacer(Modifier.size(6.dp))
                    val locks = CategoryLocks
                    // A category counts as locked only when a parental code exists and this
                    // category has a manual lock.
                    val locked = locks.codeSet && locks.isManual(context, "live", categoryId)
                    ActionRow(
                        if (locked) Icons.Filled.LockOpen else Icons.Filled.Lock,
                        tr(language, if (locked) R.string.pc_unlock_category else R.string.pc_lock_category),
                        onClick = {
                            onClose()
                            if (locked) {
                                ParentalUi.ask { locks.unlock(context, "live", categoryId) }
                            } else {
                                ParentalUi.ensureCode { locks.lock(context, "live", categoryId, category.name) }
                            }
                        },
                    )
                    Spacer(Modifier.size(6.dp))
                    ActionRow(
                        Icons.Filled.Delete,
                        strings.deleteCategory,
                        onClick = { step = 2 },
                    )
                    Spacer(Modifier.size(12.dp))
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Spacer(Modifier.weight(1f))
                        DialogTextButton(strings.cancel, onClick = onClose)
                    }
                }
            }
        }
    }
}

@Composable
private fun UserCategoryRow(
    category: UserCategory,
    selected: Boolean,
    deleteLabel: String,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // First press on the delete icon swaps it for a confirm button.
    var confirming by remember(category.id) { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) {
            ActionRow(
                if (selected) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
                category.name,
                Icons.Filled.Folder,
                selected,
                onClick = onClick,
            )
        }
        Spacer(Modifier.width(6.dp))
        if (confirming) {
            DialogTextButton(
                deleteLabel,
                danger = true,
                onFocusLost = { confirming = false },
                onClick = onDelete,
            )
        } else {
            DialogIconButton(Icons.Filled.Delete, onClick = { confirming = true })
        }
    }
}

/**
 * Arguments are positional and must follow the ActionStrings constructor order. Swapping two lines
 * silently swaps the labels.
 */
private fun actionStrings(language: AppLanguage): ActionStrings = ActionStrings(
    tr(language, R.string.add_to_favorites),
    tr(language, R.string.remove_from_favorites),
    tr(language, R.string.my_categories),
    tr(language, R.string.new_category),
    tr(language, R.string.category_name),
    tr(language, R.string.create),
    tr(language, R.string.close),
    tr(language, R.string.delete_2),
    tr(language, R.string.delete_category),
    tr(language, R.string.delete),
    tr(language, R.string.cancel_2),
    tr(language, R.string.channels_stay_in_their_playlists),
)

/**
 * Key handler that confirms on the release of DPAD center / Enter / numpad Enter, but only when
 * the press started on this element, so a key still held from a previous screen does not fire.
 */
@Composable
fun rememberConfirm(onConfirm: () -> Unit): (ComposeKeyEvent) -> Boolean {
    // The flag lives in a remembered array rather than in state, so flipping it on every key press
    // never triggers recomposition.
    val downSeen = remember { booleanArrayOf(false) }
    // The handler below is remembered once, so it reads the newest onConfirm through this holder
    // instead of keeping the first one it captured.
    val latest = rememberUpdatedState(onConfirm)
    return remember {
        { event: ComposeKeyEvent ->
            val native = event.nativeKeyEvent
            val keyCode = native.keyCode
            if (
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
            ) {
                when (native.action) {
                    // Only the first down of a press arms the release. Auto-repeat downs from a
                    // held key are ignored, so holding the key fires once, on release.
                    KeyEvent.ACTION_DOWN -> if (native.repeatCount == 0) {
                        downSeen[0] = true
                    }

                    // A release with no matching down (a key pressed on an earlier screen or
                    // element) is dropped. The flag is cleared before the callback runs, so one
                    // press confirms at most once.
                    KeyEvent.ACTION_UP -> if (downSeen[0]) {
                        downSeen[0] = false
                        latest.value()
                    }
                }
                // Both down and up of a confirm key are consumed here, before clickable can act on
                // them, so onClick runs once per press from this handler alone. Other keys return
                // false and keep normal focus navigation.
                true
            } else {
                false
            }
        }
    }
}

/**
 * Global state of the private "user categories" ("u_" ids): the stream
 * ids each category holds, in stored order, and the account owning it.
 */
object UserLive {
    const val PREFIX = "u_"

    /**
     * Bumped on every rebuild, so observers can key on it to notice new contents.
     */
    var version: Int by mutableIntStateOf(0)
        private set

    /** category id → stream ids in stored order. */
    @Volatile private var map: Map<String, List<Int>> = emptyMap()
    @Volatile private var owners: Map<String, String> = emptyMap()

    /** User category whose menu (rename, delete) is open; null when none. */
    var editing: String? by mutableStateOf(null)

    /** Prefix check only; does not read the version. */
    fun isUserCategory(catId: String?): Boolean =
        // A null id is never a user category.
        catId != null && catId.startsWith(PREFIX)

    /** null = not a user category; otherwise its stored ids (possibly empty). */
    fun idsFor(catId: String?): List<Int>? {
        if (!isUserCategory(catId)) return null
        // A user category missing from the map reads as empty, not null.
        return map[catId] ?: emptyList()
    }

    fun contains(catId: String?, streamId: Int): Boolean = idsFor(catId)?.contains(streamId) == true

    /** Channels of a user category in stored order; null for other categories. */
    fun filter(catId: String?, channels: List<XtreamLiveChannel>): List<XtreamLiveChannel>? {
        val ids = idsFor(catId) ?: return null
        if (ids.isEmpty()) return emptyList()
        // If stream ids repeat in channels, the last channel wins. Stored ids with no matching
        // channel are dropped, and the result follows stored order.
        val byId = LinkedHashMap<Int, XtreamLiveChannel>()
        for (channel in channels) byId[channel.streamId] = channel
        return ids.mapNotNull { byId[it] }
    }

    /** Category id = "u_" + id. */
    fun categoryId(cat: UserCategory): String = PREFIX + cat.id

    /** Channel group of a user category's owning account. */
    fun groupKeyOf(catId: String): String? = MergedLive.groupKeyForAccount(owners[catId])

    /** User category → owning account; other categories → null. */
    fun ownerOf(catId: String): String? = owners[catId]

    /** Opens the menu of a user category (rename, delete). */
    fun editCategory(catId: String) {
        if (isUserCategory(catId)) editing = catId
    }

    /** Source key for a pick. Merged (group) streams map back to their
     *  real source; otherwise the stream belongs to [account]. */
    fun keyOf(account: String, stream: Int): String {
        // A merged stream resolves to its real account and id.
        val merged = MergedLive.resolve(stream)
        if (merged != null) return SourceKey.of(merged.account.id, merged.real.streamId)
        return SourceKey.of(account, stream)
    }

    /** Rebuilds ids and owners from the categories and bumps the version. */
    fun rebuild(ctxEveryFun: Context, account: String, cats: List<UserCategory>) {
        // Keeps category order. If two categories share an id, the later one wins.
        val result = LinkedHashMap<String, List<Int>>()
        for (cat in cats) {
            // Unparsable keys are skipped, so a category can hold fewer ids than items.
            result[categoryId(cat)] = cat.items.mapNotNull { keyEveryFun -> streamIdOf(ctxEveryFun, account, keyEveryFun) }
        }
        // Ids are published before owners, and the version is bumped last, after both are in
        // place.
        map = result
        val owns = LinkedHashMap<String, String>()
        // No owner → current account.
        for (cat in cats) owns[categoryId(cat)] = cat.ownerAccountId() ?: account
        owners = owns
        version += 1
    }

    /** Source key → stream id: the current account's id as is, other
     *  accounts via MergedLive's virtual id. null = unparsable. */
    private fun streamIdOf(ctxEveryFun: Context, account: String, key: String): Int? {
        val (acc, real) = SourceKey.parse(key) ?: return null
        // Keys of the current account keep their real id; other accounts map to MergedLive's
        // virtual id.
        return if (acc == account) real else MergedLive.virtualIdFor(ctxEveryFun, acc, real)
    }
}
