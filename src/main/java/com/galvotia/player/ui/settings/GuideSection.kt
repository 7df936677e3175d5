/*
 * Builds the user guide as localized chapters, each with a title, an optional intro and label/text
 * lines, and shows them as a vertically scrolling accordion. GuideSection resolves the chapter
 * list once per language and keeps a single expanded index, so opening one chapter collapses any
 * other. Each card reports its vertical position into a shared map during layout. When a chapter
 * opens, an effect waits briefly and then animates the scroll to that stored position.
 * GuideChapterCard draws a chapter's header and, only while it is expanded, its body. An optional
 * FocusRequester from the caller is attached to the first chapter's header.
 */
package com.galvotia.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

/** Uygulamanın seçili diline göre rehber metinleri. */
private fun guideChapters(language: AppLanguage): List<GuideChapter> {
    // Every label and body is resolved immediately through tr with the given language, so the
    // result is plain strings that must be rebuilt when the language changes. The order of this
    // list sets both the number shown on each card (index + 1) and the index stored as the
    // expanded chapter. Chapters passed "" as their intro show no intro paragraph, because the
    // card skips blank intros. The remote-control label "0 – 9" is a literal and is never
    // translated. The arrow_navigation label appears in two chapters, each paired with a different
    // text.
    return listOf(
        GuideChapter(tr(language, R.string.getting_started),
            tr(language, R.string.galvotia_is_a_player_it_provides_no), listOf(
            GuideLine(tr(language, R.string.edit_a_playlist),
                tr(language, R.string.settings_accounts_and_playlists_edit)),
            GuideLine(tr(language, R.string.guide_playlist_filter_label),
                tr(language, R.string.guide_playlist_filter_text)),
            GuideLine(tr(language, R.string.m3u_playlist),
                tr(language, R.string.m3u_url_tab_paste_the_link_from_your)),
            GuideLine(tr(language, R.string.xtream_login),
                tr(language, R.string.enter_the_server_address_http_example)),
            GuideLine(tr(language, R.string.first_load),
                tr(language, R.string.on_first_connection_galvotia_downloads)),
            GuideLine(tr(language, R.string.several_subscriptions),
                tr(language, R.string.settings_accounts_and_playlists_add_a)),
            GuideLine(tr(language, R.string.switching_account),
                tr(language, R.string.on_the_home_screen_the_pill_at_the_top)),
            GuideLine(tr(language, R.string.stalker_portal),
                tr(language, R.string.stalker_tab_enter_the_portal_address_and)),
            GuideLine(tr(language, R.string.sign_in_with_your_phone),
                tr(language, R.string.on_tv_the_sign_in_with_your_phone_button))
        )),
        GuideChapter(tr(language, R.string.the_home_screen), "", listOf(
            GuideLine(tr(language, R.string.display_size_tv),
                tr(language, R.string.on_tv_elements_use_the_phone_mode_size)),
            GuideLine(tr(language, R.string.the_five_cards),
                tr(language, R.string.live_tv_movies_series_multi_screen_and)),
            GuideLine(tr(language, R.string.choosing_or_adding_a_playlist),
                tr(language, R.string.the_pill_at_the_top_left_opens_the)),
            GuideLine(tr(language, R.string.guide_blocked_label),
                tr(language, R.string.guide_blocked_text)),
            GuideLine(tr(language, R.string.guide_solo_label),
                tr(language, R.string.guide_solo_text)),
            GuideLine(tr(language, R.string.guide_hide_categories_label),
                tr(language, R.string.guide_hide_categories_text)),
            GuideLine(tr(language, R.string.hiding_a_tile),
                tr(language, R.string.a_long_press_on_a_tile_by_touch_or_with)),
            GuideLine(tr(language, R.string.recently_watched_channels),
                tr(language, R.string.the_last_ten_channels_you_watched_for)),
            GuideLine(tr(language, R.string.continue_watching),
                tr(language, R.string.movies_and_series_you_started_but_did)),
            GuideLine(tr(language, R.string.top_10_movies_and_series),
                tr(language, R.string.the_ten_best_rated_titles_among_your)),
            GuideLine(tr(language, R.string.the_top_buttons),
                tr(language, R.string.tablet_and_tv_search_guide_sport_and)),
            GuideLine(tr(language, R.string.day_night_button),
                tr(language, R.string.the_sun_moon_icon_at_the_top_of_the_home))
        )),
        GuideChapter(tr(language, R.string.navigation_and_quick_menu),
            tr(language, R.string.every_main_screen_is_one_gesture_away_on),
            listOf(
                GuideLine(tr(language, R.string.left_column_tv_tablet),
                    tr(language, R.string.home_live_tv_guide_sport_movies_series)),
                GuideLine(tr(language, R.string.bottom_bar_phone),
                    tr(language, R.string.home_live_movies_series_and_more_more)),
                GuideLine(tr(language, R.string.private_mode),
                    tr(language, R.string.when_on_nothing_you_watch_is_saved_no))
            )),
        GuideChapter(tr(language, R.string.live_tv),
            tr(language, R.string.categories_on_the_left_channels_in_the),
            listOf(
                GuideLine(tr(language, R.string.categories_tv),
                    tr(language, R.string.a_category_s_channels_appear_as_soon_as)),
                GuideLine(tr(language, R.string.moving_to_the_channels),
                    tr(language, R.string.from_a_category_the_right_arrow_enters)),
                GuideLine(tr(language, R.string.favourites),
                    tr(language, R.string.hold_ok_on_a_channel_or_long_press_on_a)),
                GuideLine(tr(language, R.string.uc_section_special),
                    tr(language, R.string.guide_special_categories_text)),
                GuideLine(tr(language, R.string.list_or_grid),
                    tr(language, R.string.the_button_above_the_channels_switches)),
                GuideLine(tr(language, R.string.fullscreen_and_zapping),
                    tr(language, R.string.in_fullscreen_up_and_down_change_channel)),
                GuideLine(tr(language, R.string.two_matches_at_once),
                    tr(language, R.string.in_full_screen_long_press_another)),
                GuideLine(tr(language, R.string.channel_number),
                    tr(language, R.string.in_fullscreen_type_the_number_straight)),
                GuideLine(tr(language, R.string.programme_guide),
                    tr(language, R.string.the_current_and_next_programmes_appear)),
                GuideLine(tr(language, R.string.arrow_navigation),
                    tr(language, R.string.the_button_at_the_top_switches_between)),
                GuideLine(tr(language, R.string.tv_guide),
                    tr(language, R.string.under_the_player_the_current_and_next)),
                GuideLine(tr(language, R.string.watch_a_show_again_replay),
                    tr(language, R.string.on_channels_with_an_archive_past_shows)),
                GuideLine(tr(language, R.string.replay_live_bar),
                    tr(language, R.string.in_full_screen_a_youtube_style_bar_lets)),
                GuideLine(tr(language, R.string.rewind_without_archive),
                    tr(language, R.string.on_channels_without_an_archive)),
                GuideLine(tr(language, R.string.guide_fav_order_label),
                    tr(language, R.string.guide_fav_order_text)),
                GuideLine(tr(language, R.string.guide_player_favorite_label),
                    tr(language, R.string.guide_player_favorite_text)),
                GuideLine(tr(language, R.string.guide_live_center_label),
                    tr(language, R.string.guide_live_center_text))
            )),
        GuideChapter(tr(language, R.string.tv_guide_alerts_and_sport), "", listOf(
            GuideLine(tr(language, R.string.grid_tv_guide),
                tr(language, R.string.all_channels_and_their_programmes_on_a)),
            GuideLine(tr(language, R.string.search_programmes),
                tr(language, R.string.search_also_finds_tv_guide_programmes)),
            GuideLine(tr(language, R.string.keyword_alerts),
                tr(language, R.string.in_search_save_a_word_team_show_actor_as)),
            GuideLine(tr(language, R.string.reminders_notify_me),
                tr(language, R.string.when_the_programme_starts_a_window)),
            GuideLine(tr(language, R.string.sport_hub),
                tr(language, R.string.matches_found_in_your_channels_guide_by)),
            GuideLine(tr(language, R.string.search_a_match),
                tr(language, R.string.in_sport_hub_the_magnifier_at_the_top))
        )),
        GuideChapter(tr(language, R.string.movies_and_series), "", listOf(
            GuideLine(tr(language, R.string.large_catalogues),
                tr(language, R.string.movies_and_series_are_read_as_you_go)),
            GuideLine(tr(language, R.string.automatic_resume),
                tr(language, R.string.your_position_is_saved_continuously_when)),
            GuideLine(tr(language, R.string.guide_sort_az_label),
                tr(language, R.string.guide_sort_az_text)),
            GuideLine(tr(language, R.string.episodes),
                tr(language, R.string.seasons_are_selected_at_the_top_of_the)),
            GuideLine(tr(language, R.string.guide_season_separators_label),
                tr(language, R.string.guide_season_separators_text)),
            GuideLine(tr(language, R.string.guide_speed_label),
                tr(language, R.string.guide_speed_text)),
            GuideLine(tr(language, R.string.guide_vod_bar_label),
                tr(language, R.string.guide_vod_bar_text)),
            GuideLine(tr(language, R.string.guide_prev_next_label),
                tr(language, R.string.guide_prev_next_text)),
            GuideLine(tr(language, R.string.guide_subtitle_style_label),
                tr(language, R.string.guide_subtitle_style_text)),
            GuideLine(tr(language, R.string.sort_and_search),
                tr(language, R.string.sort_by_newest_name_or_rating_and_search)),
            GuideLine(tr(language, R.string.arrow_navigation),
                tr(language, R.string.as_in_live_tv_the_button_at_the_top))
        )),
        GuideChapter(tr(language, R.string.multi_screen), "", listOf(
            GuideLine(tr(language, R.string.several_channels_at_once),
                tr(language, R.string.pick_an_empty_tile_then_the_channel_to)),
            GuideLine(tr(language, R.string.guide_multi_categories_label),
                tr(language, R.string.guide_multi_categories_text)),
            GuideLine(tr(language, R.string.guide_multi_open_label),
                tr(language, R.string.guide_multi_open_text)),
            GuideLine(tr(language, R.string.resource_cost),
                tr(language, R.string.each_stream_uses_network_and_cpu_if_the))
        )),
        GuideChapter(tr(language, R.string.remote_control),
            tr(language, R.string.shortcuts_available_during_fullscreen), listOf(
            GuideLine(tr(language, R.string.up_down),
                tr(language, R.string.previous_channel_next_channel)),
            GuideLine(tr(language, R.string.left),
                tr(language, R.string.opens_the_channel_list_then_the)),
            GuideLine(tr(language, R.string.ok),
                tr(language, R.string.shows_the_info_bar_programme_technical)),
            GuideLine("0 – 9",
                tr(language, R.string.direct_access_by_channel_number)),
            GuideLine(tr(language, R.string.info),
                tr(language, R.string.shows_the_info_bar_programme_resolution)),
            GuideLine(tr(language, R.string.info_bar_style),
                tr(language, R.string.guide_info_bar_style_text)),
            GuideLine(tr(language, R.string.guide_ft_bar_label),
                tr(language, R.string.guide_ft_bar_text)),
            GuideLine(tr(language, R.string.last_channel),
                tr(language, R.string.your_remote_s_quick_return_key_switches)),
            GuideLine(tr(language, R.string.ch_ch),
                tr(language, R.string.in_full_screen_moves_to_the_next_or)),
            GuideLine(tr(language, R.string.back),
                tr(language, R.string.closes_whatever_is_open_then_goes_up_one))
        )),
        GuideChapter(tr(language, R.string.phone_and_tv),
            tr(language, R.string.the_phone_and_the_tv_must_be_on_the_same), listOf(
            GuideLine(tr(language, R.string.phone_remote),
                tr(language, R.string.on_the_tv_left_column_remote_scan_the_qr)),
            GuideLine(tr(language, R.string.categories_and_channels_from_the_phone),
                tr(language, R.string.in_the_remote_channels_shows_your)),
            GuideLine(tr(language, R.string.send_to_tv),
                tr(language, R.string.in_the_phone_or_tablet_app_send_to_tv)),
            GuideLine(tr(language, R.string.guide_remote_send_label),
                tr(language, R.string.guide_remote_send_text)),
            GuideLine(tr(language, R.string.guide_baglan_label),
                tr(language, R.string.guide_baglan_text)),
            GuideLine(tr(language, R.string.guide_import_other_label),
                tr(language, R.string.guide_import_other_text))
        )),
        GuideChapter(tr(language, R.string.organising_your_channels),
            tr(language, R.string.settings_channels_and_categories_nothing), listOf(
            GuideLine(tr(language, R.string.hiding),
                tr(language, R.string.remove_categories_and_channels_you_do)),
            GuideLine(tr(language, R.string.renaming_and_reordering),
                tr(language, R.string.give_categories_whatever_name_you_like)),
            GuideLine(tr(language, R.string.custom_numbers),
                tr(language, R.string.give_channels_your_own_numbers_so_you)),
            GuideLine(tr(language, R.string.guide_channel_order_label),
                tr(language, R.string.guide_channel_order_text)),
            GuideLine(tr(language, R.string.move_several_channels),
                tr(language, R.string.guide_multi_move_text)),
            GuideLine(tr(language, R.string.guide_panel_order_label),
                tr(language, R.string.guide_panel_order_text)),
            GuideLine(tr(language, R.string.guide_fixed_categories_label),
                tr(language, R.string.guide_fixed_categories_text)),
            GuideLine(tr(language, R.string.guide_playlist_groups_label),
                tr(language, R.string.guide_playlist_groups_text)),
            GuideLine(tr(language, R.string.guide_home_rows_label),
                tr(language, R.string.guide_home_rows_text))
        )),
        GuideChapter(tr(language, R.string.content_updates), "", listOf(
            GuideLine(tr(language, R.string.why_refresh),
                tr(language, R.string.your_provider_adds_and_removes_content)),
            GuideLine(tr(language, R.string.automatic_2),
                tr(language, R.string.set_a_frequency_in_system_and)),
            GuideLine(tr(language, R.string.guide_update_background_label),
                tr(language, R.string.guide_update_background_text)),
            GuideLine(tr(language, R.string.guide_category_choice_label),
                tr(language, R.string.guide_category_choice_text)),
            GuideLine(tr(language, R.string.guide_stalker_edit_label),
                tr(language, R.string.guide_stalker_edit_text)),
            GuideLine(tr(language, R.string.guide_playlist_check_label),
                tr(language, R.string.guide_playlist_check_text)),
            GuideLine(tr(language, R.string.a_channel_that_vanished),
                tr(language, R.string.before_assuming_a_fault_run_a_refresh)),
            GuideLine(tr(language, R.string.programme_guide_epg),
                tr(language, R.string.settings_system_and_maintenance_xmltv)),
            GuideLine(tr(language, R.string.update_the_epg),
                tr(language, R.string.downloads_the_programme_guide_again)),
            GuideLine(tr(language, R.string.match_epg_channels),
                tr(language, R.string.if_a_channel_has_no_guide_pick_it_and))
        )),
        GuideChapter(tr(language, R.string.picture_sound_and_smoothness),
            tr(language, R.string.settings_player_and_display), listOf(
            GuideLine(tr(language, R.string.decoder),
                tr(language, R.string.leave_it_on_automatic_hardware_mode_is)),
            GuideLine(tr(language, R.string.guide_video_fallback_label),
                tr(language, R.string.guide_video_fallback_text)),
            GuideLine(tr(language, R.string.tunnel_mode),
                tr(language, R.string.guide_tunnel_text)),
            GuideLine(tr(language, R.string.buffer),
                tr(language, R.string.on_an_unstable_connection_a_larger)),
            GuideLine(tr(language, R.string.aspect_ratio),
                tr(language, R.string.if_the_picture_is_stretched_or_black)),
            GuideLine(tr(language, R.string.clock_in_full_screen),
                tr(language, R.string.during_full_screen_playback_the_device)),
            GuideLine(tr(language, R.string.guide_connections_label),
                tr(language, R.string.guide_connections_text)),
            GuideLine(tr(language, R.string.technical_info),
                tr(language, R.string.the_live_info_bar_shows_resolution_frame)),
            GuideLine(tr(language, R.string.low_mode),
                tr(language, R.string.on_an_older_device_this_mode_turns_off)),
            GuideLine(tr(language, R.string.levelled_volume),
                tr(language, R.string.settings_player_playback_comfort_loud)),
            GuideLine(tr(language, R.string.translated_subtitles),
                tr(language, R.string.turn_the_option_on_in_settings_player_in)),
            GuideLine(tr(language, R.string.mini_player_phone_tablet),
                tr(language, R.string.leaving_the_app_during_a_full_screen)),
            GuideLine(tr(language, R.string.background_listening),
                tr(language, R.string.phone_and_tablet_when_on_sound_keeps)),
            GuideLine(tr(language, R.string.data_saver_mobile_data),
                tr(language, R.string.on_mobile_data_video_quality_is_capped)),
            GuideLine(tr(language, R.string.screen_sleep),
                tr(language, R.string.during_playback_the_screen_stays_on_even))
        )),
        GuideChapter(tr(language, R.string.appearance_and_language), "", listOf(
            GuideLine(tr(language, R.string.light_or_dark_theme),
                tr(language, R.string.the_dark_theme_rests_the_eyes_at_night)),
            GuideLine(tr(language, R.string.display_mode),
                tr(language, R.string.galvotia_detects_by_itself_whether_it)),
            GuideLine(tr(language, R.string.language),
                tr(language, R.string.french_turkish_english_german_spanish)),
            GuideLine(tr(language, R.string.colour_styles),
                tr(language, R.string.appearance_style_galvotia_midnight)),
            GuideLine(tr(language, R.string.guide_ui_style_label),
                tr(language, R.string.guide_ui_style_text)),
            GuideLine(tr(language, R.string.guide_settings_search_label),
                tr(language, R.string.guide_settings_search_text)),
            GuideLine(tr(language, R.string.menu_transparency),
                tr(language, R.string.guide_menu_transparency_text)),
            GuideLine(tr(language, R.string.guide_soft_offer_label),
                tr(language, R.string.guide_soft_offer_text)),
            GuideLine(tr(language, R.string.your_colour),
                tr(language, R.string.settings_appearance_pick_the_accent)),
            GuideLine(tr(language, R.string.text_size),
                tr(language, R.string.makes_only_text_bigger_or_smaller)),
            GuideLine(tr(language, R.string.category_navigation),
                tr(language, R.string.choose_list_or_arrows_as_default_for))
        )),
        GuideChapter(tr(language, R.string.parental_control), "", listOf(
            GuideLine(tr(language, R.string.pin_code),
                tr(language, R.string.set_a_four_digit_code_in_remote_startup)),
            GuideLine(tr(language, R.string.forgotten_code),
                tr(language, R.string.the_code_is_stored_on_this_device_only))
        )),
        GuideChapter(tr(language, R.string.if_something_goes_wrong), "", listOf(
            GuideLine(tr(language, R.string.automatic_dns),
                tr(language, R.string.if_your_router_or_provider_cannot_find)),
            GuideLine(tr(language, R.string.a_channel_will_not_start),
                tr(language, R.string.try_another_channel_if_that_one_works)),
            GuideLine(tr(language, R.string.stuttering_picture),
                tr(language, R.string.increase_the_buffer_switch_to_low_mode)),
            GuideLine(tr(language, R.string.no_sound),
                tr(language, R.string.some_channels_use_an_audio_format_your)),
            GuideLine(tr(language, R.string.guide_stalker_repair_label),
                tr(language, R.string.guide_stalker_repair_text)),
            GuideLine(tr(language, R.string.missing_logos),
                tr(language, R.string.logos_come_from_your_provider_s_server)),
            GuideLine(tr(language, R.string.contact_us),
                tr(language, R.string.if_nothing_helps_write_to_us_on_telegram)),
            GuideLine(tr(language, R.string.guide_support_report_label),
                tr(language, R.string.guide_support_report_text)),
            GuideLine(tr(language, R.string.guide_auto_errors_label),
                tr(language, R.string.guide_auto_errors_text)),
            GuideLine(tr(language, R.string.guide_cloud_messages_label),
                tr(language, R.string.guide_cloud_messages_text)),
            GuideLine(tr(language, R.string.secure_dns),
                tr(language, R.string.settings_system_and_maintenance_secure)),
            GuideLine(tr(language, R.string.speed_test),
                tr(language, R.string.settings_system_and_maintenance_speed)),
            GuideLine(tr(language, R.string.facebook_community),
                tr(language, R.string.join_the_galvotia_group_on_facebook))
        ))
    )
}

