package com.galvotia.player.data.settings

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app-wide settings: one [AppSettings] snapshot, observable through [state] and stored in the
 * "galvotia_settings" preferences, one key per field (enums by their key).
 */
object SettingsStore {

    private const val PREFS = "galvotia_settings"

    private val _state = MutableStateFlow(AppSettings())
    val state: StateFlow<AppSettings> = _state.asStateFlow()
    val current: AppSettings get() = _state.value

    @Volatile private var loaded = false

    /** Set once an update asked for it (decoder or buffer); a new player picks the change up. */
    @Volatile var restartNeeded: Boolean = false
        private set

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Loads the stored settings on the first call; later calls keep the state in memory. */
    fun ensure(context: Context) {
        if (loaded) return
        synchronized(this) {
            if (loaded) return
            _state.value = read(prefs(context).all)
            loaded = true
        }
    }

    fun update(context: Context, restart: Boolean = false, transform: (AppSettings) -> AppSettings) {
        ensure(context)
        synchronized(this) {
            val before = current
            val after = transform(before)
            if (after == before) return
            _state.value = after
            if (restart) restartNeeded = true
            write(prefs(context).edit(), after).apply()
        }
    }

    /** A mode chosen by the user; automatic picks leave it alone from then on. */
    fun setPerformanceMode(context: Context, mode: PerformanceMode) =
        update(context) { it.copy(performanceMode = mode, performanceCustomized = true) }

    fun setAspect(context: Context, aspect: AspectMode) = update(context) { it.copy(aspect = aspect) }

    fun toggleTechInfo(context: Context) = update(context) { it.copy(showTechInfo = !it.showTechInfo) }

    fun setMovieArrowSelector(context: Context, on: Boolean) = update(context) { it.copy(movieArrowSelector = on) }

    fun setCategoryArrows(context: Context, on: Boolean) = update(context) { it.copy(categoryArrows = on) }

    /**
     * Two launches in a row that never reached [markStartupSuccessful] drop to LOW. Otherwise, until
     * the user picks a mode, a low-RAM device gets LOW and any other NORMAL.
     */
    fun autoPickPerformance(context: Context) {
        ensure(context)
        val s = current
        val mode = when {
            s.badStartupCount >= 2 -> PerformanceMode.LOW
            s.performanceCustomized -> return
            else -> {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val info = ActivityManager.MemoryInfo().also { am?.getMemoryInfo(it) }
                if (am?.isLowRamDevice == true || info.totalMem in 1 until 1_536L * 1024 * 1024) PerformanceMode.LOW
                else PerformanceMode.NORMAL
            }
        }
        update(context) { it.copy(performanceMode = mode) }
    }

    /** Counts a launch as failed until [markStartupSuccessful]; written at once, before a crash. */
    fun markStartupBegun(context: Context) {
        ensure(context)
        synchronized(this) {
            val next = current.copy(badStartupCount = current.badStartupCount + 1)
            _state.value = next
            write(prefs(context).edit(), next).commit()
        }
    }

    fun markStartupSuccessful(activity: Activity) =
        update(activity) { it.copy(badStartupCount = 0) }

