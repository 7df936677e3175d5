/*
 * Builds one part of the settings screen, appearance, lists and grids, home rows or system, and
 * draws only the blocks whose `part` check matches. Controls read their current value from the
 * `rememberAppSettings()` snapshot or from shared UI objects (`LivaColors`, `TextScale`, `UiZoom`,
 * `LiveNavMode`, `HomeRowsOff`). They write changes back through `SettingsStore.update` with a
 * copied settings value, or through those objects' select and set calls, which all take the
 * context. The private pickers draw the accent swatches and the theme-style cards. Each swatch and
 * card keeps its own focus flag, which drives its border, fill and scale.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.DisplayModeOverride
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.ThemeMode
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.home.HomeRowsOff
import com.galvotia.player.ui.live.LiveNavMode
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.theme.TextScale
import com.galvotia.player.ui.theme.ThemeStyle
import com.galvotia.player.ui.theme.UiZoom
import kotlin.math.round

/**
  Appearance, lists & grids, home rows and system settings.
 */

// Preset swatches offered by the accent picker, as ARGB values.
private val ACCENT_PRESETS = listOf(
    0xFFFF7617L, 0xFFE53935L, 0xFFFFC107L, 0xFFD4AF37L, 0xFF22C55EL, 0xFF14B8A6L,
    0xFF0EA5E9L, 0xFF2F80EDL, 0xFF1E40AFL, 0xFF8B5CF6L, 0xFFEC4899L, 0xFF9CA3AFL,
)

/**
 * Every block is guarded by its own `part` test, so APPEARANCE, LIVE, VOD, HOME and SYSTEM each
 * get a disjoint set of controls, and only the trailing spacer is shared. A `part` that matches
 * none of the checks renders just that spacer.
 */
