/*
 * After each Stalker update, checks for missing pages and, while some remain, schedules another
 * background update with a growing wait. Retry counts and pending jobs are kept per
 * BackgroundContentUpdate.keyOf(serverUrl, username) in concurrent maps, because callers and
 * coroutines on Dispatchers.Default both touch them. A complete update, the account's removal or
 * cancel clears the counter.
 */
package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.StalkerSource
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Rattrapage automatique de la mise à jour Stalker quand des pages
 * manquent : nouvelles tentatives avec une attente croissante.
 * Après le dernier essai, la reprise est laissée à la prochaine
 * mise à jour automatique.
 */
object StalkerCatchUp {
    /**
     * The wait before each retry is indexed by the attempt count: 2, 10, then 30 minutes, so the
     * array size caps retries at three.
     */
    private val delaysMs = longArrayOf(
        2 * 60L * 1000L,
        10 * 60L * 1000L,
        30 * 60L * 1000L,
    )
    private val attempts = ConcurrentHashMap<String, Int>()
    private val jobs = ConcurrentHashMap<String, Job>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun afterUpdate(
        context: Context,
        serverUrl: String,
        username: String,
        password: String,
        label: String,
        accountId: String?,
    ) {
        val key = BackgroundContentUpdate.keyOf(serverUrl, username)
        val missingPages = StalkerSource.missingPagesFor(serverUrl)
        if (missingPages <= 0) {
            // Complet : le compteur ne survit pas à une vraie réussite.
            attempts.remove(key)
            return
        }
        val attempt = attempts[key] ?: 0
        // For example, after three scheduled retries attempt is 3, equal to the size, so the
        // counter resets and no job is launched.
        if (attempt >= delaysMs.size) {
            attempts.remove(key)
            ErrorJournal.log(
                "WARN",
                "Stalker : $missingPages page(s) toujours manquante(s), " +
                    "reprise à la prochaine mise à jour automatique",
            )
            return
        }
        attempts[key] = attempt + 1
        val wait = delaysMs[attempt]
        ErrorJournal.log(
            "APP",
            "Stalker : $missingPages page(s) manquante(s), " +
                "nouvel essai dans ${wait / 60_000} min",
        )
        val app = context.applicationContext
        // Cancels any earlier pending retry for this key, so at most one waits at a time.
        jobs.remove(key)?.cancel()
        jobs[key] = scope.launch {
            delay(wait)
            // Drops its own entry first, so a later afterUpdate or cancel for this key no longer
            // cancels this running job.
            jobs.remove(key)
            // Compte retiré entre-temps : ne rien relancer.
            val stillAccount = runCatching {
                PlaylistAccounts.list(app).any {
                    BackgroundContentUpdate.keyOf(it.serverUrl, it.username) == key
                }
            }.getOrDefault(false)
            if (!stillAccount) {
                attempts.remove(key)
                return@launch
            }
            StalkerSource.requestCatchUp(serverUrl)
            // BackgroundContentUpdate.start is called on the main thread.
            withContext(Dispatchers.Main) {
                BackgroundContentUpdate.start(app, serverUrl, username, password, label, accountId)
            }
        }
    }

    fun cancel(key: String) {
        jobs.remove(key)?.cancel()
        attempts.remove(key)
    }
}
