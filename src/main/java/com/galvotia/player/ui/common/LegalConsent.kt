/*
 * Builds the first-run legal consent screen and the dialog that shows the full terms or privacy
 * text, both drawn with the shared theme colors and sized for compact or regular devices.
 * ConsentScreen holds the two checkbox flags and the open document. It passes plain callbacks down
 * to ConsentCheck and ConsentButton and opens LegalDocumentDialog by setting activeDocument. The
 * dialog clears activeDocument again through onClose. Both buttons and checkboxes handle remote OK
 * keys through okClick, which runs the action on key release only when the press began on that
 * element. The dialog lets D-pad up and down scroll its text before focus may leave it.
 */
package com.galvotia.player.ui.common

import android.view.KeyEvent as AndroidKeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stateless toward its caller: the host owns the language and reacts to onAccept or onQuit.
 * Consent flags and the open document live only in remembered state, so they reset if this
 * composable leaves the composition.
 */
@Composable
fun ConsentScreen(
    language: AppLanguage,
    onLanguageChange: (AppLanguage) -> Unit,
    onAccept: () -> Unit,
    onQuit: () -> Unit,
) {
    val compact = isCompactDevice()
    var termsAccepted by remember { mutableStateOf(false) }
    var privacyAccepted by remember { mutableStateOf(false) }
    var activeDocument by remember { mutableStateOf<LegalDocument?>(null) }
    var languageMenuOpen by remember { mutableStateOf(false) }
    // Derived on every recomposition from both flags, so unchecking either box turns it false at
    // once.
    val canAccept = termsAccepted && privacyAccepted

    // firstFocus is attached to the Terms button and acceptFocus to the Accept button; each is
    // used by one of the two effects below.
    val firstFocus = remember { FocusRequester() }
    val acceptFocus = remember { FocusRequester() }
    // The target may not be attached during the first frames, so retry a few times.
    LaunchedEffect(Unit) {
        repeat(8) {
            // requestFocus throws while its node is not yet attached, so runCatching turns that
            // into a failed attempt. Eight tries with an 80 ms pause after each failure give up
            // after about 640 ms without crashing.
            if (runCatching { firstFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(80)
        }
    }
    // Keyed on canAccept, so it runs again on each change, but it only moves focus when both boxes
    // have just become checked. Unchecking leaves focus where it is.
    LaunchedEffect(canAccept) {
        if (canAccept) {
            runCatching { acceptFocus.requestFocus() }
        }
    }

    // Back on the consent screen counts as quitting. While the document dialog is open, back goes
    // to that dialog's own dismissOnBackPress instead.
    BackHandler { onQuit() }

    // The outer padding sits inside the insets modifier, so the card is inset from the system
    // areas and then padded again.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(LivaColors.surfaceHover, LivaColors.background, LivaColors.background),
                ),
            )
            .then(stableInsets())
            .padding(
                horizontal = if (compact) 12.dp else 32.dp,
                vertical = if (compact) 10.dp else 24.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // widthIn before fillMaxWidth caps the card at 760 dp, so on a 1280 dp wide screen it is
        // 760 dp and on a 360 dp phone it fills the padded width. verticalScroll comes before
        // padding so the padding scrolls with the content.
        Column(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(22.dp))
                .background(LivaColors.scrim)
                .border(
                    1.5.dp,
                    Brush.linearGradient(
                        listOf(LivaColors.accent, LivaColors.accentLight, LivaColors.border, LivaColors.accent),
                    ),
                    RoundedCornerShape(22.dp),
                )
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = if (compact) 16.dp else 32.dp,
                    vertical = if (compact) 14.dp else 24.dp,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // The Box anchors the DropdownMenu to the language button so the menu opens next
                // to it.
                Box {
                    ConsentButton(
                        text = "${language.flag}  ${language.code}",
                        compact = true,
                        onClick = { languageMenuOpen = true },
                    )
                    DropdownMenu(
                        expanded = languageMenuOpen,
                        onDismissRequest = { languageMenuOpen = false },
                        modifier = Modifier.background(LivaColors.surfaceDeep),
                    ) {
                        // Every AppLanguage entry is listed. The current one is marked by accent
                        // color and bold weight, not by a check mark.
                        for (option in AppLanguage.entries) {
                            DropdownMenuItem(
                                text = {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(text = option.flag, fontSize = 18.sp)
                                        Spacer(Modifier.width(10.dp))
                                        Text(
                                            text = option.nativeName,
                                            color = if (option == language) LivaColors.accent else LivaColors.textPrimary,
                                            fontSize = 13.sp,
                                            fontWeight = if (option == language) FontWeight.Bold else FontWeight.Normal,
                                        )
                                    }
                                },
                                onClick = {
                                    languageMenuOpen = false
                                    onLanguageChange(option)
                                },
                            )
                        }
                    }
                }
            }
            Text(
                text = tr(language, R.string.legal_welcome_title),
                color = LivaColors.textPrimary,
                fontSize = if (compact) 20.sp else 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            // A 2 dp divider half the card width that fades to transparent at both ends.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .height(2.dp)
                    .background(
                        Brush.horizontalGradient(listOf(Color.Transparent, LivaColors.accent, Color.Transparent)),
                    ),
            )
            Spacer(Modifier.height(if (compact) 10.dp else 14.dp))
            Text(
                text = tr(language, R.string.legal_welcome_subtitle),
                color = LivaColors.textSecondary,
                fontSize = if (compact) 13.sp else 15.sp,
                textAlign = TextAlign.Center,
                lineHeight = if (compact) 18.sp else 21.sp,
            )
            Spacer(Modifier.height(if (compact) 12.dp else 18.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            ) {
                // weight(1f, fill = false) gives each button an equal share of the row as a
                // maximum but lets it stay as narrow as its label.
                ConsentButton(
                    text = tr(language, R.string.legal_view_terms),
                    compact = compact,
                    modifier = Modifier.weight(1f, fill = false),
                    icon = Icons.Filled.Info,
                    focusRequester = firstFocus,
                    onClick = { activeDocument = LegalDocument.TERMS },
                )
                ConsentButton(
                    text = tr(language, R.string.legal_view_privacy),
                    compact = compact,
                    modifier = Modifier.weight(1f, fill = false),
                    icon = Icons.Filled.Lock,
                    onClick = { activeDocument = LegalDocument.PRIVACY },
                )
            }
            Spacer(Modifier.height(if (compact) 12.dp else 18.dp))
            // Each check toggles its own flag, and each flag is derived from nothing else, so the
            // two boxes can be checked in any order.
            ConsentCheck(
                checked = termsAccepted,
                label = tr(language, R.string.legal_accept_terms_check),
                compact = compact,
                onChange = { termsAccepted = !termsAccepted },
            )
            Spacer(Modifier.height(8.dp))
            ConsentCheck(
                checked = privacyAccepted,
                label = tr(language, R.string.legal_accept_privacy_check),
                compact = compact,
                onChange = { privacyAccepted = !privacyAccepted },
            )
            Spacer(Modifier.height(if (compact) 12.dp else 16.dp))
            Text(
                text = tr(language, R.string.legal_no_content),
                color = LivaColors.textMuted,
                fontSize = if (compact) 11.sp else 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = if (compact) 15.sp else 17.sp,
            )
            Spacer(Modifier.height(if (compact) 14.dp else 20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            ) {
                // Quit calls the host directly, with no confirmation step.
                ConsentButton(
                    text = tr(language, R.string.legal_quit),
                    compact = compact,
                    modifier = Modifier.weight(1f, fill = false),
                    onClick = onQuit,
                )
                // ConsentButton's enabled flag only changes colors and never blocks clicks or
                // focus. The canAccept check in onClick is what keeps Accept inert until both
                // boxes are checked.
                ConsentButton(
                    text = tr(language, R.string.legal_accept_continue),
                    compact = compact,
                    modifier = Modifier.weight(1f, fill = false),
                    primary = true,
                    enabled = canAccept,
                    focusRequester = acceptFocus,
                    onClick = { if (canAccept) onAccept() },
                )
            }
            Spacer(Modifier.height(if (compact) 10.dp else 14.dp))
            Text(
                text = LegalConsent.versionLine(language),
                color = LivaColors.textMuted,
                fontSize = if (compact) 10.sp else 11.sp,
                textAlign = TextAlign.Center,
            )
        }
    }

    // The dialog is composed after the main Box whenever a document is chosen. Its onClose resets
    // the state to null, which removes it on the next recomposition.
    activeDocument?.let { document ->
        LegalDocumentDialog(
            language = language,
            document = document,
            onClose = { activeDocument = null },
        )
    }
}

