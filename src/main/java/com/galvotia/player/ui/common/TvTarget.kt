package com.galvotia.player.ui.common

/** Keşfedilmiş ya da elle girilmiş bir TV.
 *
 * token: keşifte hizmetin TXT kaydındaki "s" alanından gelir ve isteklerde
 * s parametresi olarak gönderilir; yoksa boş kalır. */
data class TvTarget(val name: String, val host: String, val port: Int, val token: String = "") {
    val base get() = if (":" in host) "http://[$host]:$port" else "http://$host:$port"
    val key get() = "$host:$port"
}