/**
 * Renders the guide header and one card per chapter inside a single scrolling Column. Every
 * chapter is composed at once, so each card gets laid out and has a stored position before it is
 * opened. Only the first card receives the caller's FocusRequester, which lets the caller move
 * focus to the top of the guide. Tapping a card's header toggles it: the open chapter closes back
 * to -1, and any other chapter replaces the current one.
 */
@Composable
fun GuideSection(language: AppLanguage, item: FocusRequester? = null) {
    // Keyed on language, so the strings are looked up again only after a language switch and not
    // on every recomposition.
    val chapters = remember(language) { guideChapters(language) }
    // Holds the index of the open chapter, or -1 for none. A single Int means at most one chapter
    // can be expanded at a time. Plain remember keeps the value across recompositions, but not
    // across the activity being recreated.
    var expanded by remember { mutableStateOf(-1) }
    // The same ScrollState drives the Column's verticalScroll and is the target of the animated
    // scroll in the effect below.
    val listState = rememberScrollState()
    // Maps a chapter index to the y offset of its card in pixels within the scrolled Column. This
    // is an ordinary map rather than snapshot state, so the writes made on every layout pass never
    // trigger recomposition. The effect reads it only after its delay.
    val chapterTops = remember { mutableMapOf<Int, Int>() }

    // Açılan bölümün üst kenarını görünüme getir.
    LaunchedEffect(expanded) {
        // A value of -1 means a chapter was just collapsed, so there is nothing to scroll to.
        // Because the effect is keyed on expanded, each new value cancels any scroll still running
        // for the previous one.
        if (expanded < 0) return@LaunchedEffect
        // Bölüm konumları ölçülsün diye kısa bekleme.
        delay(60)
        // A chapter that has not been laid out yet has no entry in the map, so the effect ends
        // without scrolling. For example, if chapter 3 reported y = 820, the list animates until
        // the top of that card sits at the top of the viewport.
        val top = chapterTops[expanded] ?: return@LaunchedEffect
        // Any exception from the scroll is absorbed, and the effect simply ends. That includes the
        // cancellation thrown when another chapter is toggled while the animation is still
        // running.
        runCatching { listState.animateScrollTo(top) }
    }

    // Positions come from positionInParent inside this Column's content, so they do not depend on
    // the current scroll offset. They also include the title, the subtitle and the spacers above
    // the cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(listState)
    ) {
        // The guide's heading, shown above the first chapter and scrolled together with the cards.
        Text(
            tr(language, R.string.user_guide),
            color = ctlTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        // A short description under the heading. Its height, together with the spacers, shifts
        // every stored card position downward.
        Text(
            tr(language, R.string.everything_galvotia_can_do_explained),
            color = ctlTextSecondary, fontSize = 13.sp, lineHeight = 17.sp
        )
        // Separates the header block from the first card. It is part of each stored top, so a
        // scrolled-to card lands with the header block above it.
        Spacer(Modifier.height(14.dp))

        // Her kartın kaydırma içeriğindeki Y konumu, açılınca oraya kaydırmak için saklanır.
        chapters.forEachIndexed { ci, chapter ->
            GuideChapterCard(
                index = ci + 1,
                chapter = chapter,
                expanded = expanded == ci,
                onToggle = { expanded = if (expanded == ci) -1 else ci },
                firstItem = if (ci == 0) item else null,
                modifier = Modifier.onGloballyPositioned { r ->
                    chapterTops[ci] = r.positionInParent().y.toInt()
                }
            )
            // Gap between cards. It is not part of either card, so it does not count toward a
            // card's own stored top.
            Spacer(Modifier.height(7.dp))
        }
        // Trailing space after the last card, so the last chapter does not end flush against the
        // bottom of the scroll area.
        Spacer(Modifier.height(18.dp))
    }
}

