package com.galvotia.player.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.theme.LivaColors
import unnamed.pp3
import unnamed.zr0

/**
 * Icon button that takes D-pad focus as well as touch. Focus fills the background, draws the
 * border and changes the tint.
 */
@Composable
private fun PickerIconButton(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    highlighted: Boolean = false
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    val compact = isCompactDevice()
    val size = if (compact) 34.dp else 42.dp
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(if (focused) LivaColors.accent else Color.Transparent)
            .border(1.dp, if (focused) LivaColors.accentLight else Color.Transparent, shape)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { confirmKey(it, onClick) }
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // Focus wins over highlighted, so a highlighted button shows the focus colour while
        // focused and red only when not focused.
        val tint = when {
            focused -> LivaColors.onAccent
            highlighted -> Color(0xFFFF5C5C)
            else -> LivaColors.textSecondary
        }
        Icon(
            imageVector = icon,
            contentDescription = description,
            modifier = Modifier.size(if (compact) 18.dp else 21.dp),
            tint = tint
        )
    }
}

@Composable
fun PlaylistPickerButton(
    language: AppLanguage,
    firstRef: zr0? = null,
    secondRef: zr0? = null,
    thirdRef: zr0? = null,
    fourthRef: zr0? = null,
    fifthRef: zr0? = null,
    leadingSpace: Dp = 0.dp,
    trailingSpace: Dp = 0.dp
) {
    val context = LocalContext.current
    val selectedIds by MergedSources.selectedIds.collectAsState()
    // Ne montre le bouton que s'il y a au moins 2 comptes.
    val accounts = remember(selectedIds) { PlaylistAccounts.list(context) }

    // This return comes before the effect and the open state, so neither exists with fewer than
    // two accounts. If the count drops below two, any open dialog goes away and its state is lost.
    if (accounts.size < 2) return
    // Keyed on Unit, so this runs once each time the button enters composition, not on every
    // selection change.
    LaunchedEffect(Unit) { MergedSources.refresh(context) }
    var open by remember { mutableStateOf(false) }
    val count = selectedIds.size
    // Spacers are added only for positive sizes, so the default 0.dp adds no node.
    if (leadingSpace > 0.dp) Spacer(Modifier.size(leadingSpace))
    Box {
        HeaderIconButton(
            pp3.b(),
            pickerStrings(language).title,
            firstRef,
            secondRef,
            thirdRef,
            fourthRef,
            fifthRef,
            1.3f
        ) { open = true }
        // The badge appears only when more than one source is selected. A single selection shows
        // no count.
        if (count > 1) {
            val compact = isCompactDevice()
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        start = 0.dp,
                        top = if (compact) 1.dp else 3.dp,
                        end = if (compact) 1.dp else 3.dp
                    )
                    .size(if (compact) 13.dp else 17.dp)
                    .clip(CircleShape)
                    .background(LivaColors.accent),
                contentAlignment = Alignment.Center
            ) {
                // Font size and line height both come from dp. The digit ignores the system font
                // scale and stays inside the 13 or 17 dp circle. Font padding is removed and the
                // line height trimmed so the digit sits centred.
                Text(
                    text = count.toString(),
                    color = LivaColors.background,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontSize = with(LocalDensity.current) { (if (compact) 8.dp else 10.dp).toSp() },
                        lineHeight = with(LocalDensity.current) { (if (compact) 8.dp else 10.dp).toSp() },
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            LineHeightStyle.Alignment.Center,
                            LineHeightStyle.Trim.Both
                        )
                    )
                )
            }
        }
    }
    if (trailingSpace > 0.dp) Spacer(Modifier.size(trailingSpace))

    // The dialog is outside the Box and after the trailing spacer. Dismissing it resets open to
    // false.
    if (open) {
        PlaylistPickerDialog(language, { open = false })
    }
}
