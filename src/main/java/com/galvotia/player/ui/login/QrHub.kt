package com.galvotia.player.ui.login

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.i18n.AppLanguage
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Núcleo de la vinculación por móvil.
 *
 *  - un ÚNICO token para toda la app, guardado en prefs;
 *  - encadenar altas: deliver() guarda el alta y, si no hay ningún diálogo
 *    abierto, vuelve a pedir pantalla;
 *  - parada diferida: el servidor se para [LINGER_MS] después de que lo
 *    suelte el último diálogo.
 */
object QrHub {

    private const val PREFS = "galvotia_qr"
    private const val KEY_TOKEN = "token"

    /** Tiempo que el servidor sigue vivo después de que lo suelte el último diálogo. */
    private const val LINGER_MS = 10 * 60 * 1000L

    internal var server: QrLoginServer? = null
    private var holders = 0
    private var stopJob: Job? = null

    /**
     * SupervisorJob stops one failed stop job from cancelling the scope, so later releases can
     * still schedule stops.
     */
    private val main = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var incoming by mutableStateOf<QrCredentials?>(null)

    /** Se incrementa cuando llega un alta sin ningún diálogo abierto. */
    var openRequest by mutableStateOf(0)
        private set

    /** El servidor QR se arrancó alguna vez. */
    @Volatile
    var used = false
        private set

    /**
     * Presta el único servidor compartido, con este idioma y esta MAC.
     * Emparejar con [release].
     */
    fun acquire(context: Context, language: AppLanguage, mac: String): QrLoginServer {
        // Cancelling a pending stop means that acquiring again within the linger time keeps the
        // running server.
        stopJob?.cancel()
        stopJob = null
        holders++
        server?.let { server ->
            server.language = language
            // A reused server takes the newest caller's language and MAC. Its token stays the one
            // it was built with.
            server.defaultMac = mac
            return server
        }
        val newServer = QrLoginServer(
            language = language,
            defaultMac = mac,
            token = token(context),
        ) { credentials ->
            incoming = credentials
            // This follows the same rule as deliver: with no holders, openRequest is bumped so a
            // screen opens the dialog.
            if (holders == 0) openRequest++
        }
        server = newServer
        return newServer
    }

    private fun token(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // un token de menos de 10 caracteres se sustituye por uno nuevo
        val existing = prefs.getString(KEY_TOKEN, null)?.takeIf { it.length >= 10 }
        if (existing != null) return existing
        // The UUID gives 32 hex characters once the dashes are removed, and is cut to 12. That
        // passes the check of at least 10 characters on later reads.
        val fresh = UUID.randomUUID().toString().replace("-", "").take(12)
        prefs.edit().putString(KEY_TOKEN, fresh).apply()
        return fresh
    }

    /** Arranca el servidor y marca el QR como usado. Cualquier error lo eleva el llamador. */
    fun start(server: QrLoginServer): String? {
        // This is set before start, so used stays true even if start throws.
        used = true
        return server.start()
    }

    /**
     * Un alta entregada por el móvil: la guarda y, si no hay ningún diálogo
     * abierto, pide mostrarlo.
     */
    fun deliver(credentials: QrCredentials) {
        incoming = credentials
        if (holders == 0) openRequest++
    }

    fun release() {
        // The clamp stops an unpaired release from pushing the count below zero, which would upset
        // the holders == 0 checks.
        holders = (holders - 1).coerceAtLeast(0)
        if (holders > 0) return
        // diferir la parada [LINGER_MS]
        stopJob?.cancel()
        stopJob = main.launch {
            delay(LINGER_MS)
            // The server is stopped and cleared, so the next acquire builds a new one.
            if (holders == 0) {
                server?.stop()
                server = null
            }
        }
    }
}
