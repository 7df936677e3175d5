/*
 * Hosts the whole app in one Android activity. onCreate prepares the window and the app's
 * singletons, applies the secure-DNS start policy and reads the saved login, then passes those
 * values to the AppContent composable. AppContent holds navigation as remembered Boolean, index
 * and counter states. Screens, the quick menu, reminders and phone-remote requests change those
 * states through the companion's helpers, chiefly navigateTo and openChannelFromAnywhere, and two
 * when blocks pick the visible screen from them. The lifecycle and key overrides handle immersive
 * system bars, picture-in-picture entry and pausing, the Menu key and idle tracking, sharing state
 * with PipState, TvLink and other process-wide objects.
 */
package com.galvotia.player

import android.app.PictureInPictureParams
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Rational
import android.view.KeyEvent
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.VideoSize

import com.galvotia.player.data.net.DnsStartupPolicy
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.net.SecureDns
import com.galvotia.player.data.net.StabilityWatch
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.ThemeMode
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.CatchupFormat
import com.galvotia.player.data.xtream.LiveFormat
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.AppLanguageSwitch
import com.galvotia.player.i18n.L10n
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.CategoryChoiceDialog
import com.galvotia.player.ui.common.ConsentScreen
import com.galvotia.player.ui.common.ContentPreloader
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.IdleTracker
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.LivaCloudHost
import com.galvotia.player.ui.common.NavRailFocus
import com.galvotia.player.ui.common.OkKeySwallow
import com.galvotia.player.ui.common.PlaylistEvents
import com.galvotia.player.ui.common.ParentalHost
import com.galvotia.player.ui.common.PipOverlay
import com.galvotia.player.ui.common.PipState
import com.galvotia.player.ui.common.QuickMenuDialog
import com.galvotia.player.ui.common.QuickDestination
import com.galvotia.player.ui.vod.MoviesScreen
import com.galvotia.player.ui.vod.SeriesScreen
import com.galvotia.player.ui.common.RemoteImageLoader
import com.galvotia.player.ui.common.SplashAnimation
import com.galvotia.player.ui.common.StabilityOffer
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.home.HomeScreen
import com.galvotia.player.ui.live.GuideData
import com.galvotia.player.ui.live.LiveTvScreen
import com.galvotia.player.ui.live.SportHubScreen
import com.galvotia.player.ui.login.GalvoTiaLoginScreen
import com.galvotia.player.ui.multi.MultiScreen
import com.galvotia.player.ui.search.GlobalSearchScreen
import com.galvotia.player.ui.settings.SettingsScreen
import com.galvotia.player.ui.live.LiveOpenRequest
import com.galvotia.player.ui.live.PrivateCategoryHost
import com.galvotia.player.ui.live.ReminderHost
import com.galvotia.player.ui.live.clearEpgMemoryCache
import com.galvotia.player.ui.live.preloadLiveTvCache
import com.galvotia.player.ui.settings.BackupInbox
import com.galvotia.player.ui.settings.BackupInboxHost
import com.galvotia.player.ui.settings.SecureDnsStartupDialog
import com.galvotia.player.ui.theme.GalvoTiaTheme
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.vod.VodPlayerScreen
import com.galvotia.player.update.SelfUpdateHost

import kotlinx.coroutines.CoroutineScope

/**
 * The single activity of the app. Its only field of its own is menuRequests; everything else lives
 * in Compose state created by AppContent or in process-wide objects such as PipState, TvLink and
 * SettingsStore.
 */
class MainActivity : ComponentActivity() {

    /**
     * Runs the start sequence in a fixed order: window style, singletons, the bar re-hide
     * listener, settings and window background, the DNS decision, the saved-login warm-up, intent
     * handling, and finally setContent with the values read here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L10n.init(this)

        // Bord à bord : barre d'état transparente, barre de navigation avec voile.
        val detectDarkMode: (Resources) -> Boolean = { res ->
            (res.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
        // SystemBarStyle.auto with 0 for both scrim colours gives a transparent status bar in
        // light and dark mode. detectDarkMode reads the night bits of the current configuration to
        // decide which icon tint applies.
        val statusBarStyle = SystemBarStyle.auto(0, 0, detectDarkMode)
        // The navigation bar keeps the library's default style: its light or dark scrim.
        enableEdgeToEdge(statusBarStyle)
        // The bars are hidden straight away. The insets listener below, onWindowFocusChanged and
        // onResume hide them again whenever they come back.
        hideSystemBars()

        // Each of these objects gets the activity as context before setContent runs, so every
        // screen composed later finds them initialised.
        ErrorJournal.install(this)
        LiveFormat.ensure(this)
        StalkerSource.init(this)
        CategoryChoice.init(this)
        RemoteImageLoader.init(this)
        GuideData.ensure(this)
        SettingsStore.autoPickPerformance(this)
        ExtraSettings.ensure(this)
        // TvLink is started here and stopped in every onDestroy, so a rotation or other recreation
        // stops it and then starts it again.
        TvLink.startIfTv(this)

        // Barres système réapparues (état / navigation) : re-masquées 600 ms plus
        // tard, sauf quand le clavier est ouvert.
        try {
            // One Runnable instance is kept so that removeCallbacks can cancel a pending re-hide.
            // A fresh lambda on each call would never match the one already posted.
            val rehide = Runnable { hideSystemBars() }
            // Called on every insets change of the decor view, including bars shown by a swipe and
            // the keyboard opening or closing.
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
                val barsShown = insets.isVisible(WindowInsetsCompat.Type.statusBars()) ||
                    insets.isVisible(WindowInsetsCompat.Type.navigationBars())
                val imeShown = insets.isVisible(WindowInsetsCompat.Type.ime())
                // Cancelling first means repeated insets changes restart the 600 ms wait instead
                // of queueing several re-hides, and an opening keyboard drops the pending one.
                // Example: bars appear at 0 ms and the insets change again at 400 ms; the single
                // re-hide then runs at 1000 ms.
                view.removeCallbacks(rehide)
                if (barsShown && !imeShown) {
                    view.postDelayed(rehide, 600L)
                }
                // The insets go on to the default handling, so views below the decor view still
                // receive them.
                ViewCompat.onApplyWindowInsets(view, insets)
            }
        } catch (ignored: Throwable) {
        }

        // store.ensure runs before the theme block below reads store.current.theme and before
        // CatchupFormat is set up.
        val store = SettingsStore
        store.ensure(this)
        CatchupFormat.init(this)

        // Couleur de fond de la fenêtre selon le thème choisi.
        try {
            // Any failure in this block leaves the window's default background, and the start
            // continues.
            val colors = LivaColors
            colors.load(this)
            val nightMode = (resources.configuration.uiMode and 0x30) == 32
            // Example: theme SYSTEM while the device is in night mode gives light = false, so the
            // background comes from the dark palette of the current style.
            val light = when (store.current.theme) {
                ThemeMode.LIGHT -> true
                ThemeMode.SYSTEM -> !nightMode
                ThemeMode.DARK -> false
            }
            colors.light = light
            // The window background is set to the chosen palette's background, so the area shown
            // before Compose draws its first frame already has the theme's colour.
            val background = colors.paletteOf(colors.style, light).background
            window.setBackgroundDrawable(ColorDrawable(background.toArgb()))
        } catch (ignored: Throwable) {
        }

        SettingsStore.markStartupBegun(this)

        // DNS sécurisé de la session précédente : réactivé, coupé ou proposé selon la politique.
        val dns = SecureDns
        // init runs before lastSessionProviderId and the policy fields are read.
        dns.init(this)
        val lastProviderId = dns.lastSessionProviderId(this)
        var askDns = false
        // The stored policy is applied only when all three hold: the last session used a provider,
        // this start has not handled it yet, and no provider is active now. In every other case
        // the start is marked handled at once.
        if (lastProviderId != null && !dns.startupHandled && dns.activeId == null) {
            when (dns.startupPolicy) {
                DnsStartupPolicy.ALWAYS -> {
                    // When activation with the last provider fails, deactivate follows.
                    if (!dns.activate(this, lastProviderId)) {
                        dns.deactivate(this)
                    }
                    dns.startupHandled = true
                }
                DnsStartupPolicy.NEVER -> {
                    dns.deactivate(this)
                    dns.startupHandled = true
                }
                // ASK leaves startupHandled false. The SecureDnsStartupDialog composed after the
                // splash calls applyDnsChoice, which sets it. Example: the last session used a
                // provider, the policy is ASK and nothing is active, so askDns becomes true.
                DnsStartupPolicy.ASK -> askDns = true
            }
        } else {
            dns.startupHandled = true
        }

        val source = M3uSource
        source.init(applicationContext)

        // Mode 0 is Context.MODE_PRIVATE. The ?: "" guards turn a stored null into an empty
        // string, so the isBlank checks below always work on real strings.
        val sharedPreferences = getSharedPreferences("galvotia_preferences", 0)
        val loggedIn = sharedPreferences.getBoolean("logged_in", false)
        val playlistName = sharedPreferences.getString("playlist_name", "") ?: ""
        val serverUrl = sharedPreferences.getString("server_url", "") ?: ""
        val username = sharedPreferences.getString("username", "") ?: ""
        val password = sharedPreferences.getString("password", "") ?: ""
        val storedLanguage = sharedPreferences.getString("language", null)

        // Warm-up and preload run only for a complete saved login: the logged_in flag plus a
        // non-blank server URL, username and playlist name. The password may be blank.
        if (loggedIn && !serverUrl.isBlank() && !username.isBlank() && !playlistName.isBlank()) {
            try {
                // The primary server URL comes first, followed by the URLs of the merged sources
                // currently selected. A failure here is swallowed, and the live-TV preload below
                // still runs.
                val urls = MergedSources.selected(applicationContext).map { account: PlaylistAccount -> account.serverUrl }
                M3uSource.warmUp(listOf(serverUrl) + urls)
            } catch (ignored: Throwable) {
            }
            preloadLiveTvCache(applicationContext, serverUrl, username, password)
        }

        // storedLanguage is null when no language was ever saved; fromStoredCode receives it as it
        // is.
        val language = AppLanguage.fromStoredCode(storedLanguage)
        // BackupInbox receives the launching intent and, through the listener, every later intent
        // delivered to this instance. A backup opened or shared while the app is already running
        // therefore reaches it too.
        BackupInbox.INSTANCE.handleIntent(this, intent)
        addOnNewIntentListener { newIntent: Intent ->
            BackupInbox.INSTANCE.handleIntent(this, newIntent)
        }

        // These arguments are plain snapshots. AppContent copies them into remembered state once,
        // so later preference changes reach the UI only through its own callbacks.
        setContent {
            AppContent(
                sharedPreferences, lastProviderId, dns, language,
                playlistName, serverUrl, username, password, loggedIn, askDns,
            )
        }
    }

    /**
     * Pauses the shared player when the activity stops while in PiP, or within 2 seconds after
     * leaving it. Otherwise it returns at once and leaves playback alone.
     */
    override fun onStop() {
        super.onStop()
        // En PiP, ou juste après en être sorti (moins de 2 s), on met le lecteur en pause.
        val ps = PipState
        val inPip = ps.active || isInPictureInPictureMode
        // Example: PiP was left at time T and onStop runs at T+1500 ms; 1500 is below 2000, so the
        // player is paused. At T+2500 ms the method returns early.
        if (!inPip && System.currentTimeMillis() - ps.exitedAt >= 2000L) return
        // Nothing happens to playback when PipState holds no player.
        ps.player?.also { it.playWhenReady = false; it.pause() }
        // Both fields are reset, so a later onStop outside PiP returns early. With exitedAt at 0,
        // the elapsed time equals the whole clock value.
        ps.active = false
        ps.exitedAt = 0L
    }

