/*
 * Builds the settings screen: a parental gate, then a searchable menu of sections beside a pane
 * with the chosen section's settings, or the two in turn on phones. The screen keeps its state in
 * remembered values: whether it is unlocked, the selected section, whether a phone shows a
 * section, an open tool and the search text. The category and channel tools replace the whole
 * screen until their close callback resets the tool. Menu rows write the selected section and pane
 * flag through settingsSectionAction. sectionTitle gives both the menu labels and the text that
 * the search matches.
 */
package com.galvotia.player.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.AppLanguageSwitch
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.ParentalUi
import com.galvotia.player.ui.common.isPhoneLayout
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.livaButtonIconSize
import com.galvotia.player.ui.common.livaButtonSize
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

/** A full-screen tool opened from a section, shown in place of the settings. */
private enum class SettingsTool { NONE, CATEGORIES, CHANNELS }

/**
 * The settings: a menu of sections and the settings of the chosen one. [openAccounts] opens on
 * the accounts; [onAccountsChanged] runs after playlists are added, edited, activated or deleted.
 * With "lock settings" on, the parental code is asked first.
 */
@Composable
fun SettingsScreen(
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    onClose: () -> Unit,
    openAccounts: Boolean = false,
    onAccountsChanged: () -> Unit = {},
) {
    val context = LocalContext.current
    val settings = rememberAppSettings()
    // Remembered with the context as key, so the TV check runs once rather than on every
    // recomposition.
    val isTv = remember(context) { isTvDevice(context) }
    val phone = isPhoneLayout()
    // The code is asked once per opening; leaving settings locks them again.
    var unlocked by remember { mutableStateOf(!(settings.lockSettings && settings.parentalEnabled)) }
    // Runs once, on first composition. The callback sets unlocked, which restarts the focus effect
    // below. Because unlocked is only read from settings at first composition, changing the lock
    // settings while the screen is open does not lock it again.
    LaunchedEffect(Unit) { if (!unlocked) ParentalUi.ask { unlocked = true } }
    // Kept as a MutableState object rather than only a delegate, so settingsSectionAction can
    // write it from outside this function.
    val selectedState = remember { mutableStateOf(if (openAccounts) SettingsSection.ACCOUNTS else SettingsSection.APPEARANCE) }
    var selected by selectedState
    // On phones the menu and a section take the whole screen in turn.
    val showingSectionState = remember { mutableStateOf(openAccounts) }
    var showingSection by showingSectionState
    // NONE shows the settings. Any other value returns early below and shows that tool in place of
    // the whole screen.
    var tool by remember { mutableStateOf(SettingsTool.NONE) }
    var query by remember { mutableStateOf("") }
    // Attached to the first visible menu row, so TV focus lands at the top of the filtered list.
    val menuFocus = remember { FocusRequester() }

    // Disabled while a tool is open, so this handler takes no back presses then. On a phone
    // showing a section, back returns to the menu; otherwise it closes settings, as the on-screen
    // back button does.
    BackHandler(tool == SettingsTool.NONE) {
        if (phone && showingSection) showingSection = false else onClose()
    }
    // Keyed on unlocked, so it runs again once the code is accepted. After a 160 ms wait it
    // focuses the first menu row. runCatching absorbs the exception requestFocus throws when no
    // row holds the requester, such as when the search matches nothing.
    LaunchedEffect(isTv, unlocked) {
        if (!isTv || !unlocked) return@LaunchedEffect
        delay(160)
        runCatching { menuFocus.requestFocus() }
    }

    // All state is remembered above this early return, so the selected section, the phone pane and
    // the query survive while a tool is open and after it closes.
    when (tool) {
        SettingsTool.CATEGORIES -> {
            CategoryManagerScreen(language, serverUrl, username, password) { tool = SettingsTool.NONE }
            return
        }
        SettingsTool.CHANNELS -> {
            ChannelManagerScreen(language, serverUrl, username, password) { tool = SettingsTool.NONE }
            return
        }
        SettingsTool.NONE -> {}
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(LivaColors.background)
            .then(stableInsets())
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                BackButton { if (phone && showingSection) showingSection = false else onClose() }
                Spacer(Modifier.width(16.dp))
                // Thin accent bar between the back button and the title.
                Box(Modifier.width(4.dp).height(30.dp).background(LivaColors.accent, RoundedCornerShape(4.dp)))
                Spacer(Modifier.width(12.dp))
                Text(
                    tr(language, R.string.settings), Modifier.weight(1f), color = LivaColors.textPrimary,
                    fontSize = 20.sp, fontWeight = FontWeight.Bold,
                )
                // Search appears only once unlocked and only while the menu is visible. A phone
                // showing a section hides it.
                if (unlocked && !(phone && showingSection)) {
                    MenuSearch(query, tr(language, R.string.settings_search_hint)) { query = it }
                }
            }
            Spacer(Modifier.height(12.dp))
            // While locked, only a lock icon and a picker are shown. Tapping the picker asks for
            // the code again, for example after the first prompt was dismissed. The return skips
            // the menu and the content.
            if (!unlocked) {
                Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                    Icon(Icons.Filled.Lock, null, Modifier.size(40.dp), tint = LivaColors.accent)
                    Spacer(Modifier.height(12.dp))
                    SettingPicker(tr(language, R.string.parental_code), tr(language, R.string.the_code_will_be_asked_to_open_settings), "") {
                        ParentalUi.ask { unlocked = true }
                    }
                }
                return@Column
            }
            // Trimmed, so a query of "  aud " searches for "aud". An empty needle keeps every
            // section. The match ignores case and runs against the translated title in the current
            // language; hints are not searched.
            val needle = query.trim()
            val sections = SettingsSection.entries.filter { needle.isEmpty() || sectionTitle(language, it).contains(needle, true) }
            Row(Modifier.fillMaxSize()) {
                // Tablets and TVs always show the menu. Phones show it only when no section is
                // open.
                if (!phone || !showingSection) {
                    Column(
                        Modifier
                            .then(if (phone) Modifier.fillMaxWidth() else Modifier.width(270.dp))
                            .fillMaxHeight()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        if (sections.isEmpty()) {
                            Text(tr(language, R.string.settings_search_none), color = LivaColors.textMuted, fontSize = 13.sp)
                        }
                        // Only the row at index 0 of the filtered list gets the requester, so
                        // narrowing the search moves it to whichever section now comes first.
                        // Phones never mark a row as selected, since the menu and section aren't
                        // on screen together.
                        sections.forEachIndexed { index, section ->
                            SectionRow(
                                sectionTitle(language, section),
                                sectionHint(language, section),
                                section == selected && !phone,
                                if (index == 0) menuFocus else null,
                            ) { settingsSectionAction(section, selectedState, showingSectionState) }
                        }
                    }
                }
                if (!phone) Spacer(Modifier.width(18.dp))
                // The pane takes the remaining width on larger screens. On phones it takes the
                // whole row, but only when a section is open.
                if (!phone || showingSection) {
                    Box(Modifier.weight(1f).fillMaxHeight()) {
                        // The lambda lets a section part open a tool by setting the tool state of
                        // SettingsScreen.
                        SectionContent(
                            language, selected, serverUrl, username, password, onAccountsChanged,
                            { tool = it },
                        )
                    }
                }
            }
        }
    }
}