@Composable
fun AppearanceSection(language: AppLanguage, part: SettingsPart) {
    val context = LocalContext.current
    // `s` is a snapshot of the stored settings. Each writer copies the latest value with one field
    // changed, so the other fields keep their stored values.
    val s = rememberAppSettings()

    Column(Modifier.fillMaxWidth()) {

        if (part == SettingsPart.APPEARANCE) {
        SettingGroup(tr(language, R.string.theme))
        }

        if (part == SettingsPart.APPEARANCE) {
        // The current key comes from `LivaColors.soft`, and the callback sends `it == "soft"`. Any
        // key other than "soft" therefore selects classic.
        SettingOptions(
            tr(language, R.string.ui_style),
            tr(language, R.string.ui_style_hint),
            listOf(SettingChoice("classic", tr(language, R.string.ui_style_classic)), SettingChoice("soft", tr(language, R.string.ui_style_soft))),
            if (LivaColors.soft) "soft" else "classic",
            { LivaColors.selectSoft(context, it == "soft") },
        )
        }

        // The theme style: background, accent and glow together.
        if (part == SettingsPart.APPEARANCE) {
        ThemeStylePicker(language)
        }

        // Replaces the style's accent colour with a chosen preset.
        if (part == SettingsPart.APPEARANCE) {
        AccentColorPicker(language)
        }

        // Light / Dark / System. The player, full screen and splash stay dark.
        if (part == SettingsPart.APPEARANCE) {
        // The keys round-trip through `ThemeMode`: each chip's key is `ThemeMode.X.key`, and the
        // chosen key is turned back into a mode with `ThemeMode.from` before being copied into the
        // settings.
        SettingOptions(
            tr(language, R.string.appearance),
            tr(language, R.string.the_player_full_screen_and_splash_stay),
            listOf(
                SettingChoice(ThemeMode.DARK.key, tr(language, R.string.dark)),
                SettingChoice(ThemeMode.LIGHT.key, tr(language, R.string.light)),
                SettingChoice(ThemeMode.SYSTEM.key, tr(language, R.string.system)),
            ),
            s.theme.key,
            { key -> SettingsStore.update(context) { it.copy(theme = ThemeMode.from(key)) } },
        )
        }

        // Text size — only makes text bigger or smaller.
        if (part == SettingsPart.APPEARANCE) {
        SettingOptions(
            tr(language, R.string.text_size),
            tr(language, R.string.only_makes_text_bigger_or_smaller),
            listOf(
                SettingChoice("0.9", tr(language, R.string.small)),
                SettingChoice("1.0", tr(language, R.string.normal)),
                SettingChoice("1.1", tr(language, R.string.large)),
                SettingChoice("1.2", tr(language, R.string.extra_large), tr(language, R.string.xl)),
            ),
            when (com.galvotia.player.ui.theme.TextScale.value) {
                // This matches floats exactly. A stored scale that is none of 0.9f, 1.1f or 1.2f,
                // for example 0.95f, falls to the else branch and shows Normal as selected. On the
                // write side, a key that fails to parse becomes 1.0f.
                0.9f -> "0.9"
                1.1f -> "1.1"
                1.2f -> "1.2"
                else -> "1.0"
            },
            { TextScale.select(context, it.toFloatOrNull() ?: 1.0f) },
        )
        }

        // Whole-interface size, only on TV devices.
        if (part == SettingsPart.APPEARANCE) {
        // On devices where `isTvDevice` is false, this control is not shown at all, and the
        // current zoom stays as stored.
        if (isTvDevice(context)) {
            SettingOptions(
                tr(language, R.string.screen_size),
                tr(language, R.string.enlarges_the_whole_interface_text),
                UiZoom.levels.map { l ->
                    val p = round(l * 100).toInt()
                    // Each zoom level becomes an integer-percent key. For example, a level of 1.25
                    // gives round(125.0) = 125, key "125" and label "125 %". The current value is
                    // passed in the same form as `UiZoom.percent`. Selecting divides back, so
                    // "125" becomes 1.25f, and an unparsable key falls back to 100, which is 1.0f.
                    SettingChoice(p.toString(), "$p %")
                },
                UiZoom.percent.toString(),
                { UiZoom.select(context, (it.toIntOrNull() ?: 100) / 100.0f) },
            )
        }
        }

        if (part == SettingsPart.APPEARANCE) {
        // The keys are `DisplayModeOverride` keys and are mapped back with
        // `DisplayModeOverride.from`, in the same way as the theme mode above.
        SettingOptions(
            tr(language, R.string.display_mode_2),
            tr(language, R.string.normally_detected_on_its_own_force_it),
            listOf(SettingChoice(DisplayModeOverride.AUTO.key, tr(language, R.string.automatic), tr(language, R.string.auto)), SettingChoice(DisplayModeOverride.TV.key, tr(language, R.string.tv)), SettingChoice(DisplayModeOverride.TABLET.key, tr(language, R.string.tablet)), SettingChoice(DisplayModeOverride.PHONE.key, tr(language, R.string.phone))),
            s.displayMode.key,
            { key -> SettingsStore.update(context) { it.copy(displayMode = DisplayModeOverride.from(key)) } },
        )
        }

        // Lists and grids.
        if (part == SettingsPart.LIVE || part == SettingsPart.VOD) {
        // This heading appears for both LIVE and VOD, so each of those parts opens with the same
        // group title.
        SettingGroup(tr(language, R.string.lists_and_grids))
        }

        if (part == SettingsPart.LIVE) {
        // The stored flag is a boolean: "arrows" maps to true, and any other key, including
        // "list", maps to false.
        SettingOptions(
            tr(language, R.string.category_navigation),
            tr(language, R.string.for_live_tv_movies_and_series_list),
            listOf(SettingChoice("list", tr(language, R.string.list)), SettingChoice("arrows", tr(language, R.string.arrows))),
            if (LiveNavMode.arrows) "arrows" else "list",
            { LiveNavMode.select(context, it == "arrows") },
        )
        }

        if (part == SettingsPart.LIVE) {
        // The toggle reflects `s.showChannelLogos` and stores the new state through a settings
        // copy.
        SettingToggle(
            tr(language, R.string.channel_logos),
            tr(language, R.string.hiding_them_makes_long_lists_noticeably),
            s.showChannelLogos,
        ) { on -> SettingsStore.update(context) { it.copy(showChannelLogos = on) } }
        }

        // Menu transparency; a negative stored value shows as 65.
        if (part == SettingsPart.LIVE) {
        // Only the displayed value is substituted. The store keeps its negative value until the
        // slider reports a change, which then writes the slider's value as is.
        com.galvotia.player.ui.settings.SettingSlider(
            tr(language, R.string.menu_transparency),
            tr(language, R.string.menu_transparency_hint),
            if (s.menuTransparency < 0) 65 else s.menuTransparency,
            { value -> SettingsStore.update(context) { it.copy(menuTransparency = value) } },
            language,
        )
        }

        // Poster columns; "0" is automatic.
        if (part == SettingsPart.VOD) {
        // The current key is the stored integer as text. A stored value outside 0 and 4–7, for
        // example 3, matches no chip key. A key that fails to parse is stored as 0, the automatic
        // setting.
        SettingOptions(
            tr(language, R.string.poster_columns),
            tr(language, R.string.movies_and_series_automatic_follows_the),
            listOf(
                SettingChoice("0", tr(language, R.string.automatic), tr(language, R.string.auto)),
                SettingChoice("4", "4"), SettingChoice("5", "5"),
                SettingChoice("6", "6"), SettingChoice("7", "7"),
            ),
            s.posterColumns.toString(),
            { value -> SettingsStore.update(context) { it.copy(posterColumns = value.toIntOrNull() ?: 0) } },
        )
        }

        // Home rows.
        if (part == SettingsPart.HOME) {
        SettingGroup(tr(language, R.string.home_rows))
        }
        if (part == SettingsPart.HOME) {
        // Keyed on `context`, so `HomeRowsOff.ensure` runs when this block first enters
        // composition or when the context changes, not on every recomposition. It also runs before
        // `getOff` below in that first pass. The `true` is only the remembered value and is not
        // used.
        remember(context) {
            HomeRowsOff.ensure(context)
            true
        }
        // `off` holds the keys of hidden rows and is read again on every recomposition.
        val off = com.galvotia.player.ui.home.HomeRowsOff.getOff()
        for ((key, labelRes) in listOf(
            "live" to R.string.live_tv_recently_watched_channels,
            "resume" to R.string.continue_watching,
            "top_movies" to R.string.top_10_movies,
            "top_series" to R.string.top_10_series,
            "movies" to R.string.recently_added_movies,
            "series" to R.string.recently_added_series,
        )) {
            // One toggle is drawn for each of the six row keys. It shows on when the key is absent
            // from `off`, and it passes the key and the new state to `HomeRowsOff.set`.
            SettingToggle(
                tr(language, labelRes),
                tr(language, R.string.home_row_toggle_desc),
                key !in off,
            ) { HomeRowsOff.set(context, key, it) }
        }
        }

        // Animations and standby.
        if (part == SettingsPart.SYSTEM) {
        SettingGroup(tr(language, R.string.animations_and_standby))
        }
        if (part == SettingsPart.SYSTEM) {
        // The launch animation is stored independently of the launch sound below. Each toggle
        // copies only its own field.
        SettingToggle(
            tr(language, R.string.launch_animation),
            tr(language, R.string.the_signal_lock_shown_when_the_app_opens),
            s.launchAnimation,
        ) { on -> SettingsStore.update(context) { it.copy(launchAnimation = on) } }
        }

        if (part == SettingsPart.SYSTEM) {
        // The launch sound toggle reads and writes only `launchSound`.
        SettingToggle(
            tr(language, R.string.launch_sound),
            tr(language, R.string.independent_from_the_animation_you_can),
            s.launchSound,
        ) { on -> SettingsStore.update(context) { it.copy(launchSound = on) } }
        }

        // On-screen volume bar shown briefly when the volume changes.
        if (part == SettingsPart.SYSTEM) {
        // The volume bar toggle reads and writes only `showVolumeBar`.
        SettingToggle(
            tr(language, R.string.on_screen_volume_bar),
            tr(language, R.string.shown_briefly_when_the_volume_changes),
            s.showVolumeBar,
        ) { on -> SettingsStore.update(context) { it.copy(showVolumeBar = on) } }
        }

        // This bottom padding is drawn for every `part`.
        Spacer(Modifier.height(18.dp))
    }
}

