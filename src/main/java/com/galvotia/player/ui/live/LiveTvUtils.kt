package com.galvotia.player.ui.live

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.galvotia.player.R
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.settings.AspectMode
import com.galvotia.player.data.settings.ChannelSettings
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.StartupChannelMode
import com.galvotia.player.data.xtream.LiveFormat
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.ExtraSettings

/** HTTP codes on which a live URL that never played is retried in the other format (ts/m3u8). */
val FORMAT_FALLBACK_CODES: Set<Int> = setOf(400, 403, 404, 405, 406, 415)

/**
 * Plays [channel] on the session's player: the live URL of the channel's own account (merged
 * sources resolve to theirs), recorded for local timeshift when the cloud allows rewinding.
 */
fun playChannel(player: ExoPlayer, channel: XtreamLiveChannel, serverUrl: String, username: String, password: String) {
    val url = liveUrlOf(channel, serverUrl, username, password)
    LocalTimeshift.beginLive(url, LivaCloud.flag("rewind"))
    player.setMediaItem(MediaItem.fromUri(url))
    player.prepare()
    player.playWhenReady = true
}

// Merged channels play from their own account; M3U sources give their own URL; Xtream servers
// get /live/<user>/<pass>/<id>.<ts|m3u8>, in the format last learned for that server.
internal fun liveUrlOf(channel: XtreamLiveChannel, serverUrl: String, username: String, password: String): String {
    val merged = MergedLive.resolve(channel.streamId)
    if (merged != null) {
        return liveUrlOf(merged.real, merged.account.serverUrl, merged.account.username, merged.account.password)
    }
    if (M3uSource.isM3u(serverUrl)) return M3uSource.liveUrl(serverUrl, channel.streamId)
    val trimmed = serverUrl.trim().trimEnd('/')
    val base = if (!trimmed.startsWith("http://", ignoreCase = true) && !trimmed.startsWith("https://", ignoreCase = true)) {
        "http://$trimmed"
    } else {
        trimmed
    }
    val hls = channel.streamType.equals("m3u8", ignoreCase = true) || channel.streamType.equals("hls", ignoreCase = true)
    val extension = if (hls) LiveFormat.HLS else LiveFormat.preferredFor(base)
    return "$base/live/${Uri.encode(username)}/${Uri.encode(password)}/${channel.streamId}.$extension"
}

/** Restarts the stream at [url] (used by the format fallback of the playback listener). */
fun restartStream(scope: DisposableEffectScope, player: ExoPlayer, url: String) {
    player.setMediaItem(MediaItem.fromUri(url))
    player.prepare()
    player.playWhenReady = true
}

/** Applies the stored aspect mode to a live [view]. */
fun applyLiveAspect(view: PlayerView, live: Boolean) {
    view.resizeMode = when (SettingsStore.current.aspect) {
        AspectMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
        AspectMode.RATIO_16_9, AspectMode.RATIO_4_3 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        AspectMode.ORIGINAL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
    }
}

/** Aspect modes cycle in declaration order and wrap around. */
fun nextLiveAspect(mode: AspectMode): AspectMode = AspectMode.entries[(mode.ordinal + 1) % AspectMode.entries.size]

fun liveAspectLabel(language: AppLanguage, mode: AspectMode): String = when (mode) {
    AspectMode.FIT -> tr(language, R.string.fit)
    AspectMode.FILL -> tr(language, R.string.fill)
    AspectMode.RATIO_16_9 -> "16:9"
    AspectMode.RATIO_4_3 -> "4:3"
    AspectMode.ORIGINAL -> tr(language, R.string.original)
}

fun favoriteToast(context: Context, language: AppLanguage, added: Boolean) {
    Toast.makeText(
        context, tr(language, if (added) R.string.favorite_added else R.string.favorite_removed), Toast.LENGTH_SHORT
    ).show()
}

/** Short name of an audio codec, "—" when unknown. */
fun audioCodecLabel(mime: String?, codecs: String?): String = when (mime) {
    MimeTypes.AUDIO_AAC -> "AAC"
    MimeTypes.AUDIO_AC3 -> "AC3"
    MimeTypes.AUDIO_E_AC3 -> "E-AC3"
    MimeTypes.AUDIO_E_AC3_JOC -> "E-AC3 Atmos"
    MimeTypes.AUDIO_AC4 -> "AC4"
    MimeTypes.AUDIO_DTS, MimeTypes.AUDIO_DTS_EXPRESS -> "DTS"
    MimeTypes.AUDIO_DTS_HD -> "DTS-HD"
    MimeTypes.AUDIO_TRUEHD -> "TrueHD"
    MimeTypes.AUDIO_MPEG, MimeTypes.AUDIO_MPEG_L2 -> "MP2/MP3"
    MimeTypes.AUDIO_OPUS -> "Opus"
    MimeTypes.AUDIO_VORBIS -> "Vorbis"
    MimeTypes.AUDIO_FLAC -> "FLAC"
    null -> codecs?.takeIf { it.isNotBlank() }?.uppercase() ?: "\u2014"
    else -> mime.substringAfter('/').uppercase()
}

