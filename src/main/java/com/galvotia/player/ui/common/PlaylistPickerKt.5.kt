package com.galvotia.player.ui.common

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistHealth
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

private val ActiveGreen = Color(0xFF4ADE80)
private val DangerRed = Color(0xFFFF5C5C)

@Composable
private fun PlaylistRow(
    account: PlaylistAccount,
    selected: Boolean,
    showCheckbox: Boolean,
    checked: Boolean,
    active: Boolean,
    health: PlaylistHealth.Result?,
    healthChecking: Boolean,
    compact: Boolean,
    dimmed: Boolean,
    language: AppLanguage,
    onClick: () -> Unit,
    onUpdate: () -> Unit,
    onShare: () -> Unit,
    onEdit: () -> Unit,
    onDelete: (() -> Unit)?,
    onToggleSelect: () -> Unit,
    onCategories: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clip comes before background and clickable so the fill and ripple follow the rounded
    // corners. Padding comes after clickable, so the whole padded area takes taps.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                when {
                    selected -> LivaColors.accent.copy(alpha = 0.14f)
                    else -> LivaColors.surfaceVariant
                }
            )
            .clickable(onClick = onClick)
            .padding(horizontal = if (compact) 10.dp else 14.dp, vertical = if (compact) 9.dp else 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In checkbox mode the leading icon shows the checked state, tinted red, instead of the
        // selection state. Selection still drives the row background and bold label.
        if (showCheckbox) {
            Icon(
                if (checked) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (checked) DangerRed else LivaColors.textSecondary,
                modifier = Modifier.size(if (compact) 20.dp else 24.dp)
            )
        } else {
            Icon(
                if (selected) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (selected) LivaColors.accent else LivaColors.textSecondary,
                modifier = Modifier.size(if (compact) 20.dp else 24.dp)
            )
        }
        Spacer(Modifier.width(if (compact) 8.dp else 12.dp))
        Box(
            Modifier
                .size(if (compact) 32.dp else 42.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(account.accentColor.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center
        ) {
            // Shows one UTF-16 char of the trimmed label. A blank label gives an empty badge.
            // uppercase() can return more than one char for some letters.
            Text(
                account.label.trim().take(1).uppercase(),
                color = account.accentColor,
                fontWeight = FontWeight.Bold,
                fontSize = if (compact) 14.sp else 17.sp
            )
        }
        Spacer(Modifier.width(if (compact) 8.dp else 12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    account.label,
                    color = LivaColors.textPrimary,
                    fontSize = if (compact) 14.sp else 16.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                if (active) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        tr(language, R.string.active),
                        color = ActiveGreen,
                        fontWeight = FontWeight.Bold,
                        fontSize = if (compact) 9.sp else 10.sp,
                        maxLines = 1,
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(ActiveGreen.copy(alpha = 0.12f))
                            .border(1.dp, ActiveGreen.copy(alpha = 0.55f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
            }
            Spacer(Modifier.size(2.dp))
            Text(
                account.summary,
                color = LivaColors.textSecondary,
                fontSize = if (compact) 10.sp else 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The chip also appears while a check runs with no result yet. If a result exists and a
        // check is also running, the chip shows the old result, not "checking".
        if (health != null || healthChecking) {
            Spacer(Modifier.width(8.dp))
            HealthChip(language, health, compact)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            PickerIconButton(Icons.Filled.FilterList, tr(language, R.string.category_choice_button), onCategories)
            Spacer(Modifier.width(4.dp))
            PickerIconButton(Icons.Filled.Refresh, tr(language, R.string.update), onUpdate)
            Spacer(Modifier.width(4.dp))
            PickerIconButton(Icons.Filled.Send, tr(language, R.string.remote_send), onShare)
            Spacer(Modifier.width(4.dp))
            PickerIconButton(Icons.Filled.Edit, tr(language, R.string.edit), onEdit)
            // The delete button is left out entirely when no handler is given, rather than shown
            // disabled.
            if (onDelete != null) {
                Spacer(Modifier.width(4.dp))
                PickerIconButton(Icons.Filled.Delete, tr(language, R.string.delete), onDelete, true)
            }
        }
    }
}

// A null result means the check is still running.
@Composable
private fun HealthChip(language: AppLanguage, health: PlaylistHealth.Result?, compact: Boolean) {
    // Order matters. A null result or isUnknown wins first. isDead is tested before isValid, so a
    // result flagged both dead and valid is still coloured as a warning.
    val color = when {
        health == null -> LivaColors.textSecondary.copy(alpha = 0.62f)
        health.isUnknown -> LivaColors.textSecondary.copy(alpha = 0.62f)
        health.isDead -> LivaColors.warning
        health.isValid -> LivaColors.success
        else -> LivaColors.warning
    }
    // The label has no dead branch. A dead result gets the valid or invalid label from isValid,
    // while its colour comes from isDead above.
    val label = when {
        health == null -> tr(language, R.string.playlist_health_checking_label)
        health.isUnknown -> tr(language, R.string.playlist_health_unknown_label)
        health.isValid -> tr(language, R.string.playlist_health_valid_label)
        else -> tr(language, R.string.playlist_health_invalid_label)
    }
    Text(
        label,
        color = color,
        fontWeight = FontWeight.Bold,
        fontSize = if (compact) 9.sp else 10.sp,
        maxLines = 1,
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(6.dp))
            .border(1.dp, color.copy(alpha = 0.55f), RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

@Composable
private fun TypeChip(label: String, count: Int, selected: Boolean, compact: Boolean, onClick: () -> Unit) {
    // Focus is tracked here so D-pad focus can restyle the chip. Focus takes priority over
    // selection in both fill and border.
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(
                when {
                    focused -> LivaColors.accent
                    selected -> ActiveGreen.copy(alpha = 0.18f)
                    else -> LivaColors.surface
                }
            )
            .border(
                1.dp,
                when {
                    focused -> LivaColors.accent
                    selected -> ActiveGreen
                    else -> LivaColors.border
                },
                CircleShape
            )
            .onFocusChanged { focused = it.isFocused }
            .onPreviewKeyEvent { event -> confirmKey(event, onClick) }
            .clickable(onClick = onClick)
            .padding(horizontal = if (compact) 10.dp else 14.dp, vertical = if (compact) 4.dp else 7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            color = if (focused) LivaColors.onAccent else LivaColors.textPrimary,
            fontWeight = FontWeight.Bold,
            fontSize = if (compact) 12.sp else 14.sp,
            maxLines = 1
        )
        Spacer(Modifier.width(if (compact) 4.dp else 6.dp))
        Text(
            count.toString(),
            color = if (focused) LivaColors.onAccent else if (selected) ActiveGreen else LivaColors.textSecondary,
            fontSize = if (compact) 12.sp else 14.sp,
            maxLines = 1
        )
    }
}

/** "502 סרטים", "32 סדרות" — count + the right noun for that section. */
private fun FilteredGroup.headerCaption(language: AppLanguage): String {
    val noun = tr(
        language,
        when (this) {
            FilteredGroup.Movies -> R.string.playlist_picker_noun_movies
            FilteredGroup.Series -> R.string.playlist_picker_noun_series
            FilteredGroup.Items -> R.string.playlist_picker_noun_items
        }
    )
    // The count always comes first and the noun never varies with the count. For example, 1 and
    // 502 both use the same plural string.
    return "$filteredItems $noun"
}