/** Shows a section; on phones it replaces the menu. */
internal fun settingsSectionAction(
    section: SettingsSection,
    selected: androidx.compose.runtime.MutableState<SettingsSection>,
    showingSection: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The flag is also set on tablets and TVs, where it changes nothing, because every place that
    // reads it also checks phone.
    selected.value = section
    showingSection.value = true
}

/** The settings of one section, made of the section parts that cover it. */
@Composable
private fun SectionContent(
    language: AppLanguage,
    section: SettingsSection,
    serverUrl: String,
    username: String,
    password: String,
    onAccountsChanged: () -> Unit,
    openTool: (SettingsTool) -> Unit,
) {
    // Used only by the category choice entry, to find the active playlist account.
    val context = LocalContext.current
    // The accounts list and the guide scroll by themselves.
    when (section) {
        // Accounts and guide return before the scrolling Column, so they are not wrapped in it.
        SettingsSection.ACCOUNTS -> {
            AccountsList(language, onAccountsChanged, modifier = Modifier.fillMaxSize())
            return
        }
        SettingsSection.GUIDE -> {
            GuideSection(language)
            return
        }
        else -> {}
    }
    // Every other section stacks its parts in one vertical scroll.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        when (section) {
            SettingsSection.APPEARANCE -> {
                // The choices are keyed by language code. A picked code is looked up among
                // AppLanguage entries; a code with no match does nothing, and a match goes to
                // AppLanguageSwitch.change.
                SettingOptions(
                    tr(language, R.string.language),
                    "",
                    AppLanguage.entries.map { SettingChoice(it.code, it.nativeName, it.code) },
                    language.code,
                    { code -> AppLanguage.entries.firstOrNull { it.code == code }?.let { AppLanguageSwitch.change(it) } },
                )
                // The same part composables serve several sections, each called with the
                // SettingsPart that section covers; LIVE, for example, combines three parts.
                AppearanceSection(language, SettingsPart.APPEARANCE)
            }
            SettingsSection.HOME -> AppearanceSection(language, SettingsPart.HOME)
            SettingsSection.LIVE -> {
                AppearanceSection(language, SettingsPart.LIVE)
                PlayerSection(language, SettingsPart.LIVE)
                RemoteSection(language, SettingsPart.LIVE)
            }
            SettingsSection.CATEGORIES -> {
                SettingGroup(tr(language, R.string.channels_and_categories))
                SettingPicker(tr(language, R.string.manage_categories), tr(language, R.string.hide_reorder_rename_saved_per_account), "") {
                    openTool(SettingsTool.CATEGORIES)
                }
                SettingPicker(tr(language, R.string.manage_channels), tr(language, R.string.hide_rename_set_a_number_and_a_logo), "") {
                    openTool(SettingsTool.CHANNELS)
                }
                SettingPicker(tr(language, R.string.category_choice_menu), tr(language, R.string.category_choice_menu_desc), "") {
                    // Takes the server and login from the active playlist account, not from this
                    // screen's parameters. With no active account, the tap does nothing.
                    PlaylistAccounts.active(context)?.let {
                        CategoryChoice.open(CategoryChoice.Target(it.serverUrl, it.username, it.password, it.label))
                    }
                }
            }
            SettingsSection.VOD -> {
                AppearanceSection(language, SettingsPart.VOD)
                PlayerSection(language, SettingsPart.VOD)
            }
            SettingsSection.PLAYER -> {
                PlayerSection(language, SettingsPart.PLAYER)
                RemoteSection(language, SettingsPart.PLAYER)
            }
            SettingsSection.AUDIO -> PlayerSection(language, SettingsPart.AUDIO)
            SettingsSection.EPG -> SystemSection(language, serverUrl, username, password, SettingsPart.EPG)
            SettingsSection.NETWORK -> {
                PlayerSection(language, SettingsPart.NETWORK)
                SystemSection(language, serverUrl, username, password, SettingsPart.NETWORK)
            }
            SettingsSection.PARENTAL -> RemoteSection(language, SettingsPart.PARENTAL)
            SettingsSection.SYSTEM -> {
                AppearanceSection(language, SettingsPart.SYSTEM)
                PlayerSection(language, SettingsPart.SYSTEM)
                SystemSection(language, serverUrl, username, password, SettingsPart.SYSTEM)
                BackupUi(language)
            }
            SettingsSection.ABOUT -> AboutSection(language, serverUrl, username, password)
            else -> {}
        }
        // Leaves room below the last setting at the bottom of the scroll.
        Spacer(Modifier.height(18.dp))
    }
}