/**
 * The channel to start with, as the startup setting asks: the last one, the first favourite, or none;
 * the last one whatever it asks with "Live TV straight to full screen" on.
 */
fun preferredLiveChannel(channels: List<XtreamLiveChannel>, favorites: List<Int>): XtreamLiveChannel? =
    when (if (ExtraSettings.liveFullscreenFirst) StartupChannelMode.LAST else SettingsStore.current.startupChannel) {
        StartupChannelMode.LAST -> channels.firstOrNull { it.streamId == SettingsStore.current.lastLiveChannelId }
        StartupChannelMode.FAVORITE -> favorites.firstNotNullOfOrNull { id -> channels.firstOrNull { it.streamId == id } }
        else -> null
    }

/**
 * The channel list as the user set it up: hidden channels left out, renames, logos and category
 * moves applied, each category in its stored order.
 */
fun applyChannelOverrides(channels: List<XtreamLiveChannel>, settings: ChannelSettings): List<XtreamLiveChannel> =
    arrangeChannelOrder(
        channels.filter { !settings.isHidden(it.streamId) }.map { ch ->
            val name = settings.nameOf(ch.streamId, ch.name)
            val logo = settings.logoOf(ch.streamId, ch.streamIcon)
            val category = settings.categoryOf(ch.streamId, ch.categoryId)
            if (name == ch.name && logo == ch.streamIcon && category == ch.categoryId) ch
            else ch.copy(name = name, streamIcon = logo, categoryId = category)
        },
        settings,
    )

@JvmName("applyChannelOverridesTo")
fun List<XtreamLiveChannel>.applyChannelOverrides(settings: ChannelSettings): List<XtreamLiveChannel> =
    applyChannelOverrides(this, settings)

/**
 * Puts the channels of each category with a stored order into that order (listed ones first, the
 * rest after in their own order); every category keeps the places its channels had in the list.
 */
fun arrangeChannelOrder(channels: List<XtreamLiveChannel>, settings: ChannelSettings): List<XtreamLiveChannel> {
    if (settings.orders.isEmpty()) return channels
    val arranged = channels.groupBy { it.categoryId }.mapValues { (category, members) ->
        val order = settings.orders[category] ?: return@mapValues members.iterator()
        val rank = order.withIndex().associate { it.value to it.index }
        members.sortedBy { rank[it.streamId] ?: Int.MAX_VALUE }.iterator()
    }
    return channels.map { arranged.getValue(it.categoryId).next() }
}

@JvmName("normalizedCategoryName")
fun String.normalizeCategoryName(): String = trim().replace(Regex("\\s+"), " ")

fun normalizeCategoryName(name: String): String = name.normalizeCategoryName()

/**
 * A row whose name is a category name, or one made of separator characters around a title
 * (e.g. "----- SPORTS -----"), stands for a section header, not a channel.
 */
fun isCategoryHeaderChannelFast(channel: XtreamLiveChannel, categoryNames: Set<String>): Boolean {
    val name = channel.name.trim()
    if (name in categoryNames) return true
    return isSectionHeaderChannel(channel)
}

fun isSectionHeaderChannel(channel: XtreamLiveChannel): Boolean {
    val name = channel.name.trim()
    if (name.length < 3) return false
    val marks = "-=#*~_|•●▬━─"
    return marks.indexOf(name.first()) >= 0 && marks.indexOf(name.last()) >= 0
}

/** Number of channels a category would show, section headers left out. */
fun countChannelsInCategory(
    headerIds: Set<Int>,
    channels: List<XtreamLiveChannel>,
    channelsByCategory: HashMap<String, List<XtreamLiveChannel>>,
    favorites: List<Int>,
    categoryId: String,
): Int = channelsShownFor(channels, channelsByCategory, favorites, categoryId).count { it.streamId !in headerIds }

/** Title of the programme airing at [nowMs] on [channel], from the EPG already in memory. */
fun knownProgramFor(channel: XtreamLiveChannel, nowMs: Long): String? =
    cachedEpgFor(channel.streamId)?.let { findCurrentProgram(it, nowMs) }?.title

/** The channel a dialled [number] stands for: a user-assigned number first, else the 1-based position. */
fun channelForNumber(numbers: Map<Int, Int>, channels: List<XtreamLiveChannel>, number: Int): XtreamLiveChannel? {
    val id = numbers.entries.firstOrNull { it.value == number }?.key
    return if (id != null) channels.firstOrNull { it.streamId == id } else channels.getOrNull(number - 1)
}
