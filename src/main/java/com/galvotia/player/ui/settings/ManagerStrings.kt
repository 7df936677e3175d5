package com.galvotia.player.ui.settings

// Textos fijos de la pantalla de gestión (títulos, acciones y estados).
internal data class ManagerStrings(
    val title: String,
    val live: String,
    val movies: String,
    val series: String,
    val search: String,
    val showAll: String,
    val hideAll: String,
    val hideEmpty: String,
    val reset: String,
    val rename: String,
    val renameTitle: String,
    val cancel: String,
    val confirm: String,
    val hint: String,
    val moving: String,
    val isNew: String,
    val hidden: String,
    val empty: String
)
