package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.net.StreamGate
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.CatalogCache
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.live.GuideChannels
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.live.initLogoDiskCache
import com.galvotia.player.ui.live.warmChannelLogoBitmaps
import com.galvotia.player.ui.live.warmChannelLogoFiles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Pré-carregamento em segundo plano ao abrir o app:
 * logos dos canais e o catálogo de Filmes/Séries pra que
 * as abas abram instantâneas.
 *
 * A chave inclui server|user.
 *
 * Esta entrada faz:
 *  - guia TV: aquece o cache local do Guia.
 *  - logos: os primeiros de cada categoria visível (limitados pelo perfil de
 *           desempenho) em memória, e todos os logos visíveis em disco.
 *  - filmes + séries: catálogo gravado em disco, se ainda não houver cache salvo.
 *
 * Tudo gateado por awaitIdle + falha silenciosa.
 */
object ContentPreloader {
    /**
     * SupervisorJob keeps one failed job from cancelling the scope, so later start calls can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    private var currentKey: String? = null

    private suspend fun liveData(
        context: Context,
        server: String,
        user: String,
        pass: String,
    ): Pair<List<XtreamLiveCategory>, List<XtreamLiveChannel>> {
        val cached = LiveTvCache.load(context, server, user, pass)
        // A cache with no channels counts as a miss and is fetched again.
        if (cached != null && cached.channels.isNotEmpty()) {
            return cached.categories to cached.channels
        }

        val livePayload = XtreamApi(server, user, pass).loadLiveData().getOrNull()
            ?: return emptyList<XtreamLiveCategory>() to emptyList()
        // An empty answer is never written, so it cannot replace a saved list.
        if (livePayload.channels.isNotEmpty()) {
            LiveTvCache.save(context, server, user, pass, livePayload.categories, livePayload.channels)
        }
        return livePayload.categories to livePayload.channels
    }

    /** Baixa e decodifica os logos do(s) canal(is) onde faremos preload. */
    suspend fun preloadLogos(context: Context, server: String, user: String, pass: String) {
        val (categories, channels) = liveData(context, server, user, pass)
        if (channels.isEmpty()) return
        val profile = SettingsStore.current.performanceProfile
        if (!profile.preloadEnabled) return
        val snapshot = AccountSettingsStore.current
        val liveSettings = snapshot.live
        val visibleIds = liveSettings.visibleIds(
            categories.map { CategoryRef(it.categoryId, it.categoryName) },
        ).toHashSet()
        val seeds = channels.filter { channel ->
            val visibleCategory = channel.categoryId.isBlank() || channel.categoryId in visibleIds
            visibleCategory && !snapshot.channels.isHidden(channel.streamId)
        }
        if (seeds.isEmpty()) return

        // Example: a head of 3 and 10 categories give up to 30 channels; their distinct non-blank
        // icons are then capped at maxDecodedLogos.
        val perCat = seeds.groupBy { it.categoryId }
            .flatMap { (_, list) -> list.take(profile.preloadHeadPerCategory) }
            .asSequence()
            .map { it.streamIcon.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .take(profile.maxDecodedLogos)
            .toList()
        warmChannelLogoBitmaps(context, perCat)

        // The disk warm-up takes every visible icon, with no per-category or total cap.
        val logosReais = seeds.asSequence()
            .map { it.streamIcon.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        warmChannelLogoFiles(context, logosReais)
    }

    suspend fun preloadSeries(context: Context, server: String, user: String, pass: String) {
        if (seriesAlreadySaved(context, server, user, pass)) return
        val api = XtreamApi(server, user, pass)
        val categories = api.loadSeriesCategories().getOrDefault(emptyList())
        // Grava a lista em lotes; em falha o writer é descartado.
        val writer = CatalogCache.seriesWriter(context, server, user, pass)
        // Any throw, including cancellation, aborts the writer and is rethrown; start swallows it
        // in runCatching.
        val result = try {
            api.loadSeriesProgressive(300) { batch -> writer.add(batch) }
        } catch (t: Throwable) {
            writer.abort()
            throw t
        }
        // Only a successful load is committed; a failed category fetch still commits, with an
        // empty category list.
        if (result.isSuccess) {
            CatalogCache.commitSeries(context, server, user, pass, writer, categories)
        } else {
            writer.abort()
        }
    }

    suspend fun preloadVod(context: Context, server: String, user: String, pass: String) {
        if (vodAlreadySaved(context, server, user, pass)) return
        val api = XtreamApi(server, user, pass)
        val categories = api.loadVodCategories().getOrDefault(emptyList())
        // IGUAL às séries: lista gravada em lotes, descartada em falha.
        val writer = CatalogCache.vodWriter(context, server, user, pass)
        val result = try {
            api.loadVodStreamsProgressive(500) { batch -> writer.add(batch) }
        } catch (t: Throwable) {
            writer.abort()
            throw t
        }
        if (result.isSuccess) {
            CatalogCache.commitVod(context, server, user, pass, writer, categories)
        } else {
            writer.abort()
        }
    }

    /** Cache já salvo → pular preload de rede. */
    private fun seriesAlreadySaved(context: Context, s: String, u: String, p: String): Boolean {
        // A positive savedAt counts as saved; otherwise it falls back to loading the stored series
        // list.
        if (CatalogDb.savedAt(context, CatalogDb.keyOf(s, u, p), "series") > 0L) return true
        return CatalogCache.loadSeries(context, s, u, p) != null
    }

    private fun vodAlreadySaved(context: Context, s: String, u: String, p: String): Boolean {
        if (CatalogDb.savedAt(context, CatalogDb.keyOf(s, u, p), "vod") > 0L) return true
        return CatalogCache.loadVod(context, s, u, p) != null
    }

    /** Pré-carrega (disco + memória do cache) tanto o guia TV quanto o catálogo. */
    fun start(context: Context, server: String, user: String, pass: String) {
        val s = server; val u = user; val p = pass
        if (s.isBlank() || u.isBlank()) return
        // Já pré-carregando a mesma conta? não mata.
        val key = "$s|$u"
        // The key leaves out the password, so restarting for the same server and user while a job
        // is active keeps the running job, even if the password differs.
        if (key == currentKey && job?.isActive == true) return
        currentKey = key
        // Any other account's job is cancelled before the new one starts, so two preloads never
        // run together from here.
        job?.cancel()
        // The application context is used because the scope outlives any screen that calls this.
        val app = context.applicationContext
        job = scope.launch {
            // The stores are loaded before their current values are read below.
            SettingsStore.ensure(app)
            AccountSettingsStore.ensure(app, s, u)
            // Pequena espera antes de bater em disco/rede.
            delay(400L)
            // Aquece o guia local; falha é ignorada.
            runCatching { GuideChannels.load(app) }
            if (!SettingsStore.current.preloadOnLaunch) return@launch

            // Com atualização de conteúdo pendente, não pré-carrega.
            if (ContentUpdateSchedule.isDue(app)) return@launch

            // Inicializa o cache de logos em DISCO.
            initLogoDiskCache(app)
            delay(1200L)
            // Each step waits for StreamGate.awaitIdle, so logos, then VOD, then series run one
            // after another.
            StreamGate.awaitIdle()
            // Cada um isolado: falha de um não aborta o resto,
            // e nenhum derruba o app.
            runCatching { ContentPreloader.preloadLogos(app, s, u, p) }
            StreamGate.awaitIdle()
            runCatching { ContentPreloader.preloadVod(app, s, u, p) }
            StreamGate.awaitIdle()
            runCatching { ContentPreloader.preloadSeries(app, s, u, p) }
        }
    }
}