/** Grid of accent swatches; the first one (`null`) restores the style's own accent. */
@Composable
private fun AccentColorPicker(language: AppLanguage) {
    // `current` is the custom accent, where null means no override. Colour equality with a swatch
    // marks that swatch as selected, including null matching the first swatch.
    val context = LocalContext.current
    val current = LivaColors.customAccent
    val shape = RoundedCornerShape(11.dp)
    Column(
        Modifier.fillMaxWidth()
            .background(ctlSurface, shape)
            .border(1.dp, ctlBorder, shape)
            .padding(13.dp),
    ) {
        Text(tr(language, R.string.your_colour), color = ctlTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(3.dp))
        Text(tr(language, R.string.replaces_the_style_s_main_colour_buttons), color = ctlTextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(10.dp))
        // That gives 13 entries: the null "style accent" swatch first, then the 12 presets
        // converted from ARGB longs.
        val options = listOf<Color?>(null) + ACCENT_PRESETS.map { Color(it) }
        // `chunked(7)` splits the 13 swatches into a row of 7 and a row of 6. The spacer is added
        // only between rows, not above the first.
        options.chunked(7).forEachIndexed { index, row ->
            if (index > 0) Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (color in row) {
                    // Selecting the null swatch passes null to `selectAccent`, and any other
                    // swatch passes its `Color`.
                    AccentSwatch(color, current == color) { LivaColors.selectAccent(context, color) }
                }
            }
        }
        Spacer(Modifier.height(6.dp))
    }
}