/**
 * Used both as the menu label and as the text the search matches.
 */
private fun sectionTitle(language: AppLanguage, section: SettingsSection): String = tr(
    language,
    when (section) {
        SettingsSection.ACCOUNTS -> R.string.accounts_and_playlists
        SettingsSection.APPEARANCE -> R.string.interface_and_appearance
        SettingsSection.HOME -> R.string.home_rows
        SettingsSection.LIVE -> R.string.live_tv
        SettingsSection.CATEGORIES -> R.string.channels_and_categories
        SettingsSection.VOD -> R.string.movies_and_series
        SettingsSection.PLAYER -> R.string.player_and_display
        SettingsSection.AUDIO -> R.string.audio_and_subtitles
        SettingsSection.EPG -> R.string.programme_guide_2
        SettingsSection.NETWORK -> R.string.network
        SettingsSection.PARENTAL -> R.string.parental_control
        SettingsSection.SYSTEM -> R.string.system_and_maintenance
        SettingsSection.GUIDE -> R.string.user_guide_2
        SettingsSection.ABOUT -> R.string.about
    },
)

/**
 * Only four sections have a hint; the empty string makes SectionRow skip the second line. NETWORK
 * joins two translated labels with " · ".
 */
private fun sectionHint(language: AppLanguage, section: SettingsSection): String = when (section) {
    SettingsSection.LIVE -> tr(language, R.string.settings_live_card_desc)
    SettingsSection.VOD -> tr(language, R.string.settings_vod_card_desc)
    SettingsSection.CATEGORIES -> tr(language, R.string.hide_sort_rename)
    SettingsSection.NETWORK -> tr(language, R.string.secure_dns) + " · " + tr(language, R.string.speed_test)
    else -> ""
}

