package com.galvotia.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

/**
 * Getters rather than stored values, so each read picks up the current LivaColors value instead of
 * one fixed when the file loads.
 */
private val surfaceLight: Color
    get() = LivaColors.surface

private val surfaceDark: Color
    get() = LivaColors.surfaceDeep

private val borderDark: Color
    get() = LivaColors.border

private val textPrimary: Color
    get() = LivaColors.textPrimary

private val textSecondary: Color
    get() = LivaColors.textSecondary

private val textMuted: Color
    get() = LivaColors.textMuted

private val neonOrangeLight: Color
    get() = LivaColors.accentLight

private val background: Color
    get() = LivaColors.background

private val neonOrange: Color
    get() = LivaColors.accent

private val focusedFill: Color
    get() = LivaColors.focusedFill

// Fills and outlines the element while it is focused; with hasFocus, also while a child holds focus.
@Composable
private fun Modifier.focusRing(shape: Shape, hasFocus: Boolean = false): Modifier {
    var focused by remember { mutableStateOf(false) }
    // The callback reports the focus target placed after this modifier in the chain, so the caller
    // must add focusable or clickable after focusRing. The flag lives per call site, starting
    // unfocused.
    return this.onFocusChanged { focused = if (hasFocus) it.hasFocus else it.isFocused }
        .background(if (focused) LivaColors.softFocus(focusedFill) else Color.Transparent, shape)
        .border(if (focused) 2.dp else 0.dp, if (focused) neonOrange else Color.Transparent, shape)
}

/**
 * Arguments are positional, so their order must match the ChannelManagerStrings constructor
 * parameters exactly. Each call rebuilds every string for the given language.
 */
private fun strings(language: AppLanguage): ChannelManagerStrings = ChannelManagerStrings(
    tr(language, R.string.manage_channels),
    tr(language, R.string.live_tv),
    tr(language, R.string.search_a_channel),
    tr(language, R.string.no_channels),
    tr(language, R.string.loading_2),
    tr(language, R.string.hidden_3),
    tr(language, R.string.show),
    tr(language, R.string.hide),
    tr(language, R.string.rename),
    tr(language, R.string.number),
    tr(language, R.string.logo),
    tr(language, R.string.show_all_3),
    tr(language, R.string.reset),
    tr(language, R.string.ok_4),
    tr(language, R.string.cancel),
    tr(language, R.string.rename_channel),
    tr(language, R.string.channel_number_2),
    tr(language, R.string.channel_logo),
    tr(language, R.string.image_address_https_leave_empty_to_use),
    tr(language, R.string.pick_a_channel_then_use_the_buttons),
    tr(language, R.string.channels_2)
)