/** One round swatch; `null` shows the current style's accent with an "A". */
@Composable
private fun AccentSwatch(color: Color?, selected: Boolean, onClick: () -> Unit) {
    // The focus flag is local to each swatch. Focus takes priority over selection for the ring
    // colour, while either one thickens the ring to 3 dp.
    var focused by remember { mutableStateOf(false) }
    // The null swatch is previewed in the accent of the current style and light flag, so it shows
    // what clearing the custom accent falls back to.
    val themeAccent = LivaColors.paletteOf(LivaColors.style, LivaColors.light).accent
    val fill = color ?: themeAccent
    // The outer clip and border draw the ring, the 4 dp padding insets it, and the second clip and
    // background fill the inner circle. `onFocusChanged` sits ahead of `clickable` so that it
    // receives the focus of `clickable`'s focus target.
    Box(
        Modifier.size(38.dp)
            .clip(CircleShape)
            .border(
                if (focused || selected) 3.dp else 1.dp,
                if (focused) ctlTextPrimary else if (selected) ctlOrangeLight else ctlBorder,
                CircleShape,
            )
            .padding(4.dp)
            .clip(CircleShape)
            .background(fill)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The null swatch always shows "A", so it never shows the check mark, even when selected.
        if (color == null) {
            Text("A", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        } else if (selected) {
            Icon(Icons.Filled.Check, null, Modifier.size(16.dp), tint = Color.White)
        }
    }
}

/** The style cards, three per row. */
@Composable
private fun ThemeStylePicker(language: AppLanguage) {
    val context = LocalContext.current
    val current = LivaColors.style
    // `light` is read once here and passed to every card, so all previews use the current light or
    // dark variant.
    val light = LivaColors.light
    val shape = RoundedCornerShape(11.dp)
    Column(
        Modifier.fillMaxWidth()
            .background(ctlSurface, shape)
            .border(1.dp, ctlBorder, shape)
            .padding(13.dp),
    ) {
        Text(tr(language, R.string.style), color = ctlTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(3.dp))
        Text(tr(language, R.string.only_changes_the_app_colours_the_day), color = ctlTextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(10.dp))
        // `ThemeStyle` has exactly six entries, as the exhaustive `when` in `ThemeStyleCard`
        // shows, so `chunked(3)` gives two full rows of three.
        ThemeStyle.entries.chunked(3).forEachIndexed { index, row ->
            if (index > 0) Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (style in row) {
                    // `weight(1f)` gives each card in a row an equal share of the width. Selecting
                    // a card passes that style to `LivaColors.select`.
                    ThemeStyleCard(style, light, style == current, Modifier.weight(1f)) { LivaColors.select(context, style) }
                }
            }
        }
        Spacer(Modifier.height(6.dp))
    }
}