/**
 * Draws one chapter as a rounded card. The header row is focusable and clickable and calls
 * onToggle. When expanded is true, a body follows with the optional intro and one focusable row
 * per guide line. The caller's modifier comes first in the chain, so the position callback from
 * GuideSection measures the whole card, body included.
 */
@Composable
private fun GuideChapterCard(
    index: Int,
    chapter: GuideChapter,
    expanded: Boolean,
    onToggle: () -> Unit,
    firstItem: FocusRequester? = null,
    modifier: Modifier = Modifier
) {
    // Tracks focus of the header row only. It still colours the whole card and is passed to the
    // body text colours, even when one of the body lines holds focus instead.
    var focused by remember { mutableStateOf(false) }
    // One shape is shared by the background and the border so that their rounded corners line up.
    val shape = RoundedCornerShape(12.dp)
    // Fill priority: focused beats expanded, which beats the plain surface. The border is 2 dp
    // when focused and 1 dp otherwise, and orange when focused or expanded. For example, an
    // expanded card without focus gets ctlSelectedFill with a 1 dp orange border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (focused) LivaColors.softFocus(ctlFocusedFill)
                else if (expanded) ctlSelectedFill else ctlSurface,
                shape
            )
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused || expanded) ctlOrange else ctlBorder,
                shape
            )
    ) {
        // The focusRequester and onFocusChanged come before clickable in the chain, so both act on
        // the focus target that clickable adds. The padding comes after clickable, so the whole
        // padded row reacts to taps and to OK presses.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
                .then(if (firstItem != null) Modifier.focusRequester(firstItem) else Modifier)
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onToggle)
                .padding(horizontal = 13.dp, vertical = 12.dp)
        ) {
            // A 24 dp badge showing the chapter number. It turns orange when the card is focused
            // or expanded.
            Box(
                modifier = Modifier.size(24.dp)
                    .background(if (focused || expanded) ctlOrange else ctlSurfaceDeep, RoundedCornerShape(7.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The number is index + 1 from GuideSection, so the first chapter reads 1.
                Text(index.toString(), color = if (focused || expanded) LivaColors.onAccent else ctlTextSecondary,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // Fixed gap between the number badge and the title.
            Spacer(Modifier.width(11.dp))
            // weight(1f) lets the title take the width left over after the badge and the icon,
            // which keeps the arrow at the right edge even for long titles.
            Text(chapter.title,
                color = LivaColors.onFocusIf(focused, if (focused || expanded) ctlOrangeLight else ctlTextPrimary),
                fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The arrow points up while the card is open and down while it is closed, mirroring
            // the expanded flag given by the parent.
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
                tint = if (focused || expanded) LivaColors.onFocusIf(focused, ctlOrange)
                else ctlTextMuted
            )
        }
        // The body is composed only while expanded. Opening or closing a card changes its height
        // and moves every later card. The layout callback then rewrites their stored tops, which
        // is why the scroll effect waits before reading them.
        if (expanded) {
            // The body uses the same 13 dp side inset as the header row, so its text lines up
            // under the title area.
            Column(modifier = Modifier.fillMaxWidth().padding(start = 13.dp, end = 13.dp, bottom = 13.dp)) {
                // Chapters built with an empty intro skip both the paragraph and the 9 dp spacer
                // after it.
                if (chapter.intro.isNotBlank()) {
                    // The intro colour is derived from the header's focus flag, not from the focus
                    // of any body line.
                    Text(chapter.intro, color = LivaColors.onFocusIf(focused, ctlTextSecondary),
                        fontSize = 13.sp, lineHeight = 17.sp)
                    // Separates the intro paragraph from the first guide line.
                    Spacer(Modifier.height(9.dp))
                }
                // Each line's focus flag is remembered by its position in the loop. That position
                // stays stable because a chapter's lines only change when the whole list is
                // rebuilt for a new language.
                chapter.lines.forEach { line ->
                    var lineFocused by remember { mutableStateOf(false) }
                    // Each line is focusable but not clickable, so D-pad navigation can move
                    // through long chapters line by line with no action on OK. onFocusChanged sits
                    // before focusable so it observes that line's own focus, which drives the
                    // highlight.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (lineFocused) ctlSelectedFill else Color.Transparent, RoundedCornerShape(8.dp))
                            .onFocusChanged { lineFocused = it.isFocused }
                            .focusable()
                            .padding(horizontal = 6.dp, vertical = 5.dp)
                    ) {
                        // A small orange bullet. Its 5 dp top padding moves it down from the top
                        // edge of the line's row.
                        Box(
                            modifier = Modifier.padding(top = 5.dp).size(5.dp)
                                .background(ctlOrange, RoundedCornerShape(3.dp))
                        )
                        // Fixed gap between the bullet and the line's text column.
                        Spacer(Modifier.width(9.dp))
                        // weight(1f) gives the text all the width left after the bullet, so long
                        // guide texts wrap inside the card instead of overflowing.
                        Column(modifier = Modifier.weight(1f)) {
                            // The label gets medium weight to set it apart from the explanation
                            // under it. Its colour uses the header's focus flag, as the intro
                            // does.
                            Text(line.label, color = LivaColors.onFocusIf(focused, ctlTextPrimary),
                                fontSize = 13.sp, fontWeight = FontWeight.Medium)
                            // A small gap separating a line's label from its explanation.
                            Spacer(Modifier.height(2.dp))
                            // The explanation uses the same 17 sp line height as the intro, so
                            // multi-line paragraphs stay consistent within a chapter.
                            Text(line.text, color = LivaColors.onFocusIf(focused, ctlTextSecondary),
                                fontSize = 13.sp, lineHeight = 17.sp)
                        }
                    }
                }
            }
        }
    }
}
