package com.galvotia.player.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

private val DangerRed = Color(0xFFFF5C5C)

/** Confirmation dialog for deleting several playlists: reports true on Delete, false otherwise. */
@Composable
private fun ManyDeleteDialog(
    language: AppLanguage,
    names: List<String>,
    onResult: (Boolean) -> Unit,
) {
    val cancelFocus = remember { FocusRequester() }

    // Автофокус на Cancel — безопасное действие.
    LaunchedEffect(Unit) {
        // Waits 120 ms so the dialog window can compose and attach the Cancel button before focus
        // is requested.
        delay(120)
        try {
            cancelFocus.requestFocus()
        } catch (e: Throwable) {
            // The button may not be attached yet; focus simply stays where it is.
        }
    }
    // Back or an outside tap reports false, the same as Cancel.
    Dialog(
        onDismissRequest = { onResult(false) },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        HideSystemBarsInDialog()
        val shape = RoundedCornerShape(16.dp)
        val screenHeight = LocalConfiguration.current.screenHeightDp
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth(0.9f)
                .heightIn(max = (screenHeight * 0.9f).dp)
                .clip(shape)
                .background(LivaColors.surfaceDeep)
                .border(1.dp, LivaColors.border, shape)
                .padding(16.dp),
        ) {
            // The count is passed as the format argument, so the title matches the number of
            // names.
            Text(
                text = tr(language, R.string.playlist_delete_many_title, names.size),
                color = LivaColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            // A long list stops at three lines with an ellipsis. An empty list shows nothing here.
            Text(
                text = names.joinToString(", "),
                color = LivaColors.accentLight,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = tr(language, R.string.playlist_delete_many_text),
                color = LivaColors.textSecondary,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PickerButton(
                    text = tr(language, R.string.cancel),
                    onClick = { onResult(false) },
                    focusRequester = cancelFocus,
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Delete has no focus requester, so it is reached only by moving focus from
                // Cancel.
                PickerButton(
                    text = tr(language, R.string.delete),
                    onClick = { onResult(true) },
                    danger = true,
                )
            }
        }
    }
}

/**
 * This is a focusable button for remote or keyboard use, styled by focus. If compact and medium
 * are both set, compact wins.
 */
@Composable
private fun PickerButton(
    text: String,
    onClick: () -> Unit,
    compact: Boolean = false,
    medium: Boolean = false,
    danger: Boolean = false,
    focusRequester: FocusRequester? = null,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    val hPad = if (compact) 10.dp else if (medium) 12.dp else 18.dp
    val vPad = if (compact) 6.dp else if (medium) 8.dp else 10.dp
    // Focus colours override the danger red. onFocusChanged sits before clickable so it sees the
    // focus target that clickable adds. Padding comes last, so it falls inside the background and
    // border.
    Text(
        text = text,
        color = if (focused) LivaColors.onAccent else if (danger) DangerRed else LivaColors.textPrimary,
        fontSize = if (compact) 12.sp else if (medium) 13.sp else 14.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = (if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .clip(shape)
            .background(if (focused) LivaColors.accent else LivaColors.surface)
            .border(
                1.dp,
                if (focused) LivaColors.accent else LivaColors.border,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                confirmKey(event, onClick)
            }
            .clickable(onClick = onClick)
            .padding(
                horizontal = hPad,
                vertical = vPad,
            ),
    )
}
