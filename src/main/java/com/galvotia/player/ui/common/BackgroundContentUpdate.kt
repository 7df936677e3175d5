package com.galvotia.player.ui.common

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.net.StreamGate
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.StalkerSource
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// Mise à jour du contenu lancée en arrière-plan : elle tourne indépendamment de l'écran et peut
// être suivie, puis annulée. Lancée par start(), elle attend d'abord qu'aucun téléchargement ne
// soit en cours (StreamGate). Les tâches ne vivent qu'en mémoire. On garde une tâche par playlist.
object BackgroundContentUpdate {

    val tasks = mutableStateListOf<BackgroundUpdateTask>()
    val running: Boolean get() = tasks.isNotEmpty()
    var finishedTick by mutableStateOf(0)
        private set
    // Incrémenté quand le LIVE d'une tâche a fini (ni en attente, ni en cours), ou par notifyFinished.
    var liveTick by mutableStateOf(0)
        private set

    // Identifiants des comptes déjà vérifiés pendant ce lancement : évite de relancer une mise à
    // jour automatique en boucle.
    private val checked: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    // Playlists actuellement rafraîchies AU PREMIER PLAN : start() n'y lance pas de mise à jour en
    // arrière-plan, et startAfterChoice attend qu'elles en sortent.
    internal val foreground: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    // Clé d'une playlist : URL du serveur (sans « / » final) et identifiant, en minuscules.
    internal fun keyOf(serverUrl: String, username: String) =
        "${serverUrl.trim().trimEnd('/').lowercase(Locale.ROOT)}|${username.trim().lowercase(Locale.ROOT)}"