    override fun onDestroy() {
        // isFinishing = fermeture volontaire, pas une rotation.
        if (isFinishing) {
            // Category locks are closed only when the activity is finishing, not when it is
            // recreated.
            CategoryLocks.closeAll()
        }
        // Runs on every destroy; onCreate starts TvLink again if the activity is recreated.
        TvLink.stop()
        super.onDestroy()
    }

    /** La touche OK avalée par OkKeySwallow s'arrête ici ; la flèche gauche
     *  enfoncée note l'instant pour le focus du rail de navigation. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // When consume returns true, dispatch ends here: neither Compose nor the activity's key
        // callbacks see that event.
        if (OkKeySwallow.INSTANCE.consume(event)) return true
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
            event.action == KeyEvent.ACTION_DOWN
        ) {
            // Only the press of DPAD_LEFT is stamped, not its release. uptimeMillis is monotonic
            // and does not move with wall-clock changes.
            NavRailFocus.lastLeftAt = SystemClock.uptimeMillis()
        }
        return super.dispatchKeyEvent(event)
    }

    /** Menu presses no screen took; the root opens the quick menu on each (openQuickMenuFromHome). */
    private val menuRequests = mutableIntStateOf(0)

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Keys other than Menu go to the default handling. Menu is counted on release and reported
        // as handled.
        if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyUp(keyCode, event)
        // Incrementing this snapshot int state restarts AppContent's LaunchedEffect keyed on
        // menuRequests.intValue.
        menuRequests.intValue++
        return true
    }

    override fun onPictureInPictureModeChanged(isInPipMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig)
        // Any mode change ends the entering phase that tryEnterPip starts.
        PipState.entering = false
        PipState.active = isInPipMode
        // The exit time feeds the 2-second window checked in onStop.
        if (!isInPipMode) PipState.exitedAt = System.currentTimeMillis()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-hide the system bars after any system surface closes.
        if (hasFocus) hideSystemBars()
    }

    override fun onPause() {
        // StabilityWatch is told about each trip out of the foreground and back. The background
        // call comes before the superclass onPause; the foreground call comes after the superclass
        // onResume.
        StabilityWatch.onBackground()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        StabilityWatch.onForeground()
        // Posted instead of called directly, so the hide runs on a later pass of the main thread,
        // after onResume has returned.
        window.decorView.post { hideSystemBars() }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // 10 = TRIM_MEMORY_RUNNING_LOW et au-delà.
        if (level >= 10) {
            try {
                // A failure of trimMemory is ignored, and the warning is logged either way. Every
                // level from 10 upward takes this path, including the higher levels the system
                // sends once the UI is hidden.
                CatalogDb.trimMemory()
            } catch (ignored: Throwable) {
            }
            ErrorJournal.log("WARN", "mémoire basse (niveau $level) : listes libérées")
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Called for each key, touch or trackball event the activity receives, so IdleTracker's
        // clock restarts on any input.
        IdleTracker.INSTANCE.touch()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Déclenché quand l'utilisateur quitte l'app (Accueil, autre appli).
        tryEnterPip(userInitiated = false)
    }

    fun enterPipNow() {
        // The user-requested entry, reached through enterPipFrom. onUserLeaveHint passes
        // userInitiated = false instead, and PipState.canEnter receives that flag.
        tryEnterPip(true)
    }

    /** Entre en PiP si PipState l'autorise et qu'on n'y est pas déjà. */
    private fun tryEnterPip(userInitiated: Boolean = false) {
        // PictureInPictureParams and enterPictureInPictureMode(params) need API 26, so older
        // devices do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (!PipState.canEnter(this, userInitiated)) return
        if (isInPictureInPictureMode) return
        // Format de la miniature = format réel du flux, borné ; 16:9 si inconnu.
        val size: VideoSize? = PipState.player?.videoSize
        // The video size is used only when both sides are positive. Android accepts PiP ratios
        // only within about 2.39:1 to 1:2.39, and the clamp keeps the ratio inside that band.
        // Examples: 1920x1080 gives ratio 1.78 and Rational(1920, 1080); 2560x1080 gives 2.37, so
        // 23:10; 720x1600 gives 0.45, so 1:2; no player or a 0x0 size gives 16:9.
        val aspect = if (size != null && size.width > 0 && size.height > 0) {
            val ratio = size.width.toFloat() / size.height.toFloat()
            when {
                ratio > 2.3f -> Rational(23, 10)  // vignette ultra-large
                ratio < 0.5f -> Rational(1, 2)    // vignette ultra-haute
                else -> Rational(size.width, size.height)
            }
        } else {
            Rational(16, 9)
        }
        val builder = PictureInPictureParams.Builder().setAspectRatio(aspect)
        // Marque AVANT l'appel ; si l'appel rend false ou échoue, on efface.
        PipState.entering = true
        // runCatching turns an exception from the system call into false, and the flag is then
        // cleared. A refused or failed entry therefore does not leave entering set.
        val entered = kotlin.runCatching { enterPictureInPictureMode(builder.build()) }.getOrDefault(false)
        if (!entered) PipState.entering = false
    }

    /** Plein écran immersif : les barres reviennent d'un glissement et se masquent à nouveau. */
    private fun hideSystemBars() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // With this behaviour, a swipe from the edge brings the bars back as transient bars.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // systemBars covers both the status bar and the navigation bar.
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * The root of the UI that onCreate sets as content: the app state, the splash and its ready
     * hold, the legal consent, the secure-DNS startup prompt, login or the logged-in shell (home or
     * live TV as the base screen, the other destinations opened over it by navigateTo), the
     * overlays hosted here, Back with the double-press exit, remote requests from TvLink, the
     * preload after the splash and the sleep timer.
     */
    @Composable
    private fun AppContent(
        prefs: SharedPreferences,
        lastProviderId: String?,
        dns: SecureDns,
        startLanguage: AppLanguage,
        startPlaylistName: String,
        startServerUrl: String,
        startUsername: String,
        startPassword: String,
        startLoggedIn: Boolean,
        askDns: Boolean,
    ) {
        // Captures the activity for the companion helpers, which are static and take the activity
        // as a parameter.
        val activity = this
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // collectAsState recomposes this function on every new value from SettingsStore.state.
        // Both settings and systemDark key the theme effect below.
        val settings by SettingsStore.state.collectAsState()
        val systemDark = isSystemInDarkTheme()

        // Every state here uses remember, not rememberSaveable. After a recreation they start
        // again from the values onCreate reads and passes in.
        val language = remember { mutableStateOf(startLanguage) }
        val consent = remember { mutableStateOf(LegalConsent.isAccepted(activity)) }
        // When splashAnimationState yields false, no splash is composed and the DNS prompt may
        // show on the first frames.
        val showSplash = remember { splashAnimationState() }
        // Starts false and is handed to appReadyDelay. While it stays false, nothing under the
        // splash is composed except the overlays after the when block.
        val appReady = remember { mutableStateOf(false) }
        val dnsPrompt = remember { mutableStateOf(askDns) }
        val loggedIn = remember { mutableStateOf(startLoggedIn) }
        val playlistName = remember { mutableStateOf(startPlaylistName) }
        val serverUrl = remember { mutableStateOf(startServerUrl) }
        val username = remember { mutableStateOf(startUsername) }
        val password = remember { mutableStateOf(startPassword) }
        val accounts = remember { mutableStateOf(emptyList<PlaylistAccount>()) }
        // Seeded with the stored active id. reloadAccounts compares the current active account
        // with this value to tell a switch from a plain refresh.
        val activeAccountId = remember { mutableStateOf(PlaylistAccounts.activeId(activity)) }
        // Armed by the first Back press in handleBackPress; a second press while it is set
        // finishes the task.
        val exitArmed = remember { mutableStateOf(false) }
        // Handed to unlockSettingsIfHidden together with showSettings each time showSettings
        // changes.
        val settingsUnlocked = remember { mutableStateOf(false) }

        // Navigation: home or live TV is the base screen, the others open over it.
        val showHome = remember { mutableStateOf(false) }
        // Base-screen choice: when no other flag is set, true shows LiveTvScreen and false shows
        // HomeScreen.
        val showLiveTv = remember { mutableStateOf(false) }
        val showSearch = remember { mutableStateOf(false) }
        val showSport = remember { mutableStateOf(false) }
        val showSettings = remember { mutableStateOf(false) }
        // Passed to navigateTo as its guideOpen parameter, so every destination clears it.
        val settingsCatalog = remember { mutableStateOf(false) }
        val showMovies = remember { mutableStateOf(false) }
        val showSeries = remember { mutableStateOf(false) }
        val showMulti = remember { mutableStateOf(false) }
        // Ids picked in search or on home. MoviesScreen and SeriesScreen receive the id as a
        // target, plus a flag that is true whenever an id is set.
        val searchMovieId = remember { mutableStateOf<Int?>(null) }
        val searchSeriesId = remember { mutableStateOf<Int?>(null) }
        val liveOpenGuide = remember { mutableStateOf(false) }
        // Used as the key of LiveTvScreen. Each increment drops the old LiveTvScreen state and
        // composes a fresh instance.
        val liveSession = remember { mutableIntStateOf(0) }
        // Reset to false by navigateTo on LIVE and GUIDE, and by openChannelFromAnywhere on each
        // channel opening.
        val liveOpenFullscreen = remember { mutableStateOf(false) }
        // The channel LiveTvScreen opens with. openChannelFromAnywhere sets it when the live
        // screen is not yet showing; navigateTo clears it.
        val searchChannelId = remember { mutableStateOf<Int?>(null) }
        // When true, SettingsScreen opens on its accounts part. Closing settings clears it, so a
        // later plain opening starts normally.
        val showAccounts = remember { mutableStateOf(false) }
        // The first channel for MultiScreen. openMultiScreenWith sets it to a channel;
        // openMultiScreen sets it to null.
        val multiScreenChannel = remember { mutableStateOf<XtreamLiveChannel?>(null) }
        val quickMenuOpen = remember { mutableStateOf(false) }

        // While the root is composed, language switches requested anywhere go through
        // AppLanguageSwitch to this state and the preferences.
        DisposableEffect(Unit) { languageListenerDisposable(prefs, language, this) }
        LaunchedEffect(Unit) { appReadyDelay(appReady) }
        LaunchedEffect(Unit) { markStartupAfterDelay(activity) }
        LaunchedEffect(Unit) {
            reloadAccountsOnStart(activity, accounts, playlistName, serverUrl, username, password, activeAccountId)
        }
        // The playlist picker's additions, edits and deletions reach the app state.
        DisposableEffect(Unit) {
            // PlaylistEvents.onAccountsChanged is a single global slot. While the root is composed
            // it reloads the account states here, and onDispose empties it so no released state is
            // written afterwards.
            PlaylistEvents.onAccountsChanged = {
                reloadAccountsAction(activity, accounts, playlistName, serverUrl, username, password, activeAccountId)
            }
            onDispose { PlaylistEvents.onAccountsChanged = null }
        }
        // Reruns whenever the collected settings object or the system dark flag changes.
        LaunchedEffect(settings, systemDark) { applyThemeMode(settings, systemDark) }
        // Restarts with each new sleepTimerMinutes value, which cancels the run started for the
        // previous one.
        LaunchedEffect(settings.sleepTimerMinutes) { runSleepTimer(settings.sleepTimerMinutes, activity) }
        // Restarts each time the exit arm flips, with the state itself passed in.
        LaunchedEffect(exitArmed.value) { resetExitArm(exitArmed) }
        // Restarts each time settings open or close.
        LaunchedEffect(showSettings.value) { unlockSettingsIfHidden(showSettings, settingsUnlocked) }
        // Keyed on both start-up gates, so it runs again as the splash ends and again as the DNS
        // prompt is answered.
        LaunchedEffect(showSplash.value, dnsPrompt.value) {
            preloadContentIfReady(activity, showSplash, dnsPrompt, serverUrl, username, password)
        }
        // Any change of a screen flag, the guide flag or the active account restarts this effect.
        // The journal's screen name and playlist kind therefore follow the UI and the account.
        LaunchedEffect(
            showSplash.value, showMulti.value, showSearch.value, showSport.value, showSettings.value,
            showMovies.value, showSeries.value, showLiveTv.value, liveOpenGuide.value, activeAccountId.value,
        ) {
            recordScreenAndPlaylistKind(
                this, showSplash, showMulti, showSearch, showSport, showSettings, showMovies, showSeries,
                showLiveTv, liveOpenGuide, activity,
            )
        }

        // Requests from the phone remote (TvLink).
        LaunchedEffect(TvLink.homeRequests) {
            // Each TvLink effect restarts when the value read from TvLink differs from the one at
            // its last launch, and receives that value with the navigation states it may change.
            navigateHomeIfLinked(
                TvLink.homeRequests, showHome, activity, showLiveTv, showSearch, showSport, showSettings,
                settingsCatalog, showMovies, showSeries, showMulti, searchMovieId, searchSeriesId, liveOpenGuide,
                liveSession, liveOpenFullscreen, searchChannelId, language,
            )
        }
        LaunchedEffect(TvLink.categoryRequest) {
            navigateLiveIfLinked(
                TvLink.categoryRequest, showHome, showLiveTv, activity, showSearch, showSport, showSettings,
                settingsCatalog, showMovies, showSeries, showMulti, searchMovieId, searchSeriesId, liveOpenGuide,
                liveSession, liveOpenFullscreen, searchChannelId, language,
            )
        }
        LaunchedEffect(TvLink.channelRequest) {
            openLinkedChannel(
                TvLink.channelRequest, showHome, liveOpenFullscreen, showSearch, showSport, showSettings,
                showMovies, showSeries, showMulti, showLiveTv, liveOpenGuide, searchChannelId,
            )
        }
        // The Menu key opens the quick menu (see the root Box below).
        LaunchedEffect(menuRequests.intValue) { openQuickMenuFromHome(menuRequests.intValue, showHome, quickMenuOpen) }
        // Restarts when the zap request read from TvLink changes, with showLiveTv passed in.
        LaunchedEffect(TvLink.zapRequest) { clearLinkedZap(TvLink.zapRequest, showLiveTv) }
        LaunchedEffect(TvLink.playRequest) {
            // Restarts when a new play request is read from TvLink. The screen flags are handed
            // over so the request's player can be shown over the current screen.
            clearShowFlagsOnLinkPlay(
                TvLink.playRequest, showSearch, showSport, showSettings, showMovies, showSeries, showMulti, showLiveTv,
            )
        }

        // Registered first, so every screen's own Back handler takes precedence over the exit.
        BackHandler { handleBackPress(activity, exitArmed, language) }

        // Everything below, overlays included, draws inside the app theme.
        GalvoTiaTheme {
            // Counts Menu releases that reach the root through Compose and returns true only for
            // those; all other keys keep travelling. Menu releases that reach the activity instead
            // are counted in onKeyUp.
            Box(Modifier.fillMaxSize().onKeyEvent {
                val menu = it.key == Key.Menu && it.type == KeyEventType.KeyUp
                if (menu) menuRequests.intValue++
                menu
            }) {
                // The screens are composed once the ready hold has passed, under the splash.
                if (appReady.value) {
                    // Consent comes first and login second. The logged-in shell is composed only
                    // when both are satisfied, and only after the ready hold.
                    when {
                        // Declining finishes the task; accepting stores consent and the language
                        // shown and then moves on to login.
                        !consentFlagGet(consent) -> ConsentScreen(
                            language = getLanguage22(language),
                            onLanguageChange = { selectLanguage(prefs, language, it) },
                            onAccept = { acceptLegalConsent(activity, prefs, language, consent) },
                            onQuit = { finishAfterDeclinedConsent(activity) },
                        )
                        // There is no back target on the first login. onKill runs the same
                        // double-press exit as the root Back handler. onSubmit writes the three
                        // credentials with commit, a synchronous write, before completeLogin reads
                        // them back.
                        !isLoggedIn(loggedIn) -> GalvoTiaLoginScreen(
                            language = getLanguage22(language),
                            onLanguageChange = { selectLanguage(prefs, language, it) },
                            onBack = null,
                            onSubmit = { name, url, user, pass ->
                                // completeLogin reads the credentials back from the preferences.
                                prefs.edit().putString("server_url", url).putString("username", user).putString("password", pass).commit()
                                completeLogin(prefs, activity, playlistName, serverUrl, username, password, accounts, activeAccountId, loggedIn, name)
                            },
                            onKill = { handleBackPress(activity, exitArmed, language) },
                        )
                        else -> {
                            // showHome is true exactly while the logged-in shell is in
                            // composition, and drops back on logout or lost consent.
                            DisposableEffect(Unit) {
                                showHome.value = true
                                onDispose { showHome.value = false }
                            }
                            // Shared navigation callback. Home, the Movies and Series screens and
                            // LiveTvScreen's back action all go through navigateTo with it.
                            val go: (QuickDestination) -> Unit = {
                                onDestinationSelected(
                                    activity, showLiveTv, showSearch, showSport, showSettings, settingsCatalog, showMovies, showSeries,
                                    showMulti, searchMovieId, searchSeriesId, liveOpenGuide, liveSession,
                                    liveOpenFullscreen, searchChannelId, language, it,
                                )
                            }
                            // Opens a channel from search, the sport hub or home by way of
                            // openChannelFromAnywhere.
                            val playChannel: (Int) -> Unit = {
                                playChannelAt(
                                    liveOpenFullscreen, showSearch, showSport, showSettings, showMovies, showSeries,
                                    showMulti, showLiveTv, liveOpenGuide, searchChannelId, it,
                                )
                            }
                            // Read once per recomposition of the shell; the overlays further down
                            // read the language state again.
                            val lang = getLanguage22(language)
                            // The other destinations open over the base screen (home or live TV),
                            // in the priority order of currentDestination.
                            when {
                                // Opening a movie or series from search first closes search, then
                                // stores the id and sets the screen flag. The when block therefore
                                // falls through to MoviesScreen or SeriesScreen on the next pass.
                                showSearch.value -> GlobalSearchScreen(
                                    lang, serverUrl.value, username.value, password.value, onBack = { setShowSearch(showSearch, false) },
                                    onOpenChannel = playChannel,
                                    onOpenMovie = { setShowSearch(showSearch, false); setIndex99(searchMovieId, it); openMovies(showMovies) },
                                    onOpenSeries = { setShowSearch(showSearch, false); setIndex105(searchSeriesId, it); openSeries(showSeries) },
                                )
                                // Only the sport flag is cleared on back, which reveals the screen
                                // below it in this order.
                                showSport.value -> SportHubScreen(lang, onBack = { closeSport(showSport) }, onOpenChannel = playChannel)
                                // Closing clears the accounts flag as well as the settings flag.
                                // Account changes made inside reload the account states here.
                                showSettings.value -> SettingsScreen(
                                    lang, serverUrl.value, username.value, password.value,
                                    onClose = { setShowAccounts(showAccounts, false); setShowSettings(showSettings, false) },
                                    openAccounts = showAccounts.value,
                                    onAccountsChanged = {
                                        reloadAccounts(activity, accounts, playlistName, serverUrl, username, password, activeAccountId)
                                    },
                                )
                                // Back clears both the flag and the movie id, so the next opening
                                // from elsewhere starts without the search target.
                                showMovies.value -> MoviesScreen(
                                    lang, serverUrl.value, username.value, password.value,
                                    { showMovies.value = false; searchMovieId.value = null }, { go(QuickDestination.SETTINGS) },
                                    { go(QuickDestination.SERIES) }, { go(QuickDestination.LIVE) },
                                    searchMovieId.value, searchMovieId.value != null,
                                )
                                // Same pattern as movies, with the series id and the other
                                // cross-links.
                                showSeries.value -> SeriesScreen(
                                    lang, serverUrl.value, username.value, password.value,
                                    { showSeries.value = false; searchSeriesId.value = null }, { go(QuickDestination.SETTINGS) },
                                    { go(QuickDestination.MOVIES) }, { go(QuickDestination.LIVE) },
                                    searchSeriesId.value, searchSeriesId.value != null,
                                )
                                // Opened with the channel stored by openMultiScreenWith, or with
                                // none.
                                showMulti.value -> MultiScreen(
                                    lang, serverUrl.value, username.value, password.value, onBack = { setShowMultiScreen(showMulti, false) },
                                    initialChannel = multiScreenChannel.value,
                                )
                                // key(liveSession) ties the live screen's remembered state to the
                                // counter, so navigateTo can force a fresh live screen by
                                // incrementing it.
                                showLiveTvValue(showLiveTv) -> key(liveSession.intValue) {
                                    LiveTvScreen(
                                        lang, serverUrl.value, username.value, password.value, playlistName.value,
                                        onBack = { go(QuickDestination.HOME) }, initialChannelId = searchChannelId.value,
                                        openFullscreen = liveOpenFullscreen.value,
                                        onOpenMultiScreen = { openMultiScreenWith(activity, language, multiScreenChannel, showMulti, it) },
                                        openGuide = liveOpenGuide.value,
                                    )
                                }
                                else -> HomeScreen(
                                    lang, playlistName.value, serverUrl.value, username.value, password.value, accounts.value,
                                    onSelectAccount = {
                                        selectAccount(activity, playlistName, serverUrl, username, password, accounts, activeAccountId, it)
                                    },
                                    onAddPlaylist = { openAccounts(showAccounts, showSettings) },
                                    onDestination = go,
                                    onOpenMulti = { openMultiScreen(activity, language, multiScreenChannel, showMulti) },
                                    onOpenChannel = playChannel,
                                    onOpenMovie = { setIndex99(searchMovieId, it); openMovies(showMovies) },
                                    onOpenSeries = { setIndex105(searchSeriesId, it); openSeries(showSeries) },
                                    reloadKey = currentDestination(showSearch, showSport, showSettings, showMovies, showSeries, showMulti, showLiveTv, liveOpenGuide),
                                )
                            }
                            // The dialog gets the current destination. On selection it closes
                            // before navigating, so the menu never stays open over the new screen.
                            if (quickMenuOpen.value) {
                                QuickMenuDialog(
                                    lang, currentDestination(showSearch, showSport, showSettings, showMovies, showSeries, showMulti, showLiveTv, liveOpenGuide),
                                    onSelect = {
                                        closeQuickMenu(quickMenuOpen)
                                        navigateFromQuickMenu(
                                            activity, showLiveTv, showSearch, showSport, showSettings, settingsCatalog, showMovies, showSeries,
                                            showMulti, searchMovieId, searchSeriesId, liveOpenGuide, liveSession,
                                            liveOpenFullscreen, searchChannelId, language, it,
                                        )
                                    },
                                    onDismiss = { closeQuickMenu(quickMenuOpen) },
                                )
                            }
                            // Reminders open their channel through openChannelFromAnywhere,
                            // whichever screen is showing. It is composed only inside the
                            // logged-in shell.
                            ReminderHost(getLanguage22(language), lifecycle) { channelId ->
                                openChannelFromAnywhere(
                                    liveOpenFullscreen, showSearch, showSport, showSettings, showMovies, showSeries,
                                    showMulti, showLiveTv, liveOpenGuide, searchChannelId, channelId,
                                )
                            }
                        }
                    }
                }
                // Composed after the screens, so the splash draws over them. The DNS dialog waits
                // until the splash has finished and needs a provider from the last session.
                if (isSplashVisible(showSplash)) {
                    SplashAnimation(onFinished = { setSplashVisible(showSplash, false) })
                } else if (dnsPromptValue(dnsPrompt) && lastProviderId != null) {
                    // The lambda's second parameter is named remember, which shadows Compose's
                    // remember inside this lambda.
                    SecureDnsStartupDialog(getLanguage22(language), lastProviderId) { connect, remember ->
                        applyDnsChoice(activity, dns, lastProviderId, dnsPrompt, connect, remember)
                    }
                }
                // A title sent from a phone (TvLink /api/play) plays over the screens.
                TvLink.playRequest?.let { sent ->
                    VodPlayerScreen(
                        sent.title, sent.url, sent.resumeKey, sent.positionMs, { clearPlayRequest() }, emptyList(),
                        getLanguage22(language), onExit = { clearPlayRequest() }, isFavorite = false, onToggleFavorite = {},
                        onPrevious = null, onNext = null, previousLabel = "", nextLabel = "",
                    )
                }
                // These hosts are composed in every state, before consent and login included, each
                // with the current language.
                SelfUpdateHost(getLanguage22(language))
                // The third argument is the inverse of the profile's richVisualEffects flag.
                LivaCloudHost(getLanguage22(language), lifecycle, !settings.performanceProfile.richVisualEffects)
                CategoryChoiceDialog(getLanguage22(language))
                ParentalHost(getLanguage22(language))
                // A backup opened with or shared to the app, or chosen in settings: its preview, once consent is given.
                if (consentFlagGet(consent)) BackupInboxHost(getLanguage22(language))
                // After unstable sessions, once consent is given and the start's prompts are past.
                if (consentFlagGet(consent) && !isSplashVisible(showSplash) && !dnsPromptValue(dnsPrompt)) {
                    StabilityOffer(getLanguage22(language))
                }
                // Composed in every state, like the hosts above it.
                PrivateCategoryHost(getLanguage22(language))
                // Composed last inside the Box, so PipOverlay draws above everything else here.
                PipOverlay()
            }
        }
    }

    /**
     * The helpers take the states as parameters instead of capturing them, so AppContent's lambdas
     * pass the remembered states in explicitly. Most of them only read or write
     * MutableState.value, directly or through one another.
     */
    companion object {
        /** Remonte la chaîne des contextes jusqu'à MainActivity et y entre en PiP. */
        fun enterPipFrom(context: Context) {
            // The loop ends at the first context that is not a ContextWrapper, so a context with
            // no MainActivity in its chain does nothing. Example: a ContextThemeWrapper around the
            // activity reaches it in one step through baseContext.
            var current = context
            while (current is ContextWrapper) {
                if (current is MainActivity) {
                    current.enterPipNow()
                    return
                }
                current = current.baseContext
            }
        }

        /**
         * Writes false through setFlag16.
         */
        private fun clearFlag16(state: MutableState<Boolean>) {
            setFlag16(state, false)
        }

        // Routes language switches to the current state while the effect is active.
        private fun languageListenerDisposable(
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            scope: DisposableEffectScope,
        ): DisposableEffectResult {
            // AppLanguageSwitch.apply is a single slot. The latest registration wins, and each
            // onDispose sets it back to null.
            AppLanguageSwitch.apply = { language -> applyLanguage(preferences, languageState, language) }
            return scope.onDispose {
                AppLanguageSwitch.apply = null
            }
        }

        /**
         * The state changes first, so the UI switches in the same frame. apply() writes the code
         * to disk asynchronously.
         */
        private fun applyLanguage(
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            language: AppLanguage,
        ) {
            setLanguage23(languageState, language)
            preferences.edit().putString("language", language.code).apply()
        }

        /**
         * Read and write the consent flag that chooses between ConsentScreen and the rest of the
         * UI.
         */
        private fun consentFlagGet(state: MutableState<Boolean>): Boolean = state.value

        private fun consentFlagSet(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        /**
         * Stores the consent, then saves the language on screen even if the user never changed it,
         * and only then flips the flag that leaves ConsentScreen.
         */
        private fun acceptLegalConsent(
            activity: MainActivity,
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            consentState: MutableState<Boolean>,
        ) {
            LegalConsent.accept(activity)
            preferences.edit().putString("language", getLanguage22(languageState).code).apply()
            consentFlagSet(consentState, true)
        }

        /**
         * finishAndRemoveTask also removes the task from the recents list.
         */
        private fun finishAfterDeclinedConsent(activity: MainActivity) {
            activity.finishAndRemoveTask()
        }

        /**
         * Thin accessors for the account states that reloadAccounts fills: label, server URL,
         * username, password, the list and the active id.
         */
        private fun accountLabelGet(state: MutableState<String>): String = state.value

        private fun accountLabelSet(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun accountServerUrlGet(state: MutableState<String>): String = state.value

        private fun accountServerUrlSet(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun accountUsernameGet(state: MutableState<String>): String = state.value

        private fun accountUsernameSet(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun accountPasswordGet(state: MutableState<String>): String = state.value

        private fun accountPasswordSet(state: MutableState<String>, value: String) {
            state.value = value
        }

        private fun accountListGet(state: MutableState<List<PlaylistAccount>>): List<PlaylistAccount> = state.value

        private fun accountListSet(state: MutableState<List<PlaylistAccount>>, value: List<PlaylistAccount>) {
            state.value = value
        }

        private fun activeAccountIdGet(state: MutableState<String?>): String? = state.value

        private fun activeAccountIdSet(state: MutableState<String?>, value: String?) {
            state.value = value
        }

        /**
         * Same work as reloadAccounts; it is the body of the PlaylistEvents callback registered in
         * AppContent.
         */
        private fun reloadAccountsAction(
            activity: MainActivity,
            accountList: MutableState<List<PlaylistAccount>>,
            labelState: MutableState<String>,
            serverUrlState: MutableState<String>,
            usernameState: MutableState<String>,
            passwordState: MutableState<String>,
            activeIdState: MutableState<String?>,
        ) {
            reloadAccounts(activity, accountList, labelState, serverUrlState, usernameState, passwordState, activeIdState)
        }

        /**
         * Plain reads and writes of a state's value. navigateTo and openChannelFromAnywhere reach
         * most of their states through these.
         */
        private fun getStringList57(state: State<List<String>>): List<String> = state.value

        fun getFlag60(state: MutableState<Boolean>): Boolean = state.value

        private fun setFlag61(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        fun getFlag63(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag64(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag66(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag67(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag69(state: MutableState<Boolean>): Boolean = state.value

        private fun setFlag70(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        fun getFlag74(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag75(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag77(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag78(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag80(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag81(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getFlag83(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag84(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        /**
         * Read and write a nullable channel state.
         */
        private fun getChannel86(state: MutableState<XtreamLiveChannel?>): XtreamLiveChannel? = state.value

        private fun setChannel87(state: MutableState<XtreamLiveChannel?>, `value`: XtreamLiveChannel?) {
            state.value = `value`
        }

        private fun getFlag89(state: MutableState<Boolean>): Boolean = state.value

        fun setFlag90(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        /**
         * Nullable index accessors. setIndex93 writes the live start channel and setIndex99 the
         * movie id in the navigation helpers.
         */
        private fun getIndex92(state: MutableState<Int?>): Int? = state.value

        private fun setIndex93(state: MutableState<Int?>, value: Int?) {
            state.value = value
        }

        private fun getFlag95(state: MutableState<Boolean>): Boolean = state.value

        private fun setFlag96(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getIndex98(state: MutableState<Int?>): Int? = state.value

        private fun setIndex99(state: MutableState<Int?>, value: Int?) {
            state.value = value
        }

        /**
         * Central navigation. It first closes every overlay screen and clears both search ids,
         * then opens the chosen destination. With the arguments AppContent passes, guideOpen is
         * settingsCatalog, playerOpen is showMulti, pendingIndex and channelIndex are the movie
         * and series ids, liveGuideFlag is liveOpenGuide, counter is liveSession, channelSelected
         * is liveOpenFullscreen and selectedChannelIndex is searchChannelId. It leaves the quick
         * menu, accounts flag and multi-screen channel untouched.
         */
        fun navigateTo(
            activity: MainActivity,
            liveActive: MutableState<Boolean>,
            searchOpen: MutableState<Boolean>,
            sportOpen: MutableState<Boolean>,
            settingsOpen: MutableState<Boolean>,
            guideOpen: MutableState<Boolean>,
            moviesOpen: MutableState<Boolean>,
            seriesOpen: MutableState<Boolean>,
            playerOpen: MutableState<Boolean>,
            pendingIndex: MutableState<Int?>,
            channelIndex: MutableState<Int?>,
            liveGuideFlag: MutableState<Boolean>,
            counter: MutableIntState,
            channelSelected: MutableState<Boolean>,
            selectedChannelIndex: MutableState<Int?>,
            languageHolder: MutableState<AppLanguage>,
            destination: QuickDestination,
        ) {
            // Read before anything changes, because LIVE decides from the previous state whether
            // to bump the counter.
            val wasInLiveSection = getFlag74(liveActive)
            setFlag90(searchOpen, false)
            setFlag111(sportOpen, false)
            setFlag64(settingsOpen, false)
            setFlag70(guideOpen, false)
            setFlag78(moviesOpen, false)
            setFlag81(seriesOpen, false)
            setFlag84(playerOpen, false)
            setIndex99(pendingIndex, null)
            setIndex105(channelIndex, null)
            
            // HOME leaves only the base screen, with live off; the other branches set at most one
            // screen flag, except SPORT, which may open nothing.
            when(destination) {
                QuickDestination.HOME -> {
                    setFlag75(liveActive, false)
                    setFlag114(liveGuideFlag, false)
                }
                QuickDestination.LIVE -> {
                    // Bump the counter only when entering the live section or leaving the guide view.
                    if (!wasInLiveSection || getFlag113(liveGuideFlag)) {
                        // Example: from home, LIVE bumps 3 to 4 and a fresh live screen is
                        // composed. From the guide, LIVE also bumps. From the live list, LIVE
                        // keeps the counter and the existing live screen keeps its state.
                        setCounter120(counter, getCounter119(counter) + 1)
                    }
                    setFlag114(liveGuideFlag, false)
                    setFlag96(channelSelected, false)
                    setIndex93(selectedChannelIndex, null)
                    setFlag75(liveActive, true)
                }
                // GUIDE always bumps the counter, so the live screen is rebuilt with openGuide
                // true even when live was already showing.
                QuickDestination.GUIDE -> {
                    setCounter120(counter, getCounter119(counter) + 1)
                    setFlag114(liveGuideFlag, true)
                    setFlag96(channelSelected, false)
                    setIndex93(selectedChannelIndex, null)
                    setFlag75(liveActive, true)
                }
                // When LivaCloud refuses the sport hub, the overlays have already been closed
                // above, so the user lands on the base screen.
                QuickDestination.SPORT -> {
                    if (LivaCloud.allowed(activity, getLanguage22(languageHolder), "sportHub")) {
                        setFlag111(sportOpen, true)
                    }
                }
                QuickDestination.MOVIES -> {
                    setFlag78(moviesOpen, true)
                }
                QuickDestination.SERIES -> {
                    setFlag81(seriesOpen, true)
                }
                QuickDestination.SEARCH -> {
                    setFlag90(searchOpen, true)
                }
                QuickDestination.SETTINGS -> {
                    setFlag64(settingsOpen, true)
                }
            }
        }

        /**
         * Plays a stream id from anywhere. With the arguments AppContent passes, it clears
         * liveOpenFullscreen, search, sport, settings, movies, series and multi. If live TV
         * already shows, the id goes to LiveOpenRequest for the open player. Otherwise the guide
         * flag is cleared, the id becomes the start channel and live TV is shown.
         */
        fun openChannelFromAnywhere(
            recentOpen: MutableState<Boolean>,
            searchOpen: MutableState<Boolean>,
            sportOpen: MutableState<Boolean>,
            settingsOpen: MutableState<Boolean>,
            guideOpen: MutableState<Boolean>,
            moviesOpen: MutableState<Boolean>,
            seriesOpen: MutableState<Boolean>,
            liveActive: MutableState<Boolean>,
            liveGuideFlag: MutableState<Boolean>,
            channelIndex: MutableState<Int?>,
            streamId: Int,
        ) {
            setFlag96(recentOpen, false)
            setFlag90(searchOpen, false)
            setFlag111(sportOpen, false)
            setFlag64(settingsOpen, false)
            setFlag78(guideOpen, false)
            setFlag81(moviesOpen, false)
            setFlag84(seriesOpen, false)
            // With the live screen in place, no counter is bumped and no state is reset; the
            // running LiveTvScreen picks the stream up from LiveOpenRequest.
            if (getFlag74(liveActive)) {
                // The live screen is already showing: hand the stream to the open player.
                LiveOpenRequest.streamId = streamId
            } else {
                setFlag114(liveGuideFlag, false)
                setIndex93(channelIndex, streamId)
                setFlag75(liveActive, true)
            }
        }

        /**
         * Refreshes the account states from PlaylistAccounts. A missing active account leaves
         * label and credentials as empty strings. A change of active id clears the EPG memory
         * cache and preloads live TV for the new account.
         */
        fun reloadAccounts(
            activity: MainActivity,
            accountList: MutableState<List<PlaylistAccount>>,
            labelState: MutableState<String>,
            serverUrlState: MutableState<String>,
            usernameState: MutableState<String>,
            passwordState: MutableState<String>,
            activeIdState: MutableState<String?>,
        ) {
            accountListSet(accountList, PlaylistAccounts.list(activity.applicationContext))
            val account = PlaylistAccounts.active(activity.applicationContext)
            accountLabelSet(labelState, account?.label ?: "")
            accountServerUrlSet(serverUrlState, account?.serverUrl ?: "")
            accountUsernameSet(usernameState, account?.username ?: "")
            accountPasswordSet(passwordState, account?.password ?: "")
            
            // Example: after switching from account A to B the ids differ, so the cache is cleared
            // and B is preloaded. A refresh that keeps A only rewrites the fields.
            if (account?.id != activeAccountIdGet(activeIdState)) {
                activeAccountIdSet(activeIdState, account?.id)
                // The active account changed: drop cached EPG data and preload the new account.
                clearEpgMemoryCache()
                // The preload needs a non-blank server URL and username; an account without them
                // only gets the cache cleared.
                if (account != null && !account.serverUrl.isNullOrBlank() && !account.username.isNullOrBlank()) {
                    preloadLiveTvCache(
                        activity.applicationContext,
                        account.serverUrl,
                        account.username,
                        account.password,
                    )
                }
            }
        }

        /**
         * Stores the new active account first, so the reloadAccounts that follows sees the id
         * change and runs its cache clearing and preload.
         */
        private fun switchAccount(
            activity: MainActivity,
            accountList: MutableState<List<PlaylistAccount>>,
            labelState: MutableState<String>,
            serverUrlState: MutableState<String>,
            usernameState: MutableState<String>,
            passwordState: MutableState<String>,
            activeIdState: MutableState<String?>,
            account: PlaylistAccount,
        ) {
            PlaylistAccounts.setActive(activity.applicationContext, account.id)
            reloadAccounts(
                activity,
                accountList,
                labelState,
                serverUrlState,
                usernameState,
                passwordState,
                activeIdState,
            )
        }

        /**
         * Gives companion code access to the private hideSystemBars.
         */
        private fun hideSystemBarsAction(activity: MainActivity) {
            activity.hideSystemBars()
        }

        private fun openSettings(showSettings: MutableState<Boolean>) {
            setShowSettings(showSettings, true)
        }

        /**
         * Leaves live TV for movies and clears the live category index.
         */
        private fun switchLiveTvToMovies(
            showLiveTv: MutableState<Boolean>,
            liveCategoryIndex: MutableState<Int?>,
            showMovies: MutableState<Boolean>,
        ) {
            setShowLiveTv(showLiveTv, false)
            setLiveCategoryIndex(liveCategoryIndex, null)
            setShowMovies(showMovies, true)
        }

        /**
         * Leaves live TV for series and clears the live category index.
         */
        private fun switchLiveTvToSeries(
            showLiveTv: MutableState<Boolean>,
            liveCategoryIndex: MutableState<Int?>,
            showSeries: MutableState<Boolean>,
        ) {
            setShowLiveTv(showLiveTv, false)
            setLiveCategoryIndex(liveCategoryIndex, null)
            setShowSeries(showSeries, true)
        }

        /**
         * Closes series and clears its search flag, category flag and category index.
         */
        private fun closeSeries(
            showSeries: MutableState<Boolean>,
            showSeriesSearch: MutableState<Boolean>,
            showSeriesCategory: MutableState<Boolean>,
            seriesCategoryIndex: MutableState<Int?>,
        ) {
            setShowSeries(showSeries, false)
            setShowSeriesSearch(showSeriesSearch, false)
            setShowSeriesCategory(showSeriesCategory, false)
            setSeriesCategoryIndex(seriesCategoryIndex, null)
        }

        /**
         * The sport hub opens only if LivaCloud allows it for the current language.
         */
        private fun openSportHub(
            activity: MainActivity,
            language: MutableState<AppLanguage>,
            showSportHub: MutableState<Boolean>,
        ) {
            if (LivaCloud.allowed(activity, currentLanguage(language), "sportHub")) {
                setShowSportHub(showSportHub, true)
            }
        }

        /**
         * Both the channel and the flag are set only when LivaCloud allows multi-screen; a refusal
         * changes nothing.
         */
        private fun openMultiScreenWith(
            activity: MainActivity,
            language: MutableState<AppLanguage>,
            multiScreenChannel: MutableState<XtreamLiveChannel?>,
            showMultiScreen: MutableState<Boolean>,
            channel: XtreamLiveChannel,
        ) {
            if (LivaCloud.allowed(activity, currentLanguage(language), "multiScreen")) {
                setMultiScreenChannel(multiScreenChannel, channel)
                setShowMultiScreen(showMultiScreen, true)
            }
        }

        private fun openSearch(showSearch: MutableState<Boolean>) {
            setShowSearch(showSearch, true)
        }

        /**
         * Opens settings on their general part by clearing the accounts flag first.
         */
        private fun openSettingsGeneral(showAccounts: MutableState<Boolean>, showSettings: MutableState<Boolean>) {
            setShowAccounts(showAccounts, false)
            setShowSettings(showSettings, true)
        }

        private fun openSeries(showSeries: MutableState<Boolean>) {
            setShowSeries(showSeries, true)
        }

        private fun openMovies(showMovies: MutableState<Boolean>) {
            setShowMovies(showMovies, true)
        }

        private fun openLiveTv(showLiveTv: MutableState<Boolean>) {
            setShowLiveTv(showLiveTv, true)
        }

        /**
         * Same gate as openMultiScreenWith, but it starts with no channel.
         */
        private fun openMultiScreen(
            activity: MainActivity,
            language: MutableState<AppLanguage>,
            multiScreenChannel: MutableState<XtreamLiveChannel?>,
            showMultiScreen: MutableState<Boolean>,
        ) {
            if (LivaCloud.allowed(activity, currentLanguage(language), "multiScreen")) {
                setMultiScreenChannel(multiScreenChannel, null)
                setShowMultiScreen(showMultiScreen, true)
            }
        }

        /**
         * Opens series in search mode with no category selected.
         */
        private fun openSeriesSearch(
            seriesCategoryIndex: MutableState<Int?>,
            showSeriesSearch: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
        ) {
            setSeriesCategoryIndex(seriesCategoryIndex, null)
            setShowSeriesSearch(showSeriesSearch, true)
            setShowSeries(showSeries, true)
        }

        /**
         * Same LivaCloud gate as openSportHub.
         */
        private fun openSportHubShortcut(
            activity: MainActivity,
            language: MutableState<AppLanguage>,
            showSportHub: MutableState<Boolean>,
        ) {
            if (LivaCloud.allowed(activity, currentLanguage(language), "sportHub")) {
                setShowSportHub(showSportHub, true)
            }
        }

        /**
         * Sets the accounts flag together with settings, so SettingsScreen opens on its accounts
         * part.
         */
        private fun openAccounts(showAccounts: MutableState<Boolean>, showSettings: MutableState<Boolean>) {
            setShowAccounts(showAccounts, true)
            setShowSettings(showSettings, true)
        }

        /**
         * Stores the category index and marks the opening as coming from home before showing
         * movies.
         */
        private fun openMoviesCategory(
            movieCategoryIndex: MutableState<Int?>,
            openedFromHome: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            index: Int,
        ) {
            setMovieCategoryIndex(movieCategoryIndex, index)
            setOpenedFromHome(openedFromHome, true)
            setShowMovies(showMovies, true)
        }

        /**
         * Same pattern for a live category.
         */
        private fun openLiveTvCategory(
            liveCategoryIndex: MutableState<Int?>,
            openedFromHome: MutableState<Boolean>,
            showLiveTv: MutableState<Boolean>,
            index: Int,
        ) {
            setLiveCategoryIndex(liveCategoryIndex, index)
            setOpenedFromHome(openedFromHome, true)
            setShowLiveTv(showLiveTv, true)
        }

        /**
         * Opens series on a category, turning its search mode off.
         */
        private fun openSeriesCategory(
            seriesCategoryIndex: MutableState<Int?>,
            showSeriesSearch: MutableState<Boolean>,
            showSeriesCategory: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            index: Int,
        ) {
            setSeriesCategoryIndex(seriesCategoryIndex, index)
            setShowSeriesSearch(showSeriesSearch, false)
            setShowSeriesCategory(showSeriesCategory, true)
            setShowSeries(showSeries, true)
        }

        /**
         * The home screen's account picker; it delegates to switchAccount.
         */
        private fun selectAccount(
            activity: MainActivity,
            playlistName: MutableState<String>,
            serverUrl: MutableState<String>,
            username: MutableState<String>,
            password: MutableState<String>,
            accounts: MutableState<List<PlaylistAccount>>,
            activeAccountId: MutableState<String?>,
            account: PlaylistAccount,
        ) {
            switchAccount(activity, accounts, playlistName, serverUrl, username, password, activeAccountId, account)
        }

        /**
         * Updates the shown language and saves its code with an asynchronous apply().
         */
        private fun selectLanguage(
            preferences: SharedPreferences,
            languageState: MutableState<AppLanguage>,
            language: AppLanguage,
        ) {
            setLanguage(languageState, language)
            preferences.edit().putString("language", language.code).apply()
        }

        /**
         * Opens settings without touching the accounts flag.
         */
        private fun openSettingsShortcut(showSettings: MutableState<Boolean>) {
            setShowSettings(showSettings, true)
        }

        // Takes the saved credentials for the new playlist, records it as the current account
        // and warms the caches when a server and user are known.
        private fun completeLogin(
            preferences: SharedPreferences,
            activity: MainActivity,
            playlistName: MutableState<String>,
            serverUrl: MutableState<String>,
            username: MutableState<String>,
            password: MutableState<String>,
            accounts: MutableState<List<PlaylistAccount>>,
            activeAccountId: MutableState<String?>,
            loggedIn: MutableState<Boolean>,
            name: String,
        ) {
            // Server URL, username and password are read back from the preferences, which onSubmit
            // has just written.
            setPlaylistName(playlistName, name)
            setServerUrl(serverUrl, preferences.getString("server_url", "") ?: "")
            setUsername(username, preferences.getString("username", "") ?: "")
            setPassword(password, preferences.getString("password", "") ?: "")
            // logged_in and the playlist name are stored here, so the next onCreate takes the
            // saved-login path.
            preferences.edit().putString("playlist_name", name).putBoolean("logged_in", true).apply()
            // The account record is written with the values now in the states, and the list and
            // active id are then read back from PlaylistAccounts.
            PlaylistAccounts.upsertCurrent(
                activity.applicationContext,
                name,
                getServerUrl(serverUrl),
                getUsername(username),
                getPassword(password),
            )
            setAccounts(accounts, PlaylistAccounts.list(activity.applicationContext))
            setActiveAccountId(activeAccountId, PlaylistAccounts.activeId(activity.applicationContext))
            // Both preloads need a non-blank server URL and username; the password may be blank.
            if (getServerUrl(serverUrl).isNotBlank() && getUsername(username).isNotBlank()) {
                preloadLiveTvCache(
                    activity.applicationContext,
                    getServerUrl(serverUrl),
                    getUsername(username),
                    getPassword(password),
                )
                ContentPreloader.start(
                    activity.applicationContext,
                    getServerUrl(serverUrl),
                    getUsername(username),
                    getPassword(password),
                )
            }
            // Set last, so the shell composes with the name, credentials, accounts and active id
            // already in place.
            setLoggedIn(loggedIn, true)
        }

        /**
         * Pass-through to navigateTo with the same argument order.
         */
        private fun navigateFromHome(
            activity: MainActivity,
            showLiveTv: MutableState<Boolean>,
            showSearch: MutableState<Boolean>,
            showSport: MutableState<Boolean>,
            showSettings: MutableState<Boolean>,
            settingsCatalog: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            showMulti: MutableState<Boolean>,
            searchMovieId: MutableState<Int?>,
            searchSeriesId: MutableState<Int?>,
            liveOpenGuide: MutableState<Boolean>,
            liveSession: MutableIntState,
            liveOpenFullscreen: MutableState<Boolean>,
            searchChannelId: MutableState<Int?>,
            language: MutableState<AppLanguage>,
            destination: QuickDestination,
        ) {
            navigateTo(
                activity, showLiveTv, showSearch, showSport, showSettings, settingsCatalog, showMovies, showSeries,
                showMulti, searchMovieId, searchSeriesId, liveOpenGuide, liveSession,
                liveOpenFullscreen, searchChannelId, language, destination,
            )
        }

        /**
         * Opens the quick menu.
         */
        private fun openQuickMenu(showQuickMenu: MutableState<Boolean>) {
            setShowQuickMenu(showQuickMenu, true)
        }

        /**
         * Pass-through to navigateTo; AppContent's quick-menu onSelect calls it after closing the
         * dialog.
         */
        private fun navigateFromQuickMenu(
            activity: MainActivity,
            showLiveTv: MutableState<Boolean>,
            showSearch: MutableState<Boolean>,
            showSport: MutableState<Boolean>,
            showSettings: MutableState<Boolean>,
            settingsCatalog: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            showMulti: MutableState<Boolean>,
            searchMovieId: MutableState<Int?>,
            searchSeriesId: MutableState<Int?>,
            liveOpenGuide: MutableState<Boolean>,
            liveSession: MutableIntState,
            liveOpenFullscreen: MutableState<Boolean>,
            searchChannelId: MutableState<Int?>,
            language: MutableState<AppLanguage>,
            destination: QuickDestination,
        ) {
            navigateTo(
                activity, showLiveTv, showSearch, showSport, showSettings, settingsCatalog, showMovies, showSeries,
                showMulti, searchMovieId, searchSeriesId, liveOpenGuide, liveSession,
                liveOpenFullscreen, searchChannelId, language, destination,
            )
        }

        private fun closeQuickMenu(showQuickMenu: MutableState<Boolean>) {
            setShowQuickMenu(showQuickMenu, false)
        }

        private fun setLanguage(languageState: MutableState<AppLanguage>, language: AppLanguage) {
            languageState.value = language
        }

        /**
         * Clearing the request removes the VodPlayerScreen that AppContent composes while
         * TvLink.playRequest is set. Both of that player's exit callbacks call this.
         */
        private fun clearPlayRequest() {
            TvLink.playRequest = null
        }

        /**
         * Pass-through to openChannelFromAnywhere with the same arguments.
         */
        private fun openChannel(
            liveOpenFullscreen: MutableState<Boolean>,
            showSearch: MutableState<Boolean>,
            showSport: MutableState<Boolean>,
            showSettings: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            showMulti: MutableState<Boolean>,
            showLiveTv: MutableState<Boolean>,
            liveOpenGuide: MutableState<Boolean>,
            searchChannelId: MutableState<Int?>,
            channelIndex: Int,
        ) {
            openChannelFromAnywhere(
                liveOpenFullscreen, showSearch, showSport, showSettings, showMovies, showSeries, showMulti,
                showLiveTv, liveOpenGuide, searchChannelId, channelIndex,
            )
        }

        /**
         * Goes to HOME through navigateTo only while logged in; otherwise it does nothing.
         */
        private fun goHomeIfLoggedIn(
            loggedIn: MutableState<Boolean>,
            activity: MainActivity,
            showLiveTv: MutableState<Boolean>,
            showSearch: MutableState<Boolean>,
            showSport: MutableState<Boolean>,
            showSettings: MutableState<Boolean>,
            settingsCatalog: MutableState<Boolean>,
            showMovies: MutableState<Boolean>,
            showSeries: MutableState<Boolean>,
            showMulti: MutableState<Boolean>,
            searchMovieId: MutableState<Int?>,
            searchSeriesId: MutableState<Int?>,
            liveOpenGuide: MutableState<Boolean>,
            liveSession: MutableIntState,
            liveOpenFullscreen: MutableState<Boolean>,
            searchChannelId: MutableState<Int?>,
            language: MutableState<AppLanguage>,
        ) {
            if (isLoggedIn(loggedIn)) {
                navigateTo(
                    activity, showLiveTv, showSearch, showSport, showSettings, settingsCatalog, showMovies, showSeries,
                    showMulti, searchMovieId, searchSeriesId, liveOpenGuide, liveSession,
                    liveOpenFullscreen, searchChannelId, language, QuickDestination.HOME,
                )
            }
        }

        // Applies the answer to the startup DNS prompt; when asked to remember it, the
        // answer becomes the startup policy.
        private fun applyDnsChoice(
            activity: MainActivity,
            dns: SecureDns,
            server: String,
            showDnsPrompt: MutableState<Boolean>,
            enabled: Boolean,
            remember: Boolean,
        ) {
            // A failed activation falls back to deactivate, as in onCreate's ALWAYS branch.
            if (enabled) {
                if (!dns.activate(activity, server)) {
                    dns.deactivate(activity)
                }
            } else {
                dns.deactivate(activity)
            }
            // With remember set, the answer becomes the startup policy. Example: connect with
            // remember stores ALWAYS, and refuse with remember stores NEVER. Without remember, the
            // next start asks again.
            if (remember) {
                dns.setPolicy(activity, if (enabled) DnsStartupPolicy.ALWAYS else DnsStartupPolicy.NEVER)
            }
            // Marked handled in every case, then the dialog flag is cleared so the prompt is not
            // composed again.
            dns.startupHandled = true
            setShowDnsPrompt(showDnsPrompt, false)
        }

        /**
         * Read and write a start-up pending flag.
         */
        private fun isStartupPending(state: MutableState<Boolean>): Boolean = state.value

        private fun setStartupPending(state: MutableState<Boolean>, enabled: Boolean) {
            state.value = enabled
        }

        // L'animation d'entrée n'est active que si le réglage "Animation au
        // lancement" et le profil de performance l'autorisent tous deux.
        private fun splashAnimationState(): MutableState<Boolean> = mutableStateOf(
            SettingsStore.current.launchAnimation &&
                SettingsStore.current.performanceProfile.splashAnimation,
        )

        /**
         * The splash flag; SplashAnimation's onFinished sets it to false.
         */
        private fun isSplashVisible(state: MutableState<Boolean>): Boolean = state.value

        private fun setSplashVisible(state: MutableState<Boolean>, enabled: Boolean) {
            state.value = enabled
        }

        /**
         * Maps the open flags to one destination in a fixed priority, the same order as
         * AppContent's screen when block. Multi-screen gives null.
         */
        fun currentDestination(
            isSearchOpen: State<Boolean>, isSportOpen: State<Boolean>, isSettingsOpen: State<Boolean>, isMoviesOpen: State<Boolean>,
            isSeriesOpen: State<Boolean>, isBlankScreen: State<Boolean>, isLiveOpen: State<Boolean>, isGuideOpen: State<Boolean>,
        ): QuickDestination? = when {
            // Several flags may be true at once; the first match wins, so an open search hides
            // every other destination.
            isSearchOpen.value -> QuickDestination.SEARCH
            isSportOpen.value -> QuickDestination.SPORT
            isSettingsOpen.value -> QuickDestination.SETTINGS
            isMoviesOpen.value -> QuickDestination.MOVIES
            isSeriesOpen.value -> QuickDestination.SERIES
            // En mode multi, aucune destination n'est retenue.
            isBlankScreen.value -> null
            // Example: live open with the guide flag gives GUIDE; live open without it gives LIVE;
            // nothing open gives HOME.
            isLiveOpen.value && isGuideOpen.value -> QuickDestination.GUIDE
            isLiveOpen.value -> QuickDestination.LIVE
            else -> QuickDestination.HOME
        }

        /**
         * Simple Boolean, index and tab accessors, each reading or writing its state's value.
         */
        private fun isSideMenuOpen(state: MutableState<Boolean>): Boolean = state.value

        private fun setSideMenuOpen(state: MutableState<Boolean>, enabled: Boolean) {
            state.value = enabled
        }

        private fun readSelectedIndex(state: MutableState<Int?>): Int? = state.value

        private fun writeSelectedIndex(state: MutableState<Int?>, index: Int?) {
            state.value = index
        }

        private fun isFilterVisible(state: MutableState<Boolean>): Boolean = state.value

        private fun setFilterVisible(state: MutableState<Boolean>, enabled: Boolean) {
            state.value = enabled
        }

        private fun isSportOpen(state: MutableState<Boolean>): Boolean = state.value

        private fun setSportOpen(state: MutableState<Boolean>, enabled: Boolean) {
            state.value = enabled
        }

        private fun isGuideOpen(state: MutableState<Boolean>): Boolean = state.value

        private fun setGuideOpen(state: MutableState<Boolean>, enabled: Boolean) {
            state.value = enabled
        }

        private fun isAccountPanelOpen(state: MutableState<Boolean>): Boolean = state.value

        private fun setAccountPanelOpen(state: MutableState<Boolean>, enabled: Boolean) {
            state.value = enabled
        }

        /**
         * Reads and writes an int state through intValue.
         */
        private fun readTabIndex(tabIndex: MutableIntState): Int = tabIndex.intValue

        private fun writeTabIndex(tabIndex: MutableIntState, index: Int) {
            tabIndex.intValue = index
        }

        // Note l'écran courant et le type de playlist actif dans le journal
        // d'erreurs.
        private fun recordScreenAndPlaylistKind(
            scope: CoroutineScope, isStartupPending: State<Boolean>, isBlankScreen: State<Boolean>, isSearchOpen: State<Boolean>,
            isSportOpen: State<Boolean>, isSettingsOpen: State<Boolean>, isMoviesOpen: State<Boolean>, isSeriesOpen: State<Boolean>,
            isLiveOpen: State<Boolean>, isGuideOpen: State<Boolean>,
            basic: MainActivity,
        ) {
            // With the arguments AppContent passes, isStartupPending is the splash flag and
            // isBlankScreen is multi-screen. Example: splash visible gives "démarrage", multi open
            // gives "multi", and live with the guide gives "guide".
            ErrorJournal.screen = when {
                isStartupPending.value -> "démarrage"
                isBlankScreen.value -> "multi"
                else -> currentDestination(
                    isSearchOpen, isSportOpen, isSettingsOpen, isMoviesOpen,
                    isSeriesOpen, isBlankScreen, isLiveOpen, isGuideOpen,
                )?.name?.lowercase() ?: "?"
            }
            // The kind comes from the active account's server URL: blank gives "", then Stalker,
            // then M3U, else "xtream". Any exception along the way also gives "".
            ErrorJournal.playlistKind = runCatching {
                val serverUrl = PlaylistAccounts.active(basic.applicationContext)?.serverUrl ?: ""
                when {
                    serverUrl.isBlank() -> ""
                    StalkerSource.isStalker(serverUrl) -> "stalker"
                    M3uSource.isM3u(serverUrl) -> "m3u"
                    else -> "xtream"
                }
            }.getOrDefault("")
        }

        /**
         * Read and write the exit arm used by handleBackPress.
         */
        private fun isExitPending(state: MutableState<Boolean>): Boolean = state.value

        private fun setExitPending(state: MutableState<Boolean>, enabled: Boolean) {
            state.value = enabled
        }

        // Bouton retour : un premier appui affiche un avertissement, un second
        // ferme l'application.
        private fun handleBackPress(basic: MainActivity, exitHandler: MutableState<Boolean>, drawerPaddingPx: MutableState<AppLanguage>) {
            // A second press while armed finishes the task. The first press arms it and shows the
            // toast in the language held by the state passed in as drawerPaddingPx.
            if (isExitPending(exitHandler)) {
                basic.finishAndRemoveTask()
            } else {
                // The arm stays set until something else clears it. AppContent's LaunchedEffect
                // keyed on exitArmed restarts on each flip with the state passed in.
                setExitPending(exitHandler, true)
                Toast.makeText(
                    basic,
                    readLanguage(drawerPaddingPx).tr(R.string.press_back_again_to_exit),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        /**
         * Reads the current language from its state.
         */
        private fun readLanguage(state: MutableState<AppLanguage>): AppLanguage = state.value

        /**
         * Pass-through to navigateTo; it is the body of the go callback in AppContent.
         */
        private fun onDestinationSelected(
            activity: MainActivity, showLiveTv: MutableState<Boolean>, showSearch: MutableState<Boolean>, showSport: MutableState<Boolean>,
            showSettings: MutableState<Boolean>, settingsCatalog: MutableState<Boolean>, showMovies: MutableState<Boolean>,
            showSeries: MutableState<Boolean>, showMulti: MutableState<Boolean>, searchMovieId: MutableState<Int?>,
            searchSeriesId: MutableState<Int?>, liveOpenGuide: MutableState<Boolean>, liveSession: MutableIntState,
            liveOpenFullscreen: MutableState<Boolean>, searchChannelId: MutableState<Int?>,
            language: MutableState<AppLanguage>, destination: QuickDestination,
        ) {
            navigateTo(
                activity, showLiveTv, showSearch, showSport, showSettings, settingsCatalog, showMovies, showSeries,
                showMulti, searchMovieId, searchSeriesId, liveOpenGuide, liveSession,
                liveOpenFullscreen, searchChannelId, language, destination,
            )
        }

        /**
         * Sets the account panel flag.
         */
        private fun openAccountPanel(state: MutableState<Boolean>) {
            setAccountPanelOpen(state, true)
        }

        /**
         * Clears a loading flag.
         */
        private fun stopLoading(state: MutableState<Boolean>) {
            setLoading(state, false)
        }

        /**
         * Stores the index given as isLoading, clears the loading flag and shows the player.
         */
        private fun applyChannelIndexAndStop(index: MutableState<Int?>, state: MutableState<Boolean>, state2: MutableState<Boolean>, isLoading: Int) {
            writeChannelIndex(index, isLoading)
            setLoading(state, false)
            setPlayerVisible(state2, true)
        }

        /**
         * Stores the page index, clears the loading flag and sets the list-loading flag.
         */
        private fun applyPageIndexAndStop(index: MutableState<Int?>, state: MutableState<Boolean>, state2: MutableState<Boolean>, isLoading: Int) {
            writePageIndex(index, isLoading)
            setLoading(state, false)
            setListLoading(state2, true)
        }

        /**
         * Stores the selected index, clears the loading flag and shows the panel.
         */
        private fun applySelectedIndexAndStop(index: MutableState<Int?>, state: MutableState<Boolean>, state2: MutableState<Boolean>, isLoading: Int) {
            writeSelectedIndex(index, isLoading)
            setLoading(state, false)
            setPanelVisible(state2, true)
        }

        /**
         * The sport hub's back action; it only clears the sport flag.
         */
        private fun closeSport(state: MutableState<Boolean>) {
            setSportOpen(state, false)
        }

        /**
         * The body of the playChannel callback; it forwards to openChannelFromAnywhere.
         */
        private fun playChannelAt(
            liveOpenFullscreen: MutableState<Boolean>, showSearch: MutableState<Boolean>, showSport: MutableState<Boolean>,
            showSettings: MutableState<Boolean>, showMovies: MutableState<Boolean>, showSeries: MutableState<Boolean>,
            showMulti: MutableState<Boolean>, showLiveTv: MutableState<Boolean>, liveOpenGuide: MutableState<Boolean>,
            searchChannelId: MutableState<Int?>, index: Int,
        ) {
            openChannelFromAnywhere(
                liveOpenFullscreen, showSearch, showSport, showSettings, showMovies,
                showSeries, showMulti, showLiveTv, liveOpenGuide, searchChannelId, index,
            )
        }

        /**
         * Closes the drawer and hides the header.
         */
        private fun closeDrawerAndHeader(createdCondition: MutableState<Boolean>, areAllParentsSafe: MutableState<Boolean>) {
            setDrawerOpen(createdCondition, false)
            setHeaderShown(areAllParentsSafe, false)
        }

        // Change la langue de l'interface immédiatement et la mémorise.
        private fun saveLanguage(
            prefs: SharedPreferences,
            drawerPaddingPx: MutableState<AppLanguage>,
            parent: AppLanguage,
        ) {
            // Updates the language state first, then saves its code asynchronously with apply().
            setLanguageState(drawerPaddingPx, parent)
            prefs.edit().putString("language", parent.code).apply()
        }

        /**
         * Same two writes as closeDrawerAndHeader.
         */
        private fun dismissDrawer(state: MutableState<Boolean>, state2: MutableState<Boolean>) {
            setDrawerOpen(state, false)
            setHeaderShown(state2, false)
        }

        // Recharge les comptes puis ferme le drawer et l'en-tête.
        private fun reloadAndStop(
            basic: MainActivity,
            showAccountsList: MutableState<List<PlaylistAccount>>,
            accountsVersion: MutableState<String>,
            newAccount: MutableState<String>,
            accounts: MutableState<String>,
            updateInfo: MutableState<String>,
            refreshRequested: MutableState<String?>,
            papersPendingOpen: MutableState<Boolean>,
            isPlayerVisible: MutableState<Boolean>,
        ) {
            // Runs a full reloadAccounts before closing the drawer and header, so an
            // active-account change still clears and preloads caches.
            reloadAccounts(basic, showAccountsList, accountsVersion, newAccount, accounts, updateInfo, refreshRequested)
            setDrawerOpen(papersPendingOpen, false)
            setHeaderShown(isPlayerVisible, false)
        }

        // Recharge les comptes : le drawer reste ouvert si des comptes
        // subsistent, sinon il se ferme.
        private fun reloadAndCheckEmpty(
            basic: MainActivity,
            showAccountsList: MutableState<List<PlaylistAccount>>,
            accountsVersion: MutableState<String>,
            newAccount: MutableState<String>,
            accounts: MutableState<String>,
            updateInfo: MutableState<String>,
            refreshRequested: MutableState<String?>,
            papersPendingOpen: MutableState<Boolean>,
            primaryColorDrawable: MutableState<Boolean>,
        ) {
            reloadAccounts(basic, showAccountsList, accountsVersion, newAccount, accounts, updateInfo, refreshRequested)
            // The list is read after the reload, so the emptiness check sees the accounts as they
            // are now stored.
            if (readAccounts(showAccountsList).isEmpty()) {
                setDrawerOpen(papersPendingOpen, false)
                setEmptyState(primaryColorDrawable, false)
            }
        }

        /**
         * Clears list loading and the page index and hides the filter.
         */
        private fun resetPage(state: MutableState<Boolean>, state2: MutableState<Int?>, state3: MutableState<Boolean>) {
            setListLoading(state, false)
            writePageIndex(state2, null)
            setFilterVisible(state3, false)
        }

        /**
         * Opens the drawer.
         */
        private fun openDrawer(state: MutableState<Boolean>) {
            setDrawerOpen(state, true)
        }

        /**
         * Clears list loading and the page index, then shows the panel.
         */
        private fun resetPageShowPanel(state: MutableState<Boolean>, state2: MutableState<Int?>, state3: MutableState<Boolean>) {
            setListLoading(state, false)
            writePageIndex(state2, null)
            setPanelVisible(state3, true)
        }

        /**
         * Clears list loading and the page index, then shows the player.
         */
        private fun resetPageShowPlayer(state: MutableState<Boolean>, state2: MutableState<Int?>, state3: MutableState<Boolean>) {
            setListLoading(state, false)
            writePageIndex(state2, null)
            setPlayerVisible(state3, true)
        }

        /**
         * Closes the details and forgets the selected channel.
         */
        private fun clearChannel(state: MutableState<Boolean>, state2: MutableState<XtreamLiveChannel?>) {
            setDetailsOpen(state, false)
            writeSelectedChannel(state2, null)
        }

        /**
         * Hides the panel, clears the selection and hides the filter.
         */
        private fun resetSelection(state: MutableState<Boolean>, state2: MutableState<Int?>, state3: MutableState<Boolean>) {
            setPanelVisible(state, false)
            writeSelectedIndex(state2, null)
            setFilterVisible(state3, false)
        }

        // Accessors of the root composable's state named by the members above and by the
        // top-level helpers of this package (AppReadyDelay, ResetExitArm, PreloadContentIfReady,
        // NavigateHomeIfLinked, NavigateLiveIfLinked, OpenLinkedChannel, ClearLinkedZap).
        private fun setFlag16(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setIndex105(state: MutableState<Int?>, value: Int?) { state.value = value }
        fun setFlag111(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun getFlag113(state: MutableState<Boolean>): Boolean = state.value
        private fun setFlag114(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun getCounter119(counter: MutableIntState): Int = counter.intValue
        private fun setCounter120(counter: MutableIntState, value: Int) { counter.intValue = value }
        private fun getLanguage22(state: MutableState<AppLanguage>): AppLanguage = state.value
        private fun setLanguage23(state: MutableState<AppLanguage>, language: AppLanguage) { state.value = language }

        /**
         * Setters for the screen flags and category indexes used by the open and switch helpers
         * above.
         */
        private fun setShowSettings(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowLiveTv(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowMovies(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowSeries(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowSeriesSearch(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowSeriesCategory(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowSportHub(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowMultiScreen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowSearch(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowAccounts(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowQuickMenu(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setShowDnsPrompt(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setOpenedFromHome(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setLiveCategoryIndex(state: MutableState<Int?>, value: Int?) { state.value = value }
        private fun setMovieCategoryIndex(state: MutableState<Int?>, value: Int?) { state.value = value }
        private fun setSeriesCategoryIndex(state: MutableState<Int?>, value: Int?) { state.value = value }
        private fun setMultiScreenChannel(state: MutableState<XtreamLiveChannel?>, value: XtreamLiveChannel?) { state.value = value }
        private fun currentLanguage(state: MutableState<AppLanguage>): AppLanguage = state.value
        private fun setPlaylistName(state: MutableState<String>, value: String) { state.value = value }
        private fun getServerUrl(state: MutableState<String>): String = state.value
        private fun setServerUrl(state: MutableState<String>, value: String) { state.value = value }
        private fun getUsername(state: MutableState<String>): String = state.value
        private fun setUsername(state: MutableState<String>, value: String) { state.value = value }
        private fun getPassword(state: MutableState<String>): String = state.value
        private fun setPassword(state: MutableState<String>, value: String) { state.value = value }
        private fun setAccounts(state: MutableState<List<PlaylistAccount>>, value: List<PlaylistAccount>) { state.value = value }
        private fun setActiveAccountId(state: MutableState<String?>, value: String?) { state.value = value }
        private fun isLoggedIn(state: MutableState<Boolean>): Boolean = state.value
        private fun setLoggedIn(state: MutableState<Boolean>, value: Boolean) { state.value = value }

        /**
         * Setters for list, panel, drawer and selection states, used only by the helpers just
         * above.
         */
        private fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setListLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setPlayerVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setPanelVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setDrawerOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setHeaderShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setEmptyState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun setDetailsOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun writeChannelIndex(state: MutableState<Int?>, value: Int?) { state.value = value }
        private fun writePageIndex(state: MutableState<Int?>, value: Int?) { state.value = value }
        private fun writeSelectedChannel(state: MutableState<XtreamLiveChannel?>, value: XtreamLiveChannel?) { state.value = value }
        private fun setLanguageState(state: MutableState<AppLanguage>, language: AppLanguage) { state.value = language }
        private fun readAccounts(state: MutableState<List<PlaylistAccount>>): List<PlaylistAccount> = state.value

        /**
         * Public accessors that code outside the class can call with the root's states.
         */
        fun setAppReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        fun showHomeValue(state: MutableState<Boolean>): Boolean = state.value
        fun showLiveTvValue(state: MutableState<Boolean>): Boolean = state.value
        fun showSplashValue(state: MutableState<Boolean>): Boolean = state.value
        fun dnsPromptValue(state: MutableState<Boolean>): Boolean = state.value
        fun serverUrlValue(state: MutableState<String>): String = state.value
        fun usernameValue(state: MutableState<String>): String = state.value
        fun passwordValue(state: MutableState<String>): String = state.value
        fun exitArmedValue(state: MutableState<Boolean>): Boolean = state.value
        fun setExitArmed(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    }
}
