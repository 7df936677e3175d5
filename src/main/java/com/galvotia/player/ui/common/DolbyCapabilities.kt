package com.galvotia.player.ui.common

/**
 * Soporte Dolby del dispositivo: Vision, Dolby Digital, passthrough y los codecs detectados.
 */
data class DolbyCapabilities(
    val vision: Boolean,
    val digital: Boolean,
    val passthrough: Boolean,
    val codecs: List<String>,
) {
    val any: Boolean get() = vision || digital || passthrough
    /**
     * Atmos is reported from passthrough alone. There is no separate Atmos check.
     */
    val atmos: Boolean get() = passthrough
}
