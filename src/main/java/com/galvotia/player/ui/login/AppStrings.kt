package com.galvotia.player.ui.login

/**
 * Localized texts shown on the login screens.
 */
internal data class AppStrings(
    val newWay: String,
    val everything: String,
    val description: String,
    val addSource: String,
    val chooseMethod: String,
    val xtream: String,
    val m3uUrl: String,
    val m3uFile: String,
    val playlistName: String,
    val playlistPlaceholder: String,
    val serverUrl: String,
    val serverPlaceholder: String,
    val username: String,
    val usernamePlaceholder: String,
    val password: String,
    val passwordPlaceholder: String,
    val paste: String,
    val connect: String,
    val chooseFile: String,
    val noFilePicker: String,
    val wrongFileType: String,
    val liveTv: String,
    val movies: String,
    val series: String,
    val showPassword: String,
    val hidePassword: String,
    val connecting: String,
    val missingFields: String,
    val connectionError: String,
)