/**
 * A menu row. Focus tracked locally takes precedence over selection: a focused row gets the focus
 * fill and a 2 dp accent border, a selected one the selected fill and a 1 dp accent border, and
 * any other row the surface colour with the plain border.
 */
@Composable
private fun SectionRow(title: String, hint: String, selected: Boolean, focusRequester: FocusRequester?, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(11.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                when {
                    focused -> LivaColors.softFocus(LivaColors.focusedFill)
                    selected -> LivaColors.selectedFill
                    else -> LivaColors.surface
                },
                shape,
            )
            .border(if (focused) 2.dp else 1.dp, if (focused || selected) LivaColors.accent else LivaColors.border, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 11.dp),
    ) {
        // Title colour follows the same order as the fill: focused, then selected, then plain.
        // Long titles end in an ellipsis on one line.
        Text(
            title,
            color = if (focused) LivaColors.onFocus(LivaColors.accentLight) else if (selected) LivaColors.accent else LivaColors.textPrimary,
            fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        if (hint.isNotEmpty()) {
            Text(hint, color = LivaColors.onFocusIf(focused, LivaColors.textSecondary), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Square back button sized by the shared button helpers. It uses the same focus fill and border
 * pattern as a menu row, with no selected state.
 */
@Composable
private fun BackButton(onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Box(
        Modifier
            .size(livaButtonSize())
            .background(if (focused) LivaColors.softFocus(LivaColors.focusedFill) else LivaColors.surface, RoundedCornerShape(12.dp))
            .border(if (focused) 2.dp else 1.dp, if (focused) LivaColors.accent else LivaColors.border, RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(livaButtonIconSize()), tint = LivaColors.accent)
    }
}

/**
 * Fixed-width, single-line search field whose text colour, size and cursor follow the app colours.
 */
@Composable
private fun MenuSearch(value: String, hint: String, onChange: (String) -> Unit) {
    val shape = RoundedCornerShape(11.dp)
    Box(
        Modifier
            .width(260.dp)
            .height(42.dp)
            .background(LivaColors.surfaceDeep, shape)
            .border(1.dp, LivaColors.border, shape)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint is drawn under the text field in the same Box and only while the value is
        // empty, so it acts as a placeholder.
        if (value.isEmpty()) Text(hint, color = LivaColors.textMuted, fontSize = 13.sp)
        BasicTextField(
            value, onChange, Modifier.fillMaxWidth(), singleLine = true,
            textStyle = TextStyle(color = LivaColors.textPrimary, fontSize = 13.sp),
            cursorBrush = SolidColor(LivaColors.accent),
        )
    }
}