    /** Builds settings from stored values; a missing or mistyped key keeps its default. */
    internal fun read(all: Map<String, *>): AppSettings {
        val d = AppSettings()
        fun b(k: String, v: Boolean) = all[k] as? Boolean ?: v
        fun i(k: String, v: Int) = (all[k] as? Number)?.toInt() ?: v
        fun s(k: String, v: String) = all[k] as? String ?: v
        return AppSettings(
            performanceMode = PerformanceMode.from(s("performance_mode", d.performanceMode.key)),
            performanceCustomized = b("performance_customized", d.performanceCustomized),
            decoder = DecoderMode.from(s("decoder", d.decoder.key)),
            buffer = BufferMode.from(s("buffer", d.buffer.key)),
            aspect = AspectMode.from(s("aspect", d.aspect.key)),
            resumePlayback = b("resume_playback", d.resumePlayback),
            autoPlayNextEpisode = b("auto_play_next_episode", d.autoPlayNextEpisode),
            controlsTimeoutMs = i("controls_timeout_ms", d.controlsTimeoutMs),
            seekStepSeconds = i("seek_step_seconds", d.seekStepSeconds),
            startupChannel = StartupChannelMode.from(s("startup_channel", d.startupChannel.key)),
            lastLiveCategory = s("last_live_category", d.lastLiveCategory),
            lastLiveChannelId = i("last_live_channel_id", d.lastLiveChannelId),
            dolbyVision = DolbyMode.from(s("dolby_vision", d.dolbyVision.key)),
            dolbyAudio = DolbyMode.from(s("dolby_audio", d.dolbyAudio.key)),
            preferredAudioLanguage = s("preferred_audio_language", d.preferredAudioLanguage),
            preferOriginalAudio = b("prefer_original_audio", d.preferOriginalAudio),
            preferredSubtitleLanguage = s("preferred_subtitle_language", d.preferredSubtitleLanguage),
            subtitlesOnByDefault = b("subtitles_on_by_default", d.subtitlesOnByDefault),
            subtitleScale = (all["subtitle_scale"] as? Number)?.toFloat() ?: d.subtitleScale,
            subtitleSize = i("subtitle_size", d.subtitleSize),
            subtitleBackground = SubtitleBackground.from(s("subtitle_background", d.subtitleBackground.key)),
            externalPlayerLive = s("external_player_live", d.externalPlayerLive),
            externalPlayerVod = s("external_player_vod", d.externalPlayerVod),
            theme = ThemeMode.from(s("theme", d.theme.key)),
            displayMode = DisplayModeOverride.from(s("display_mode", d.displayMode.key)),
            showVolumeBar = b("show_volume_bar", d.showVolumeBar),
            playerClock = ClockPosition.from(s("player_clock", d.playerClock.key)),
            showTechInfo = b("show_tech_info", d.showTechInfo),
            showConnections = b("show_connections", d.showConnections),
            menuTransparency = i("menu_transparency", d.menuTransparency),
            infoBarStyle = InfoBarStyle.from(s("info_bar_style", d.infoBarStyle.key)),
            launchAnimation = b("launch_animation", d.launchAnimation),
            launchSound = b("launch_sound", d.launchSound),
            showChannelLogos = b("show_channel_logos", d.showChannelLogos),
            posterColumns = i("poster_columns", d.posterColumns),
            movieArrowSelector = b("movie_arrow_selector", d.movieArrowSelector),
            categoryArrows = b("category_arrows", d.categoryArrows),
            screenSaverMinutes = i("screen_saver_minutes", d.screenSaverMinutes),
            preloadOnLaunch = b("preload_on_launch", d.preloadOnLaunch),
            catalogRefresh = CatalogRefresh.from(s("catalog_refresh", d.catalogRefresh.key)),
            epgUrl = s("epg_url", d.epgUrl),
            epgOffsetHours = i("epg_offset_hours", d.epgOffsetHours),
            epgDaysKept = i("epg_days_kept", d.epgDaysKept),
            parentalPin = s("parental_pin", d.parentalPin),
            lockSettings = b("lock_settings", d.lockSettings),
            lockAdult = b("lock_adult", d.lockAdult),
            parentalAskEveryTime = b("parental_ask_every_time", d.parentalAskEveryTime),
            userAgent = s("user_agent", d.userAgent),
            autoReconnect = b("auto_reconnect", d.autoReconnect),
            stallTimeoutMs = i("stall_timeout_ms", d.stallTimeoutMs),
            sleepTimerMinutes = i("sleep_timer_minutes", d.sleepTimerMinutes),
            swipeChannels = b("swipe_channels", d.swipeChannels),
            swipeVolume = b("swipe_volume", d.swipeVolume),
            swipeBrightness = b("swipe_brightness", d.swipeBrightness),
            tunneling = b("tunneling", d.tunneling),
            startOnBoot = b("start_on_boot", d.startOnBoot),
            useServerChannelNumbers = b("use_server_channel_numbers", d.useServerChannelNumbers),
            badStartupCount = i("bad_startup_count", d.badStartupCount),
        )
    }