/**
 * Reads the title and body for the given document from string resources in the chosen language and
 * shows them in a scrollable, focus-driven panel with a Close button.
 */
@Composable
fun LegalDocumentDialog(
    language: AppLanguage,
    document: LegalDocument,
    onClose: () -> Unit,
) {
    val compact = isCompactDevice()
    // Any document other than TERMS falls through to the privacy strings, and the online address
    // below uses the same split.
    val title = tr(language, if (document == LegalDocument.TERMS) R.string.legal_terms_title else R.string.legal_privacy_title)
    val body = tr(language, if (document == LegalDocument.TERMS) R.string.legal_terms_body else R.string.legal_privacy_body)
    val url = if (document == LegalDocument.TERMS) "https://legal.example/terms" else "https://legal.example/privacy"
    val scroll = rememberScrollState()
    // The scope runs scrollBy from the key handler, which is not itself a suspend context.
    val scope = rememberCoroutineScope()
    val textFocus = remember { FocusRequester() }
    // The text area may not be attached during the first frames, so retry a few times.
    LaunchedEffect(Unit) {
        // Eight tries with a 60 ms pause, about 480 ms at most. Focusing the text first lets D-pad
        // down scroll it right away.
        repeat(8) {
            if (runCatching { textFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(60)
        }
    }

    // Clicks outside do not dismiss, so the dialog closes only by back or by the Close button.
    // Both call onClose.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        HideSystemBarsInDialog()
        // The panel height is capped at the screen height minus 24 dp, but never below 240 dp. For
        // example, 700 becomes 676 dp and 200 becomes 240 dp.
        val screenHeightDp = LocalConfiguration.current.screenHeightDp
        Column(
            modifier = Modifier
                .widthIn(max = 820.dp)
                .fillMaxWidth(0.94f)
                .heightIn(max = (screenHeightDp - 24).coerceAtLeast(240).dp)
                .clip(RoundedCornerShape(18.dp))
                .background(LivaColors.surfaceDeep)
                .border(1.dp, LivaColors.border, RoundedCornerShape(18.dp))
                .padding(if (compact) 14.dp else 22.dp),
        ) {
            Text(
                text = title,
                color = LivaColors.textPrimary,
                fontSize = if (compact) 16.sp else 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = LegalConsent.versionLine(language),
                color = LivaColors.textMuted,
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(10.dp))
            // Tracks focus only for the text panel's border, which thickens to 2 dp in the light
            // accent when focused.
            var focused by remember { mutableStateOf(false) }
            // weight(1f, fill = false) lets the text panel shrink for short bodies but take only
            // the height left after the title and Close row for long ones, so the Close button
            // stays visible.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(LivaColors.background.copy(alpha = 0.45f))
                    .border(
                        if (focused) 2.dp else 1.dp,
                        if (focused) LivaColors.accentLight else LivaColors.border,
                        RoundedCornerShape(12.dp),
                    )
                    .focusRequester(textFocus)
                    .onFocusChanged { focused = it.isFocused }
                    .onPreviewKeyEvent { event ->
                        val step = when (event.nativeKeyEvent.keyCode) {
                            // Each press scrolls 260 pixels, not dp. Any other key returns false
                            // so the OK and focus handling further along still see it.
                            AndroidKeyEvent.KEYCODE_DPAD_UP -> -260f
                            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> 260f
                            else -> return@onPreviewKeyEvent false
                        }
                        // Let focus move on once the text cannot scroll further in that direction.
                        if (step > 0f && scroll.value >= scroll.maxValue) return@onPreviewKeyEvent false
                        // For example, with maxValue 500 and value 0, two downward presses reach
                        // 260 and then 500 (scrollBy stops at the end). A third returns false and
                        // focus can move to Close.
                        if (step < 0f && scroll.value <= 0) return@onPreviewKeyEvent false
                        // Only key down scrolls, but the matching key up is also consumed below so
                        // it does not reach other handlers.
                        if (event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                            scope.launch { scroll.scrollBy(step) }
                        }
                        true
                    }
                    .focusable()
                    .verticalScroll(scroll)
                    .padding(horizontal = if (compact) 12.dp else 18.dp, vertical = 12.dp),
            ) {
                // Blocks are separated by blank lines; a block starting with "## " carries a heading line.
                for (block in body.split("\n\n")) {
                    // Example: the block "## Data\nWe keep logs" gives the heading "Data" and the
                    // text "We keep logs". A heading block with no newline gets empty text and
                    // shows only its heading.
                    val isHeading = block.startsWith("## ")
                    val heading = if (isHeading) block.substringBefore('\n').removePrefix("## ") else null
                    val text = if (isHeading) block.substringAfter('\n', "") else block
                    if (heading != null) {
                        Text(
                            text = heading,
                            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                            color = LivaColors.accentLight,
                            fontSize = if (compact) 14.sp else 16.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = if (compact) 18.sp else 21.sp,
                        )
                    }
                    // Blocks that are blank after removing the heading add no lines and no
                    // trailing spacer.
                    if (text.isNotBlank()) {
                        // Each line is its own Text. Lines starting with a bullet and a space are
                        // indented 10 dp and left-aligned, while every other line is justified.
                        for (line in text.split('\n')) {
                            Text(
                                text = line,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        start = if (line.startsWith("\u2022 ")) 10.dp else 0.dp,
                                        bottom = 4.dp,
                                    ),
                                color = LivaColors.textPrimary,
                                fontSize = if (compact) 12.sp else 14.sp,
                                textAlign = if (line.startsWith("\u2022 ")) TextAlign.Start else TextAlign.Justify,
                                lineHeight = if (compact) 17.sp else 20.sp,
                            )
                        }
                        Spacer(Modifier.height(4.dp))
                    }
                }
                Spacer(Modifier.height(6.dp))
                // The online-version line sits inside the scrolling column, so it appears only
                // after the whole body has been scrolled.
                Text(
                    text = tr(language, R.string.legal_online_version, url),
                    color = LivaColors.textMuted,
                    fontSize = 11.sp,
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // This is the only focusable element after the text panel, so focus leaving the
                // panel at the bottom lands here.
                ConsentButton(
                    text = tr(language, R.string.legal_close),
                    compact = compact,
                    onClick = onClose,
                )
            }
        }
    }
}

