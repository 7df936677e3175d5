/*
 * Parental-control UI for Compose: a lock badge, a locked-category notice, a standalone PIN
 * prompt, a multi-step code dialog and a helper that computes locked category ids. Both PIN pads
 * keep typed digits in an `entered` string state, and a LaunchedEffect keyed on it acts only once
 * four digits are present, comparing them with the parental PIN read from SettingsStore.current.
 * The dialog moves through verify, create and confirm steps held in state, and writes the new PIN
 * through SettingsStore.update. ParentalHost shows that dialog for the pending ParentalUi.request
 * and reports the result through ParentalUi.finish. rememberLockSets combines CategoryLocks state
 * with app settings into two id sets for a list of categories.
 */
package com.galvotia.player.ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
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
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay
import java.util.HashSet

// Parental-control UI: PIN prompt, code dialog, lock badge and lock helpers.

private const val PIN_DIALOG_HEIGHT_DP = 500f

/**
 * Each colour is a getter, so every access reads LivaColors again instead of keeping a value
 * captured when the file is initialised.
 */
private val Accent: Color get() = LivaColors.Accent
private val BorderColor: Color get() = LivaColors.Border
private val FocusFill: Color get() = LivaColors.FocusedFill
private val Surface: Color get() = LivaColors.Surface
private val SurfaceDeep: Color get() = LivaColors.Background
private val TextPrimary: Color get() = LivaColors.TextPrimary
private val TextSecondary: Color get() = LivaColors.TextSecondary
private val Wrong: Color get() = LivaColors.Danger

/** Small lock icon shown next to locked categories. */
@Composable
fun LockBadge(locked: Boolean = false, modifier: Modifier = Modifier) {
    // The locked flag changes only the size: 10dp when true and 13dp otherwise. The tint is always
    // Accent, and the null content description marks the icon as decorative.
    Icon(
        Icons.Filled.Lock,
        contentDescription = null,
        modifier = modifier.size(if (locked) 10.dp else 13.dp),
        tint = Accent
    )
}

/**
 * Shows a lock icon, a message and a focusable open button that calls onUnlock. It checks no PIN
 * itself, so the caller decides what unlocking requires.
 */
@Composable
fun LockedCategoryNotice(
    language: AppLanguage,
    onUnlock: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Tracks D-pad focus of the open button so its fill and text colour can swap, because a Text
    // has no focus styling of its own.
    var openFocused by remember { mutableStateOf(false) }
    Column(
        modifier
            .padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(34.dp), tint = Accent)
        Spacer(Modifier.height(10.dp))
        Text(
            tr(language, R.string.pc_locked_msg),
            color = TextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        // onFocusChanged comes before clickable so it observes the focus target that clickable
        // adds. Putting it after would leave openFocused stuck at false.
        Text(
            tr(language, R.string.pc_open),
            color = if (openFocused) LivaColors.OnAccent else LivaColors.AccentLight,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(if (!openFocused) Accent.copy(alpha = 0.16f) else Accent)
                .border(1.dp, Accent.copy(alpha = 0.6f), RoundedCornerShape(10.dp))
                .onFocusChanged { openFocused = it.isFocused }
                .clickable(onClick = onUnlock)
                .padding(horizontal = 16.dp, vertical = 9.dp)
        )
    }
}

