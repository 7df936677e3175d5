/*
 * Builds the live-guide text bundle for one AppLanguage by resolving each resource through tr, and
 * adds helpers for clock times, sport labels and minute durations. guideStrings fills GuideStrings
 * with a mix of plain strings and lambdas. The lambdas cover texts that take a channel, a name, a
 * count, a minute value or a pair of arguments. The minute lambdas pass through hm, which splits a
 * count into hours and minutes with localized unit suffixes.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Fixed strings are translated once here. Each lambda calls tr again every time it runs, using the
 * language captured when the bundle was built.
 */
fun guideStrings(language: AppLanguage): GuideStrings {
    // Arguments are positional, so their order must match the GuideStrings constructor exactly;
    // swapping two neighbouring String entries would still compile and silently show the wrong
    // label.
    return GuideStrings(
        language,
        tr(language, R.string.tv_guide_3),
        tr(language, R.string.yesterday),
        tr(language, R.string.today),
        tr(language, R.string.tomorrow),
        tr(language, R.string.live_3),
        tr(language, R.string.replay_available),
        tr(language, R.string.upcoming),
        tr(language, R.string.ended),
        tr(language, R.string.no_replay_on_this_channel),
        tr(language, R.string.watch),
        tr(language, R.string.watch_again),
        tr(language, R.string.from_the_start),
        tr(language, R.string.remind_me),
        tr(language, R.string.reminder_set),
        { channel -> tr(language, R.string.live_on, channel) },
        tr(language, R.string.no_programme_for_this_channel),
        tr(language, R.string.loading_the_guide),
        tr(language, R.string.channels_3),
        tr(language, R.string.move_forward_back_in_time),
        tr(language, R.string.watch_replay_or_remind_me),
        tr(language, R.string.replay_available_2),
        tr(language, R.string.reminder),
        tr(language, R.string.reminder_added),
        tr(language, R.string.reminder_removed),
        tr(language, R.string.sport_hub),
        tr(language, R.string.all_2),
        tr(language, R.string.football),
        tr(language, R.string.basketball),
        tr(language, R.string.tennis),
        tr(language, R.string.motorsport),
        tr(language, R.string.combat),
        tr(language, R.string.volleyball),
        tr(language, R.string.other_sports),
        tr(language, R.string.notify_me),
        tr(language, R.string.you_ll_be_notified),
        tr(language, R.string.no_match_found_in_the_guide_of_your),
        tr(language, R.string.looking_for_matches_in_the_tv_guide),
        tr(language, R.string.matches_are_found_automatically_in_your),
        { count -> tr(language, R.string.channels_4, count) },
        tr(language, R.string.programmes),
        { name -> tr(language, R.string.alert_me_when_is_on, name) },
        { name -> tr(language, R.string.alert_on, name) },
        tr(language, R.string.alert_added),
        tr(language, R.string.open_channel),
        tr(language, R.string.close_2),
        { minutes -> hm(minutes, tr(language, R.string.h), tr(language, R.string.min_2)) },
        { minutes ->
            tr(language, R.string.in_txt, hm(minutes, tr(language, R.string.h_2), tr(language, R.string.min)))
        },
        { minutes ->
            tr(language, R.string.live_4, hm(minutes, tr(language, R.string.h_2), tr(language, R.string.min)))
        },
        { first, second -> tr(language, R.string.match_is_starting, first, second) },
        { first, second -> tr(language, R.string.is_starting, first, second) },
        { first, second -> tr(language, R.string.the_match_started_ago_do_you_want_to, first, second) },
        { first, second -> tr(language, R.string.started_ago_do_you_want_to_open_the, first, second) },
        tr(language, R.string.this_channel_can_no_longer_be_found),
    )
}

/**
 * Converts epoch milliseconds to a 24-hour HH:mm string in the device's default zone, read on each
 * call, so the same instant can render differently after a zone change.
 */
fun clockOf(millis: Long): String {
    return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))
}

/**
 * Because this when is an expression over the enum, adding a SportKind constant fails compilation
 * until a matching branch is added here.
 */
fun sportName(strings: GuideStrings, kind: SportKind): String {
    return when (kind) {
        SportKind.FOOTBALL -> strings.football
        SportKind.BASKETBALL -> strings.basketball
        SportKind.TENNIS -> strings.tennis
        SportKind.MOTOR -> strings.motor
        SportKind.COMBAT -> strings.combat
        SportKind.VOLLEY -> strings.volley
        SportKind.OTHER -> strings.otherSports
    }
}

/** Formats a minute count (at least one) as hours and minutes with the given unit suffixes. */
private fun hm(minutes: Long, h: String, m: String, spaced: Boolean = true): String {
    // Zero or negative counts are raised to one, so the result never shows zero minutes; -5
    // renders like 1.
    val safe = minutes.coerceAtLeast(1)
    // Example: 125 gives hours 2 and mins 5, rendered as 2, separator, h, a space, 5, separator,
    // m. The plain duration passes the h/min_2 pair, while the "in" and live texts pass h_2/min.
    val hours = safe / 60
    val mins = safe % 60
    // This separator only sits between a number and its suffix; the space between the hour and
    // minute parts is always present.
    val sep = if (spaced) " " else ""
    return when {
        hours == 0L -> "$mins$sep$m"
        // Whole hours drop the minute part, so 120 yields just 2, separator and the hour suffix.
        mins == 0L -> "$hours$sep$h"
        else -> "$hours$sep$h $mins$sep$m"
    }
}