    private fun write(e: SharedPreferences.Editor, s: AppSettings): SharedPreferences.Editor = e
        .putString("performance_mode", s.performanceMode.key)
        .putBoolean("performance_customized", s.performanceCustomized)
        .putString("decoder", s.decoder.key)
        .putString("buffer", s.buffer.key)
        .putString("aspect", s.aspect.key)
        .putBoolean("resume_playback", s.resumePlayback)
        .putBoolean("auto_play_next_episode", s.autoPlayNextEpisode)
        .putInt("controls_timeout_ms", s.controlsTimeoutMs)
        .putInt("seek_step_seconds", s.seekStepSeconds)
        .putString("startup_channel", s.startupChannel.key)
        .putString("last_live_category", s.lastLiveCategory)
        .putInt("last_live_channel_id", s.lastLiveChannelId)
        .putString("dolby_vision", s.dolbyVision.key)
        .putString("dolby_audio", s.dolbyAudio.key)
        .putString("preferred_audio_language", s.preferredAudioLanguage)
        .putBoolean("prefer_original_audio", s.preferOriginalAudio)
        .putString("preferred_subtitle_language", s.preferredSubtitleLanguage)
        .putBoolean("subtitles_on_by_default", s.subtitlesOnByDefault)
        .putFloat("subtitle_scale", s.subtitleScale)
        .putInt("subtitle_size", s.subtitleSize)
        .putString("subtitle_background", s.subtitleBackground.key)
        .putString("external_player_live", s.externalPlayerLive)
        .putString("external_player_vod", s.externalPlayerVod)
        .putString("theme", s.theme.key)
        .putString("display_mode", s.displayMode.key)
        .putBoolean("show_volume_bar", s.showVolumeBar)
        .putString("player_clock", s.playerClock.key)
        .putBoolean("show_tech_info", s.showTechInfo)
        .putBoolean("show_connections", s.showConnections)
        .putInt("menu_transparency", s.menuTransparency)
        .putString("info_bar_style", s.infoBarStyle.key)
        .putBoolean("launch_animation", s.launchAnimation)
        .putBoolean("launch_sound", s.launchSound)
        .putBoolean("show_channel_logos", s.showChannelLogos)
        .putInt("poster_columns", s.posterColumns)
        .putBoolean("movie_arrow_selector", s.movieArrowSelector)
        .putBoolean("category_arrows", s.categoryArrows)
        .putInt("screen_saver_minutes", s.screenSaverMinutes)
        .putBoolean("preload_on_launch", s.preloadOnLaunch)
        .putString("catalog_refresh", s.catalogRefresh.key)
        .putString("epg_url", s.epgUrl)
        .putInt("epg_offset_hours", s.epgOffsetHours)
        .putInt("epg_days_kept", s.epgDaysKept)
        .putString("parental_pin", s.parentalPin)
        .putBoolean("lock_settings", s.lockSettings)
        .putBoolean("lock_adult", s.lockAdult)
        .putBoolean("parental_ask_every_time", s.parentalAskEveryTime)
        .putString("user_agent", s.userAgent)
        .putBoolean("auto_reconnect", s.autoReconnect)
        .putInt("stall_timeout_ms", s.stallTimeoutMs)
        .putInt("sleep_timer_minutes", s.sleepTimerMinutes)
        .putBoolean("swipe_channels", s.swipeChannels)
        .putBoolean("swipe_volume", s.swipeVolume)
        .putBoolean("swipe_brightness", s.swipeBrightness)
        .putBoolean("tunneling", s.tunneling)
        .putBoolean("start_on_boot", s.startOnBoot)
        .putBoolean("use_server_channel_numbers", s.useServerChannelNumbers)
        .putInt("bad_startup_count", s.badStartupCount)
}

/**
 * Calls store.ensure(context) on the first composition and again whenever the local Context
 * changes, then returns the store's current settings as collected state, so callers recompose
 * on every change.
 */
@Composable
fun rememberAppSettings(): AppSettings {
    val context = LocalContext.current
    remember(context) { SettingsStore.ensure(context); true }
    return SettingsStore.state.collectAsState().value
}

/**
 * Examples: 13 becomes 14, 10 becomes 12, 40 becomes 36. A negative odd size also moves up by
 * one before the clamp.
 */
fun clampSubtitleSize(size: Int): Int {
    // Odd sizes are rounded up to the next even size.
    val even = if (size % 2 != 0) size + 1 else size
    return even.coerceIn(12, 36)
}

// Scale is clamped to 0.5..2.5, so the raw size is 9..45 before clamping. For example,
// 1.25 gives 22.5, which rounds to 23 and then becomes 24.
fun subtitleSizeFromScale(scale: Float): Int = clampSubtitleSize(Math.round(18.0f * scale.coerceIn(0.5f, 2.5f)))