/** Full-screen 4-digit PIN pad that unlocks on the stored parental code. */
@Composable
fun ParentalPinPrompt(
    language: AppLanguage,
    onUnlocked: () -> Unit,
    onCancel: () -> Unit
) {
    // System back cancels the prompt instead of running the default back handling.
    BackHandler { onCancel() }
    // Read from SettingsStore.current on each recomposition and compared as a plain string with
    // the typed digits.
    val expected = SettingsStore.current.parentalPin
    var entered by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }

    val firstKey = remember { FocusRequester() }
    // Waits 120 ms so the keys are laid out before focus moves to key 1. requestFocus throws if
    // the requester is not attached yet, and that failure is swallowed.
    LaunchedEffect(Unit) {
        delay(120)
        try {
            firstKey.requestFocus()
        } catch (e: Throwable) {
        }
    }

    // Re-runs on every change to entered and cancels the previous run. For example "1", "12" and
    // "123" return at once, while "1234" is compared. A mismatch turns all dots red for 700 ms,
    // then clears the entry.
    LaunchedEffect(entered) {
        if (entered.length < 4) return@LaunchedEffect
        if (entered == expected) {
            onUnlocked()
            return@LaunchedEffect
        }
        wrong = true
        delay(700)
        entered = ""
        wrong = false
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SurfaceDeep),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier
                .width(300.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Surface)
                .border(1.dp, BorderColor, RoundedCornerShape(18.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(26.dp), tint = Accent)
            Spacer(Modifier.height(10.dp))
            Text(
                tr(language, R.string.parental_code),
                color = TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // wrong overrides every dot. Otherwise the first entered.length dots are filled:
                // for "12", dots 0 and 1 use Accent and dots 2 and 3 use BorderColor.
                repeat(4) { i ->
                    Box(
                        modifier = Modifier
                            .size(13.dp)
                            .clip(CircleShape)
                            .background(
                                if (wrong) Wrong else if (i < entered.length) Accent else BorderColor
                            )
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
            // "<" is backspace and "X" cancels. Each key gets weight 1, so the three keys in a row
            // share its width equally.
            listOf(
                listOf("1", "2", "3"),
                listOf("4", "5", "6"),
                listOf("7", "8", "9"),
                listOf("<", "0", "X")
            ).forEachIndexed { rowIndex, row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Only key 1 in the top row gets firstKey, so initial focus always lands
                    // there. Digits are ignored once four are entered.
                    row.forEach { key ->
                        PinKey(
                            label = key,
                            modifier = Modifier.weight(1f),
                            focusRequester = if (rowIndex == 0 && key == "1") firstKey else null,
                            onClick = {
                                when (key) {
                                    "<" -> if (entered.isNotEmpty()) entered = entered.dropLast(1)
                                    "X" -> onCancel()
                                    else -> if (entered.length < 4) entered += key
                                }
                            }
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            Text(
                tr(language, R.string.pc_forgot),
                color = TextSecondary, fontSize = 10.sp, textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * 4-digit PIN pad used for creating, confirming and requesting the parental
 * code. Big keys, D-pad friendly, dismissible with BACK.
 */
@Composable
fun ParentalCodeDialog(
    language: AppLanguage,
    kind: ParentalUi.Kind,
    onDone: () -> Unit,
    onDismiss: () -> Unit
) {
    // Needed by SettingsStore.update when the new PIN is saved.
    val context = LocalContext.current
    val expected = SettingsStore.current.parentalPin
    // step: 0 = confirm existing (request/ask) · 1 = create new · 2 = confirm new.
    var step by remember { mutableStateOf(if (kind == ParentalUi.Kind.CREATE) 1 else 0) }
    var entered by remember { mutableStateOf("") }
    // Holds the first entry of the new code between step 1 and step 2.
    var first by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }
    // Error text under the dots; null hides it.
    var message by remember { mutableStateOf<String?>(null) }

    val firstKey = remember { FocusRequester() }
    LaunchedEffect(step) { // initial focus after each step change
        delay(120)
        try {
            firstKey.requestFocus()
        } catch (e: Throwable) {
        }
    }

    // Example with CREATE: step 1 with "1234" stores it in first and moves to step 2. Typing
    // "1234" again saves it, while "5678" reports a mismatch and returns to step 1. ASK finishes
    // after step 0. Any other kind goes from a correct step 0 to step 1.
    LaunchedEffect(entered) {
        if (entered.length < 4) return@LaunchedEffect
        when (step) {
            0 -> { // verify the existing code
                if (entered == expected) {
                    if (kind == ParentalUi.Kind.ASK) {
                        onDone()
                        return@LaunchedEffect
                    }
                    entered = ""; message = null; step = 1 // create path → set new code
                } else {
                    // A wrong existing code keeps step 0, so the user retries the same check.
                    wrong = true
                    message = tr(language, R.string.pc_wrong)
                    delay(700)
                    entered = ""
                    wrong = false
                }
            }
            1 -> { // first entry of the new code
                first = entered
                entered = ""; message = null; step = 2
            }
            else -> { // confirmation of the new code
                if (entered == first) {
                    // The value is copied into a val so the update lambda writes these digits and
                    // not a later value of the state.
                    val newPin = entered
                    // lockAdult is forced to true only while parental control is disabled. When it
                    // is already enabled, the existing lockAdult setting is kept.
                    SettingsStore.update(context) {
                        it.copy(
                            parentalPin = newPin,
                            lockAdult = if (it.parentalEnabled) it.lockAdult else true
                        )
                    }
                    onDone()
                } else {
                    wrong = true
                    message = tr(language, R.string.pc_mismatch)
                    delay(700)
                    // first is cleared as well, so after a mismatch both entries of the new code
                    // must be typed again.
                    entered = ""; first = ""; wrong = false
                    step = 1
                }
            }
        }
    }

    // Title per step: step 0 uses the parental-code title, step 1 the new-code title, and step 2
    // the confirm title.
    val title = when (step) {
        0 -> tr(language, R.string.parental_code)
        1 -> tr(language, R.string.pc_new)
        else -> tr(language, R.string.pc_confirm)
    }

    // usePlatformDefaultWidth false lets the fixed 320dp card width apply. Dismiss requests from
    // outside the card call onDismiss, just like the X key.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        HideSystemBarsInDialog()
        // Shrinks the dialog on short screens so the whole pad fits.
        val keypadScale =
            ((LocalConfiguration.current.screenHeightDp - 24) / PIN_DIALOG_HEIGHT_DP).coerceIn(0.55f, 1f)
        // keypadScale example: a screen height of 360dp gives (360 - 24) / 500 = 0.672. A height
        // of 600dp gives 1.152, clamped to 1, and 200dp gives 0.352, clamped to 0.55. This
        // unscaled density is the base for the scaled Density below.
        val density = LocalDensity.current

        // The header reads step, entered, wrong and message, so it recomposes as the entry
        // progresses.
        val header: @Composable () -> Unit = {
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(26.dp), tint = Accent)
            Spacer(Modifier.height(10.dp))
            Text(
                title,
                color = TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            if (step >= 1) {
                // The no-recovery note appears only while creating or confirming a new code.
                Spacer(Modifier.height(6.dp))
                Text(
                    tr(language, R.string.pc_no_recovery),
                    color = TextSecondary, fontSize = 11.sp,
                    textAlign = TextAlign.Center, lineHeight = 14.sp
                )
            }
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                repeat(4) { i ->
                    Box(
                        modifier = Modifier
                            .size(13.dp)
                            .clip(CircleShape)
                            .background(
                                if (wrong) Wrong else if (i < entered.length) Accent else BorderColor
                            )
                    )
                }
            }
            message?.let {
                Spacer(Modifier.height(8.dp))
                Text(
                    it,
                    color = Wrong, fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center
                )
            }
        }

        val keypad: @Composable () -> Unit = {
            listOf(
                listOf("1", "2", "3"),
                listOf("4", "5", "6"),
                listOf("7", "8", "9"),
                listOf("<", "0", "X")
            ).forEachIndexed { rowIndex, row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Digits and backspace are ignored while wrong is set, so the 700 ms error
                    // flash and its reset cannot be interrupted. A null height gives each key its
                    // aspect-ratio sizing.
                    row.forEach { key ->
                        PinKey(
                            label = key,
                            modifier = Modifier.weight(1f),
                            focusRequester = if (rowIndex == 0 && key == "1") firstKey else null,
                            height = null,
                            onClick = {
                                when (key) {
                                    "<" -> if (entered.isNotEmpty() && !wrong) entered = entered.dropLast(1)
                                    "X" -> onDismiss()
                                    else -> if (entered.length < 4 && !wrong) entered += key
                                }
                            }
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }

        // The forgot hint appears only while verifying the existing code.
        val footer: @Composable () -> Unit = {
            if (step == 0) {
                Text(
                    tr(language, R.string.pc_forgot),
                    color = TextSecondary, fontSize = 10.sp, textAlign = TextAlign.Center
                )
            }
        }

        // Multiplying density shrinks every dp in the card. sp values are converted through
        // density too, so text shrinks by the same factor while the user's fontScale is kept.
        CompositionLocalProvider(
            LocalDensity provides Density(density.density * keypadScale, density.fontScale)
        ) {
            Column(
                Modifier
                    .width(320.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Surface)
                    .border(1.dp, BorderColor, RoundedCornerShape(18.dp))
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                header()
                Spacer(Modifier.height(16.dp))
                keypad()
                footer()
            }
        }
    }
}

/**
 * A single key shared by both pads. Without a height, the key's height follows its weighted width
 * at a 1.35 ratio, so an 80dp-wide key is about 59dp tall.
 */
@Composable
private fun PinKey(
    label: String,
    modifier: Modifier,
    focusRequester: FocusRequester?,
    height: Dp? = null,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // focusRequester and onFocusChanged sit before clickable, so both attach to the focus target
    // that clickable provides. The focused flag drives the fill, the border width and colour, and
    // the label tint.
    Box(
        modifier = modifier
            .then(if (height != null) Modifier.height(height) else Modifier.aspectRatio(1.35f))
            .clip(shape)
            .background(if (focused) LivaColors.softFocus(FocusFill) else SurfaceDeep)
            .border(if (focused) 2.dp else 1.dp, if (focused) Accent else BorderColor, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // "<" becomes a backspace icon and "X" a cross glyph. Any other label is drawn as its own
        // text.
        when (label) {
            "<" -> Icon(
                Icons.Filled.Backspace,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = LivaColors.onFocusIf(focused, TextSecondary)
            )
            "X" -> Text(
                "\u2715",
                color = LivaColors.onFocusIf(focused, TextSecondary),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            else -> Text(
                label,
                color = LivaColors.onFocusIf(focused, if (focused) Accent else TextPrimary),
                fontSize = 19.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/** Host that shows the code dialog for the pending [ParentalUi] request. */
@Composable
fun ParentalHost(
    language: AppLanguage
) {
    // Nothing is shown while there is no pending request.
    val req = ParentalUi.request ?: return
    // Keying on the request drops the previous dialog's state, so each new request starts at its
    // own step with an empty entry. Done maps to finish(true) and dismiss to finish(false).
    key(req) {
        ParentalCodeDialog(
            language = language,
            kind = req.kind,
            onDone = { ParentalUi.finish(true) },
            onDismiss = { ParentalUi.finish(false) }
        )
    }
}

/**
 * Returns the ids of the categories in [list] that are locked, and of those
 * among them that are still closed. Empty sets while parental control is off.
 */
@Composable
fun rememberLockSets(
    scope: String,
    list: List<Pair<String, String>>
): Pair<Set<String>, Set<String>> {
    // Settings are read through rememberAppSettings, so changes to them recompose this function.
    val ctx = LocalContext.current
    val cfg = rememberAppSettings()
    // CategoryLocks.ensure runs once per context, because the remember is keyed only on ctx.
    remember(ctx) { CategoryLocks.ensure(ctx); true }
    // Read the reactive lock state and settings here so the result re-keys on them.
    val locks = CategoryLocks
    val locked = locks.locked
    val open = locks.sessionOpen
    val openKey = locks.openKey
    val mode = cfg.parentalPin
    val lock = cfg.lockAdult
    val every = cfg.parentalAskEveryTime
    // The sets are rebuilt only when one of these keys changes, and are otherwise reused across
    // recompositions.
    return remember(scope, list, mode, lock, every, locked, open, openKey) {
        // With parental control disabled, both sets are empty, whatever the lock state.
        if (!cfg.parentalEnabled) emptySet<String>() to emptySet<String>() else {
            val lockedIds = HashSet<String>()
            val closedIds = HashSet<String>()
            // An id is checked for closed only after it proved locked, so closedIds is always a
            // subset of lockedIds. Example: A is locked but open and B is locked and closed,
            // giving locked {A, B} and closed {B}.
            for ((id, name) in list) {
                if (!locks.isLocked(ctx, scope, id, name)) continue
                lockedIds += id
                if (locks.isClosed(ctx, scope, id, name)) closedIds += id
            }
            lockedIds to closedIds
        }
    }
}
