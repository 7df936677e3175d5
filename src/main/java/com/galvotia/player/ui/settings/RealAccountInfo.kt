package com.galvotia.player.ui.settings

// Datos de la cuenta: estado, fechas, conexiones y formatos de salida permitidos.
internal data class RealAccountInfo(
    val username: String,
    val status: String,
    val expirationTimestamp: Long?,
    val createdTimestamp: Long?,
    val activeConnections: Int,
    val maxConnections: Int,
    val isTrial: Boolean,
    val allowedOutputFormats: List<String>
)
