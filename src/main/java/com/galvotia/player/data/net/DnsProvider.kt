/*
 * Value record with equality over its four fields; DnsFallback selects providers by id.
 */
package com.galvotia.player.data.net

data class DnsProvider(
    val id: String,
    val name: String,
    val url: String,
    val bootstrap: List<String>,
)
