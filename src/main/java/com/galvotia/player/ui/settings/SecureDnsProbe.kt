package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.net.DnsProvider
import com.galvotia.player.data.net.SecureDns
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Mede a latência (DNS-over-HTTPS) dos provedores padrão + o custom — em paralelo, com amostragem
 * CONTÍNUA: volta a medir a cada ~3 s (mediana móvel de 3 amostras por provedor).
 *
 * Inclui também o DIAGNÓSTICO DE PROBLEMAS DE REDE, feito só no primeiro ciclo:
 *  1) da app, por DoH direto: algum provedor tem que resolver o host para IPs reais (não bogon);
 *  2) do sistema, por [SecureDns.systemLookup].
 * Acusa problema quando a app alcança, mas o sistema NÃO (sem resposta ou só bogon) — não quando
 * ambos não alcançam, nem quando o host é google.com.
 */
class SecureDnsProbe(
    private val host: String,
    private val latency: MutableMap<String, Long?>,
    private val scanned: MutableMap<String, Boolean>,
    private val problemDetected: MutableState<Boolean>
) {
    /**
     * Loops until the calling scope is cancelled and never returns normally.
     */
    suspend fun CoroutineScope.logVisibility() {
        // Montamos a lista de provedores a medir: os padrão + o custom do usuário.
        val providers = ArrayList<DnsProvider>()
        providers += SecureDns.providers
        val custom = SecureDns.customProvider(SecureDns.customInput)
        if (custom != null) providers += custom

        // A provider whose buildDoh throws is dropped, so it is never measured and never marked
        // scanned.
        val pairs = providers.mapNotNull { p ->
            runCatching { p.id to SecureDns.buildDoh(p) }.getOrNull()
        }

        // Mediana móvel (3 amostras) por provedor, atualizada a cada ciclo.
        val history = HashMap<String, ArrayDeque<Long>>()
        // Primeira rodada em paralelo, só para aquecer; o resultado é descartado.
        coroutineScope {
            // Warm-up results are discarded so first-connection cost does not skew the first
            // median.
            pairs.map { (_, doh) -> async { SecureDns.measure(doh, host) } }.awaitAll()
        }
        var firstCycle = true
        while (isActive) {
            val samples = coroutineScope {
                pairs.map { (id, doh) ->
                    async { id to SecureDns.measure(doh, host) }
                }.awaitAll()
            }
            // Sonda do DNS do SISTEMA: só no primeiro ciclo.
            val system = if (firstCycle) SecureDns.systemLookup(host) else null
            // Só considera atingível se algum DoH resolveu o host para um IP REAL — não para
            // bogon (127.x, etc.).
            val reached = samples.any { (_, s) ->
                s != null && s.second.isNotEmpty() && s.second.none { SecureDns.isBogus(it) }
            }
            // Null on every later cycle, so problemDetected keeps the first cycle's verdict.
            val suspect = if (firstCycle) {
                reached && host != "google.com" &&
                    (system.isNullOrEmpty() || system.all { SecureDns.isBogus(it) })
            } else null
            firstCycle = false
            val medians = LinkedHashMap<String, Long?>()
            samples.forEach { (id, s) ->
                val dq = history.getOrPut(id) { ArrayDeque() }
                // Só uma amostra com endereços entra na mediana móvel; falha (null) ou resposta
                // vazia limpa o histórico.
                if (s != null && s.second.isNotEmpty()) {
                    dq.addLast(s.first)
                    // Caps the window at the three newest samples.
                    while (dq.size > 3) dq.removeFirst()
                } else dq.clear()
                // Upper median: [40, 55, 48] sorts to [40, 48, 55] and gives 48, while [40, 55]
                // gives 55. An empty history gives null, so a failing provider shows no latency.
                medians[id] = dq.sorted().getOrNull(dq.size / 2)
            }
            // The shared maps and the Compose state are written only on Main.
            withContext(Dispatchers.Main) {
                medians.forEach { (id, ms) -> latency[id] = ms; scanned[id] = true }
                // O indicador só muda nos ciclos em que houve sonda do sistema.
                if (suspect != null) problemDetected.value = suspect
            }
            // Also a cancellation point, ending the loop when the scope is cancelled.
            delay(3_000L) // nova amostra a cada 3 s
        }
    }
}
