/*
 * An immutable set of player settings covering playback, language, subtitles, external players,
 * interface, guide, parental control and network, with every field defaulted so `AppSettings()` is
 * a complete configuration. The getters in the body derive parental activation, the performance
 * profile and Dolby passthrough from stored fields each time they are read. The helpers pick the
 * live or on-demand external player and treat a blank value as the internal player.
 */
package com.galvotia.player.data.settings

/**
 * Every field is a val, so a change means `copy(field = value)`, which builds a new instance;
 * data-class equality compares all constructor fields.
 */
data class AppSettings(
    // Desempenho
    val performanceMode: PerformanceMode = PerformanceMode.NORMAL,
    val performanceCustomized: Boolean = false,
    val decoder: DecoderMode = DecoderMode.AUTO,
    val buffer: BufferMode = BufferMode.BALANCED,
    val aspect: AspectMode = AspectMode.FIT,
    val resumePlayback: Boolean = true,
    val autoPlayNextEpisode: Boolean = true,
    val controlsTimeoutMs: Int = 5000,
    val seekStepSeconds: Int = 10,
    val startupChannel: StartupChannelMode = StartupChannelMode.NONE,
    val lastLiveCategory: String = "",
    val lastLiveChannelId: Int = 0,
    val dolbyVision: DolbyMode = DolbyMode.AUTO,
    val dolbyAudio: DolbyMode = DolbyMode.AUTO,
    // Idioma
    val preferredAudioLanguage: String = "",
    val preferOriginalAudio: Boolean = false,
    val preferredSubtitleLanguage: String = "",
    val subtitlesOnByDefault: Boolean = false,
    val subtitleScale: Float = 1f,
    // Legenda (tamanho/fundo)
    val subtitleSize: Int = 18,
    val subtitleBackground: SubtitleBackground = SubtitleBackground.SEMI,
    // Player externo (vazio = usa o player interno)
    val externalPlayerLive: String = "",
    val externalPlayerVod: String = "",
    // Interface
    val theme: ThemeMode = ThemeMode.DARK,
    val displayMode: DisplayModeOverride = DisplayModeOverride.AUTO,
    val showVolumeBar: Boolean = true,
    val playerClock: ClockPosition = ClockPosition.TOP_RIGHT,
    val showTechInfo: Boolean = true,
    val showConnections: Boolean = false,
    val menuTransparency: Int = -1,
    val infoBarStyle: InfoBarStyle = InfoBarStyle.FULL,
    val launchAnimation: Boolean = true,
    val launchSound: Boolean = true,
    val showChannelLogos: Boolean = true,
    val posterColumns: Int = 0,
    val movieArrowSelector: Boolean = false,
    val categoryArrows: Boolean = false,
    val screenSaverMinutes: Int = 10,
    val preloadOnLaunch: Boolean = true,
    val catalogRefresh: CatalogRefresh = CatalogRefresh.DAILY,
    // EPG / guia
    val epgUrl: String = "",
    val epgOffsetHours: Int = 0,      // ajuste de fuso do guia
    val epgDaysKept: Int = 3,         // dias de guia retidos
    // Controle parental
    val parentalPin: String = "",     // ativo só com 4 caracteres
    val lockSettings: Boolean = false,
    val lockAdult: Boolean = false,
    val parentalAskEveryTime: Boolean = false,
    // Rede / IPTV
    val userAgent: String = "",
    val autoReconnect: Boolean = true,
    val stallTimeoutMs: Int = 8_000,
    val sleepTimerMinutes: Int = 0,
    val swipeChannels: Boolean = true,
    val swipeVolume: Boolean = true,
    val swipeBrightness: Boolean = true,
    val tunneling: Boolean = false,
    val startOnBoot: Boolean = false,
    val useServerChannelNumbers: Boolean = true,
    val badStartupCount: Int = 0,
) {
    // Only a PIN of exactly four characters turns parental control on, so "" and "12345" both
    // leave it off.
    val parentalEnabled: Boolean get() = parentalPin.length == 4
    // This getter runs `PerformanceProfile.of` on every read, so the profile always follows the
    // current `performanceMode`.
    val performanceProfile: PerformanceProfile get() = PerformanceProfile.of(performanceMode)

    /** Passthrough Dolby só quando preferido e o decodificador não é por software. */
    val wantsDolbyPassthrough: Boolean
        get() = dolbyAudio == DolbyMode.PREFER && decoder != DecoderMode.SOFTWARE

    // When `isLive` is true this returns `externalPlayerLive`; otherwise it returns
    // `externalPlayerVod`.
    fun externalPlayerFor(isLive: Boolean) = if (isLive) externalPlayerLive else externalPlayerVod

    // `isBlank` treats whitespace as empty, so a value of " " still selects the internal player.
    fun usesInternalPlayer(isLive: Boolean) = externalPlayerFor(isLive).isBlank()
}