    // SupervisorJob : l'échec d'une mise à jour ne doit pas affecter les autres.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun isRunningFor(serverUrl: String, username: String): Boolean {
        val key = keyOf(serverUrl, username)
        return tasks.any { it.key == key }
    }

    internal fun taskFor(key: String): BackgroundUpdateTask? = tasks.firstOrNull { it.key == key }

    // Annule la mise à jour en arrière-plan d'un compte ; « onArgumentCancelled » est appelé une
    // fois la tâche terminée, ou tout de suite s'il n'y a pas de tâche.
    fun cancelFor(serverUrl: String, username: String, onArgumentCancelled: () -> Unit = {}) {
        val key = keyOf(serverUrl, username)
        // La suite de la mise à jour d'un Stalker tourne dans StalkerCatchUp : on l'arrête aussi.
        StalkerCatchUp.cancel(key)
        val existing = tasks.filter { it.key == key }
        if (existing.isEmpty()) { onArgumentCancelled(); return }
        // Le rappel n'est appliqué qu'APRÈS la fin de la tâche.
        for (t in existing) {
            val job = t.job
            // The task is removed before its job is cancelled, so isRunningFor turns false at
            // once. The later remove in finally then does nothing.
            tasks.remove(t)
            if (job == null) onArgumentCancelled()
            else {
                // invokeOnCompletion also fires right away on a job that has already finished.
                // runCatching keeps a failing callback from breaking job completion.
                job.invokeOnCompletion { runCatching { onArgumentCancelled() } }
                job.cancel()
            }
        }
        // This bump comes in addition to the one in the job's finally block.
        finishedTick++
    }

    // Signale la fin d'une mise à jour menée hors tâche : fait bouger liveTick et finishedTick
    // comme le fait la fin d'une tâche.
    fun notifyFinished() { liveTick++; finishedTick++ }

    var partialTick by mutableStateOf(0)
        private set
    fun notifyPartial() { partialTick++ }

    // Met à jour le contenu d'une playlist en arrière-plan.
    fun start(context: Context, serverUrl: String, username: String, password: String, label: String = "", accountId: String? = null) {
        val key = keyOf(serverUrl, username)
        // Playlist déjà rafraîchie AU PREMIER PLAN : on n'empile pas un second rafraîchissement en fond.
        if (foreground.contains(key)) return
        launchTask(context, serverUrl, username, password, label, accountId, progress = null, waitForIdle = true)
    }

    // Lance la mise à jour une fois le choix fait : attend d'abord que la tâche en cours et le
    // rafraîchissement au premier plan de ce compte soient finis, au plus 30 min (1800 × 1 s).
    fun startAfterChoice(context: Context, serverUrl: String, username: String, password: String, label: String = "") {
        val app = context.applicationContext
        val key = keyOf(serverUrl, username)
        // accountId is null when no stored account matches the key.
        val accountId = PlaylistAccounts.list(app).firstOrNull {
            keyOf(it.serverUrl, it.username) == key
        }?.id
        scope.launch {
            var ticks = 0
            // The wait is capped at 1800 one-second ticks. After the cap the launch is tried
            // anyway, and launchTask drops it by returning null if a task for the key still
            // exists.
            while ((tasks.any { it.key == key } || key in foreground) && ticks < 1800) {
                delay(1000)
                ticks++
            }
            launchTask(app, serverUrl, username, password, label, accountId, progress = null, waitForIdle = false)
        }
    }

    // Mise à jour visible AU PREMIER PLAN : l'écran fournit la progression. Demande aussi le
    // rattrapage Stalker (StalkerSource.requestCatchUp). Renvoie null si une tâche tourne déjà
    // pour ce compte.
    internal fun startVisible(
        context: Context, serverUrl: String, username: String, password: String,
        progress: ContentUpdateProgress, label: String = "", accountId: String? = null
    ): BackgroundUpdateTask? {
        // The catch-up is requested even if launchTask then returns null because of a duplicate.
        StalkerSource.requestCatchUp(serverUrl)
        return launchTask(context, serverUrl, username, password, label, accountId, progress, waitForIdle = false)
    }

    // Cœur commun des lancements : une mise à jour ne se lance jamais en doublon de son propre
    // compte. `progress` fourni = suivi par l'écran d'origine ; null = tâche autonome.
    private fun launchTask(
        context: Context, serverUrl: String, username: String, password: String,
        label: String, accountId: String?, progress: ContentUpdateProgress?, waitForIdle: Boolean
    ): BackgroundUpdateTask? {
        val key = keyOf(serverUrl, username)
        // There is at most one task per key. Callers get null and must not expect a new task.
        if (tasks.any { it.key == key }) return null
        val app = context.applicationContext
        // The label falls back in order: given label, stored account label, username, then
        // serverUrl.
        val finalLabel = label.ifBlank {
            runCatching {
                PlaylistAccounts.list(app).firstOrNull { keyOf(it.serverUrl, it.username) == key }?.label
            }.getOrNull()?.takeIf { it.isNotBlank() } ?: username.ifBlank { serverUrl }
        }
        val task = BackgroundUpdateTask(key, finalLabel, accountId, progress ?: ContentUpdateProgress())
        tasks.add(task)
        // This check matches keyOf except for lowercasing. It is evaluated once at launch, before
        // any waiting.
        val isActive = PlaylistAccounts.active(app)?.let {
            it.serverUrl.trim().trimEnd('/').equals(serverUrl.trim().trimEnd('/'), ignoreCase = true) &&
                it.username.trim().equals(username.trim(), ignoreCase = true)
        } == true
        task.job = scope.launch {
            // Quand le live de la tâche a fini, on incrémente liveTick.
            val liveWatch = launch {
                // Waits for the live section to leave WAITING and RUNNING. The watcher is a child
                // job cancelled in finally, so a task cancelled before its live part ends never
                // bumps liveTick.
                snapshotFlow { task.progress.liveState }.first { it != UpdateState.WAITING && it != UpdateState.RUNNING }
                liveTick++
            }
            try {
                if (waitForIdle) {
                    // Laisse finir un téléchargement en cours (30 min au plus).
                    StreamGate.awaitIdle(30 * 60_000L)
                }
                // A progress object supplied by the screen may still hold the end time of an
                // earlier run, so it is cleared before the new start time is set.
                task.progress.endedAt = 0L
                // Stalker dont le choix des catégories est en attente : pas de mise à jour, les
                // rubriques passent à SKIPPED et le choix est ouvert.
                task.progress.stalker = StalkerSource.isStalker(serverUrl)
                task.progress.startedAt = System.currentTimeMillis()
                val awaitingChoice = task.progress.stalker &&
                    runCatching { CategoryChoice.get(app, serverUrl, username).waiting }
                        .getOrDefault(false)
                if (task.progress.stalker) {
                    ErrorJournal.log(
                        "CHOICE",
                        "Stalker : " + if (awaitingChoice) "choix des catégories d'abord"
                        else "choix déjà fait, mise à jour"
                    )
                }
                if (awaitingChoice) {
                    task.progress.liveState = UpdateState.SKIPPED
                    task.progress.moviesState = UpdateState.SKIPPED
                    task.progress.seriesState = UpdateState.SKIPPED
                    task.progress.guideState = UpdateState.SKIPPED
                    CategoryChoice.open(CategoryChoice.Target(serverUrl, username, password, task.label))
                } else {
                    runContentUpdate(serverUrl, username, password, task.progress, app)
                    // Stalker : la suite du travail part dans StalkerCatchUp (annulable via cancelFor).
                    if (task.progress.stalker) {
                        StalkerCatchUp.afterUpdate(app, serverUrl, username, password, task.label, accountId)
                    }
                    // Playlist active : préchargement de son contenu.
                    if (isActive) runCatching { ContentPreloader.start(app, serverUrl, username, password) }
                }
            } catch (e: CancellationException) {
                // The exception is rethrown so cancellation is not shown as a failure of every
                // section, and finally still tidies up.
                throw e // annulation : on la propage sans marquer d'échec
            } catch (_: Throwable) {
                markAllFailed(task.progress)
            } finally {
                // Fin (normale, annulation ou erreur) : on range la tâche et on fige ses horodatages.
                liveWatch.cancel()
                // If startedAt is still 0, the task ended while waiting for idle, so no end time
                // is recorded.
                if (task.progress.startedAt > 0L) task.progress.endedAt = System.currentTimeMillis()
                tasks.remove(task)
                finishedTick++
            }
        }
        return task
    }

    // Toutes les rubriques d'une mise à jour interrompue par une erreur passent à FAILED.
    private fun markAllFailed(progress: ContentUpdateProgress) {
        progress.liveState = UpdateState.FAILED
        progress.moviesState = UpdateState.FAILED
        progress.seriesState = UpdateState.FAILED
        progress.guideState = UpdateState.FAILED
    }

    // Lance la mise à jour en arrière-plan des playlists sélectionnées (hors playlist active) dont
    // l'échéance est passée, une seule fois par compte et par lancement.
    fun startDueSelected(context: Context) {
        val app = context.applicationContext
        val active = PlaylistAccounts.active(app)
        for (sel in runCatching { MergedSources.selected(app) }.getOrElse { emptyList() }) {
            // checked.add runs before isDueFor, so an account that is not yet due is still marked
            // checked and is not looked at again until the process restarts. The active playlist
            // is skipped before it is marked.
            if (sel.id != active?.id && checked.add(sel.id) && ContentUpdateSchedule.isDueFor(app, sel)) {
                start(app, sel.serverUrl, sel.username, sel.password, sel.label, sel.id)
            }
        }
    }

    // Comptes sélectionnés à rafraîchir (ni la playlist active, ni déjà vérifiés ce lancement) et
    // dont l'échéance est passée ; chacun est marqué vérifié au passage.
    fun takeDueSelected(context: Context): List<PlaylistAccount> {
        val app = context.applicationContext
        val active = PlaylistAccounts.active(app)
        val due = ArrayList<PlaylistAccount>()
        for (sel in runCatching { MergedSources.selected(app) }.getOrElse { emptyList() }) {
            // Same short-circuit order as startDueSelected, so both functions share one checked
            // set and an account taken by one is skipped by the other.
            if (sel.id != active?.id && checked.add(sel.id) && ContentUpdateSchedule.isDueFor(app, sel)) due.add(sel)
        }
        return due
    }
}
