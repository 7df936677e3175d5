package com.galvotia.player.ui.login

/** Un alta recibida por QR. */
data class QrCredentials(
    val type: String,
    val name: String,
    val url: String,
    val user: String,
    val pass: String,
)
