package com.galvotia.player

import android.app.PictureInPictureParams
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Rational
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.graphics.toArgb
import androidx.media3.common.VideoSize

import com.galvotia.player.data.net.DnsStartupPolicy
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.net.SecureDns
import com.galvotia.player.data.net.StabilityWatch
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.ThemeMode
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.CatchupFormat
import com.galvotia.player.data.xtream.LiveFormat
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.L10n
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.IdleTracker
import com.galvotia.player.ui.common.NavRailFocus
import com.galvotia.player.ui.common.OkKeySwallow
import com.galvotia.player.ui.common.PipState
import com.galvotia.player.ui.common.RemoteImageLoader
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.live.GuideData
import com.galvotia.player.ui.live.preloadLiveTvCache
import com.galvotia.player.ui.settings.BackupInbox
import com.galvotia.player.ui.theme.LivaColors

import unnamed.AppContentLambda
import unnamed.BaseActivity
import unnamed.BooleanHolder
import unnamed.ComposableContent
import unnamed.ComposeView
import unnamed.ContentDefaults
import unnamed.DefaultScrims
import unnamed.EdgeToEdgeBasic
import unnamed.EdgeToEdgeO
import unnamed.EdgeToEdgeQ
import unnamed.EdgeToEdgeSetup
import unnamed.InsetsDispatch
import unnamed.InsetsListeners
import unnamed.SystemBarStyle
import unnamed.ViewTreeLifecycle
import unnamed.ViewTreeSavedState
import unnamed.ViewTreeViewModelStore

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L10n.init(this)

        // Bord à bord : barre d'état transparente, barre de navigation avec voile.
        val detectDarkMode: (Resources) -> Boolean = { res ->
            (res.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
        val statusBarStyle = SystemBarStyle(0, 0, detectDarkMode)
        val navigationBarStyle = SystemBarStyle(DefaultScrims.LIGHT, DefaultScrims.DARK, detectDarkMode)
        val decorView = window.decorView
        val statusBarDark = detectDarkMode(decorView.resources)
        val navigationBarDark = detectDarkMode(decorView.resources)
        val sdk = Build.VERSION.SDK_INT
        val edgeToEdge: EdgeToEdgeSetup = when {
            sdk >= 29 -> EdgeToEdgeQ()
            sdk >= 26 -> EdgeToEdgeO()
            else -> EdgeToEdgeBasic()
        }
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, window, decorView, statusBarDark, navigationBarDark)
        hideSystemBars()

        ErrorJournal.install(this)
        LiveFormat.ensure(this)
        StalkerSource.init(this)
        CategoryChoice.init(this)
        RemoteImageLoader.init(this)
        GuideData.ensure(this)
        SettingsStore.autoPickPerformance(this)
        ExtraSettings.ensure(this)
        TvLink.startIfTv(this)

        // Barres système réapparues (état / navigation) : re-masquées 600 ms plus
        // tard, sauf quand le clavier est ouvert.
        try {
            val rehide = Runnable { hideSystemBars() }
            InsetsListeners.set(window.decorView) { view, insets ->
                val impl = insets.impl
                val barsShown = impl.isVisible(1) || impl.isVisible(2)
                val imeShown = impl.isVisible(8)
                // Removing the pending runnable first makes bursts of inset changes collapse into
                // a single re-hide, 600 ms after the last one.
                view.removeCallbacks(rehide)
                if (barsShown && !imeShown) {
                    view.postDelayed(rehide, 600L)
                }
                // Default inset handling still runs after the custom check.
                InsetsDispatch.applyDefault(view, insets)
            }
        } catch (ignored: Throwable) {
        }

        val store = SettingsStore
        // Must run before store.current.theme is read below.
        store.ensure(this)
        CatchupFormat.init(this)

        // Couleur de fond de la fenêtre selon le thème choisi.
        try {
            val colors = LivaColors
            colors.load(this)
            // The same night-mode test as detectDarkMode, using the UI_MODE_NIGHT_MASK and
            // UI_MODE_NIGHT_YES values directly.
            val nightMode = (resources.configuration.uiMode and 0x30) == 32
            val light = when (store.current.theme) {
                ThemeMode.LIGHT -> true
                ThemeMode.SYSTEM -> !nightMode
                ThemeMode.DARK -> false
            }
            colors.light = light
            val background = colors.paletteOf(colors.style, light).background
            window.setBackgroundDrawable(ColorDrawable(background.toArgb()))
        } catch (ignored: Throwable) {
        }

        SettingsStore.markStartupBegun(this)

        // DNS sécurisé de la session précédente : réactivé, coupé ou proposé selon la politique.
        val dns = SecureDns
        dns.init(this)
        val lastProviderId = dns.lastSessionProviderId(this)
        val askDns = BooleanHolder()
        // Runs only when the previous session had a provider, none is active yet, and the choice
        // was not made earlier. ASK leaves startupHandled false and passes askDns on to the
        // content.
        if (lastProviderId != null && !dns.startupHandled && dns.activeId == null) {
            when (dns.startupPolicy) {
                DnsStartupPolicy.ALWAYS -> {
                    // If activation fails, the provider is switched off rather than left half-set.
                    if (!dns.activate(this, lastProviderId)) {
                        dns.deactivate(this)
                    }
                    dns.startupHandled = true
                }
                DnsStartupPolicy.NEVER -> {
                    dns.deactivate(this)
                    dns.startupHandled = true
                }
                DnsStartupPolicy.ASK -> askDns.value = true
            }
        } else {
            // Nothing to restore, so the startup choice is marked done and no prompt is shown.
            dns.startupHandled = true
        }

        val source = M3uSource
        source.init(applicationContext)

        val sharedPreferences = getSharedPreferences("galvotia_preferences", 0)
        val loggedIn = sharedPreferences.getBoolean("logged_in", false)
        val playlistName = sharedPreferences.getString("playlist_name", "") ?: ""
        val serverUrl = sharedPreferences.getString("server_url", "") ?: ""
        val username = sharedPreferences.getString("username", "") ?: ""
        val password = sharedPreferences.getString("password", "") ?: ""
        val storedLanguage = sharedPreferences.getString("language", null)

        // Preloading needs a complete login; the password is not checked and may be blank.
        if (loggedIn && !serverUrl.isBlank() && !username.isBlank() && !playlistName.isBlank()) {
            try {
                // The primary server comes first, followed by the selected merged accounts. A
                // failure here is ignored so startup continues to the cache preload.
                val urls = MergedSources.selected(applicationContext).map { account: PlaylistAccount -> account.serverUrl }
                M3uSource.warmUp(listOf(serverUrl) + urls)
            } catch (ignored: Throwable) {
            }
            preloadLiveTvCache(applicationContext, serverUrl, username, password)
        }

        val language = AppLanguage.fromStoredCode(storedLanguage)
        BackupInbox.handleIntent(this, intent)
        // Intents that arrive while the activity is alive go through the same backup handler.
        addOnNewIntentListener { newIntent: Intent ->
            BackupInbox.handleIntent(this, newIntent)
        }

        val appContent = AppContentLambda(
            sharedPreferences, this, lastProviderId, dns, language,
            playlistName, serverUrl, username, password, loggedIn, askDns, 1,
        )
        val content = ComposableContent(-370282658, appContent, true)
        // An existing ComposeView is reused, so recreating the content does not stack a second
        // view.
        val existing = window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ComposeView
        if (existing != null) {
            existing.setParentCompositionContext(null)
            existing.setContent(content)
        } else {
            val composeView = ComposeView(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(content)
            // Propriétaires d'arbre de vues (cycle de vie, ViewModel, état sauvegardé).
            val decor: View = window.decorView
            // Each owner tag is set only when none is found, so existing owners are kept.
            if (ViewTreeLifecycle.get(decor) == null) {
                decor.setTag(2131362075, this)
            }
            if (ViewTreeViewModelStore.get(decor) == null) {
                decor.setTag(2131362078, this)
            }
            if (ViewTreeSavedState.get(decor) == null) {
                decor.setTag(2131362077, this)
            }
            setContentView(composeView, ContentDefaults.LAYOUT_PARAMS)
        }
    }

    override fun onStop() {
        super.onStop()
        // En PiP, ou juste après en être sorti (moins de 2 s), on met le lecteur en pause.
        val ps = PipState
        val inPip = ps.active || isInPictureInPictureMode
        // Returns unless PiP is active or was left under 2 s ago. With exitedAt at 0 the
        // difference is the whole epoch time, so it returns; left 1500 ms ago, it falls through
        // and pauses.
        if (!inPip && System.currentTimeMillis() - ps.exitedAt >= 2000L) return
        ps.player?.also { it.playWhenReady = false; it.pause() }
        ps.active = false
        // Reset to 0 so the 2 s window pauses the player once; a later onStop returns early.
        ps.exitedAt = 0L
    }

    override fun onDestroy() {
        // isFinishing = fermeture volontaire, pas une rotation.
        if (isFinishing) {
            CategoryLocks.closeAll()
        }
        // Runs on every destroy, including recreation; onCreate starts it again through startIfTv.
        TvLink.stop()
        super.onDestroy()
    }

    /** La touche OK avalée par OkKeySwallow s'arrête ici ; la flèche gauche
     *  enfoncée note l'instant pour le focus du rail de navigation. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A swallowed key returns true and never reaches super or the focus logic.
        if (OkKeySwallow.consume(event)) return true
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
            event.action == KeyEvent.ACTION_DOWN
        ) {
            // Uptime is monotonic, so wall-clock changes do not affect the timestamp.
            NavRailFocus.lastLeftAt = SystemClock.uptimeMillis()
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onPictureInPictureModeChanged(isInPipMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig)
        PipState.entering = false
        PipState.active = isInPipMode
        // Sets the timestamp that onStop checks against its 2 s window.
        if (!isInPipMode) PipState.exitedAt = System.currentTimeMillis()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-hide the system bars after any system surface closes.
        if (hasFocus) hideSystemBars()
    }

    override fun onPause() {
        // The background notice is sent before super.onPause; the foreground notice comes after
        // super.onResume.
        StabilityWatch.onBackground()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        StabilityWatch.onForeground()
        // Posting defers the hide until after this resume pass instead of running it inline.
        window.decorView.post { hideSystemBars() }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // 10 = TRIM_MEMORY_RUNNING_LOW et au-delà.
        if (level >= 10) {
            try {
                // A trim failure is ignored, and the warning below is still logged.
                CatalogDb.trimMemory()
            } catch (ignored: Throwable) {
            }
            ErrorJournal.log("WARN", "mémoire basse (niveau $level) : listes libérées")
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        IdleTracker.touch()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Déclenché quand l'utilisateur quitte l'app (Accueil, autre appli).
        tryEnterPip(userInitiated = false)
    }

    /**
     * Passes userInitiated = true to canEnter, while onUserLeaveHint passes false.
     */
    fun enterPipNow() {
        tryEnterPip(true)
    }

    /** Entre en PiP si PipState l'autorise et qu'on n'y est pas déjà. */
    private fun tryEnterPip(userInitiated: Boolean = false) {
        // PictureInPictureParams exists only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (!PipState.canEnter(this, userInitiated)) return
        if (isInPictureInPictureMode) return
        // Format de la miniature = format réel du flux, borné ; 16:9 si inconnu.
        val size: VideoSize? = PipState.player?.videoSize
        // Zero width or height is treated as unknown, which also avoids dividing by zero.
        val aspect = if (size != null && size.width > 0 && size.height > 0) {
            val ratio = size.width.toFloat() / size.height.toFloat()
            when {
                // The platform rejects PiP ratios wider than about 2.39:1 or taller than 1:2.39,
                // so extremes are clamped. For example, 3840x1600 (2.4) becomes 23:10, while
                // 1920x1080 passes through as 1920/1080.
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
        // enterPictureInPictureMode can throw, for example when PiP is unsupported; a throw counts
        // as not entered.
        val entered = kotlin.runCatching { enterPictureInPictureMode(builder.build()) }.getOrDefault(false)
        if (!entered) PipState.entering = false
    }

    companion object {
        /** Remonte la chaîne des contextes jusqu'à MainActivity et y entre en PiP. */
        fun enterPipFrom(context: Context) {
            var current = context
            // Stops at the first context that is not a wrapper; if no MainActivity is found, for
            // example with the application context, nothing happens.
            while (current is ContextWrapper) {
                if (current is MainActivity) {
                    current.enterPipNow()
                    return
                }
                current = current.baseContext
            }
        }
    }
}