/**
 * A full-width row that acts as a checkbox. The whole row takes focus, taps and OK keys, and each
 * activation calls onChange once. The caller flips its own flag, since this composable holds only
 * focus state.
 */
@Composable
private fun ConsentCheck(
    checked: Boolean,
    label: String,
    compact: Boolean,
    onChange: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // A one-element array remembered across recompositions. It records whether an OK press started
    // here without causing a recomposition when it changes.
    val pressed = remember { booleanArrayOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(LivaColors.surfaceDeep)
            .border(
                if (focused) 2.dp else 1.dp,
                when {
                    // Focus wins over checked, so a focused, checked box shows the light accent
                    // border, not the accent one.
                    focused -> LivaColors.accentLight
                    checked -> LivaColors.accent
                    else -> LivaColors.border
                },
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .okClick(pressed, onChange)
            .focusable()
            .clickable(onClick = onChange)
            .padding(horizontal = 14.dp, vertical = if (compact) 9.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(if (compact) 20.dp else 22.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(if (checked) LivaColors.accent else Color.Transparent)
                .border(
                    2.dp,
                    if (checked) LivaColors.accent else LivaColors.textSecondary,
                    RoundedCornerShape(6.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (checked) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = LivaColors.onAccent,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text = label,
            color = LivaColors.textPrimary,
            fontSize = if (compact) 12.sp else 14.sp,
            lineHeight = if (compact) 16.sp else 19.sp,
        )
    }
}

/**
 * A focusable button-like row with an optional leading icon. The primary flag only takes effect
 * together with enabled, and the optional focusRequester lets callers move focus to it from
 * outside.
 */
@Composable
private fun ConsentButton(
    text: String,
    compact: Boolean,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    primary: Boolean = false,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val pressed = remember { booleanArrayOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // A disabled primary button is drawn like a plain one. Only an enabled primary button gets the
    // accent fill, and it brightens to the light accent when focused.
    val background = if (primary && enabled) {
        if (focused) LivaColors.accentLight else LivaColors.accent
    } else {
        LivaColors.surface
    }
    // The order matters: an enabled primary button keeps its on-accent text even when focused,
    // because the focused case is checked only after it.
    val foreground = when {
        primary && enabled -> LivaColors.onAccent
        focused -> LivaColors.accentLight
        !enabled -> LivaColors.textMuted
        else -> LivaColors.textPrimary
    }
    val border = if (focused) LivaColors.accentLight else LivaColors.border
    Row(
        modifier = modifier
            .heightIn(min = if (compact) 40.dp else 46.dp)
            .clip(shape)
            .background(background)
            .border(if (focused) 2.dp else 1.dp, border, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .okClick(pressed, onClick)
            .focusable()
            .clickable(onClick = onClick)
            .padding(
                horizontal = if (compact) 14.dp else 20.dp,
                vertical = if (compact) 8.dp else 10.dp,
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spacer is added only with the icon, so text-only buttons have no leading gap.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = foreground,
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = text,
            color = foreground,
            fontSize = if (compact) 12.sp else 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = if (compact) 15.sp else 18.sp,
        )
    }
}

// Fires onClick on release of an OK key only if the press also started on this element.
private fun Modifier.okClick(
    pressed: BooleanArray,
    onClick: () -> Unit,
): Modifier = onPreviewKeyEvent { event ->
    if (!event.isOk()) return@onPreviewKeyEvent false
    when (event.nativeKeyEvent.action) {
        // For example, holding OK on one element while focus moves here gives an ACTION_UP with
        // pressed false, so nothing fires.
        AndroidKeyEvent.ACTION_DOWN -> pressed[0] = true
        AndroidKeyEvent.ACTION_UP -> {
            if (pressed[0]) onClick()
            // The flag is reset after each release, so every click needs a new press.
            pressed[0] = false
        }
    }
    true
}

/**
 * Treats D-pad center, Enter and numeric-keypad Enter as OK. Other keys pass through okClick
 * unconsumed.
 */
private fun KeyEvent.isOk(): Boolean = nativeKeyEvent.keyCode.let {
    it == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
        it == AndroidKeyEvent.KEYCODE_ENTER ||
        it == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
}
