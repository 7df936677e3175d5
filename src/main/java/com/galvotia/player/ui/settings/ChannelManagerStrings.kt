/*
 * Bundles the display texts of a channel manager screen into one immutable value, grouped by
 * visibility actions, customization actions and input-dialog titles.
 */
package com.galvotia.player.ui.settings

/**
 * As a data class, instances with identical texts compare equal.
 */
internal data class ChannelManagerStrings(
    val title: String,
    val subtitle: String,
    val search: String,
    val empty: String,
    val loading: String,
    // Ações de visibilidade
    val hidden: String,
    val show: String,
    val hide: String,
    // Ações de customização
    val rename: String,
    val number: String,
    val logo: String,

    val showAll: String,
    val reset: String,

    val confirm: String,
    val cancel: String,
    // Títulos/dicas dos diálogos de input
    val renameTitle: String,
    val numberTitle: String,
    val logoTitle: String,
    val logoHint: String,

    val hint: String,
    val counter: String,
)