/**
  A miniature of the style: its gradient backdrop, a surface panel, an
  accent pill and an accent dot, with the style's name underneath.
 */
@Composable
private fun ThemeStyleCard(style: ThemeStyle, light: Boolean, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The card uses the palette of the style it shows, not the active style, together with the
    // light flag passed in.
    val palette = LivaColors.paletteOf(style, light)
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // The scale animates to whatever `focusScale` returns for the current focus flag, with 1.05f
    // passed in as the focused scale.
    val scale by animateFloatAsState(LivaColors.focusScale(focused, 1.05f), label = "styleCardScale")
    // The display names are fixed strings here and are not passed through `tr`, so they do not
    // change with `language`.
    val name = when (style) {
        ThemeStyle.LIVA -> "GalvoTia"
        ThemeStyle.MIDNIGHT -> "Midnight"
        ThemeStyle.AURORA -> "Aurora"
        ThemeStyle.GLASS -> "Glass"
        ThemeStyle.CYBER -> "Cyberpunk"
        ThemeStyle.EMERALD -> "Emerald"
    }
    // The modifier order matters: scale applies to the whole card including its border, and the
    // clip bounds the background. For fill and border, focus wins over selection, which wins over
    // the default.
    Column(
        modifier.scale(scale)
            .clip(shape)
            .background(
                if (focused) LivaColors.softFocus(ctlFocusedFill)
                else if (selected) ctlSelectedFill
                else ctlSurfaceDeep,
            )
            .border(
                if (focused || selected) 2.dp else 1.dp,
                if (focused) ctlOrangeLight else if (selected) ctlOrange else ctlBorder,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The backdrop is a vertical gradient running from warm glow through cool glow to the
        // background colour, inset by 6 dp for the miniature panel, pill and dot.
        Box(
            Modifier.fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(Brush.verticalGradient(listOf(palette.glowWarm, palette.glowCool, palette.background)))
                .padding(6.dp),
        ) {
            // The surface panel spans 70% of the backdrop width along the top edge, with the
            // palette border.
            Box(
                Modifier.align(Alignment.TopStart)
                    .fillMaxWidth(0.7f)
                    .height(14.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(palette.surface)
                    .border(1.dp, palette.border, RoundedCornerShape(4.dp)),
            )
            // The accent pill blends `accent` into `accentLight` from left to right in the
            // bottom-left corner.
            Box(
                Modifier.align(Alignment.BottomStart)
                    .width(26.dp)
                    .height(9.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(Brush.horizontalGradient(listOf(palette.accent, palette.accentLight))),
            )
            // A solid accent dot sits in the bottom-right corner.
            Box(
                Modifier.align(Alignment.BottomEnd)
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(palette.accent),
            )
        }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The check mark and its 3 dp gap appear only for the selected card, so unselected
            // names start flush.
            if (selected) {
                Icon(
                    Icons.Filled.Check,
                    null,
                    Modifier.size(12.dp),
                    tint = if (focused) LivaColors.onFocus(ctlOrangeLight) else ctlOrange,
                )
                Spacer(Modifier.width(3.dp))
            }
            // The name is limited to one line and ellipsised, because each card is only a third of
            // the row wide. A focused card uses the `onFocus` colour whether it is selected or
            // not.
            Text(
                name,
                color = if (focused) LivaColors.onFocus(ctlOrangeLight)
                else if (selected) LivaColors.onFocusIf(focused, ctlOrange)
                else ctlTextSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
