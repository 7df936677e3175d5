package com.galvotia.player.data.settings

/**
 * Una cuenta (playlist) guardada. El usuario puede tener varias y alternar
 * entre ellas; solo una está "activa" en cada momento.
 */
data class PlaylistAccount(
    val id: String,
    /** Nombre visible que el usuario le puso (opcional). */
    val name: String,
    val serverUrl: String,
    val username: String,
    val password: String,
) {
    /** Texto a mostrar en la lista: el nombre si existe, si no el usuario, si no la URL del servidor. */
    val label: String get() = name.ifBlank { username }.ifBlank { serverUrl }
}
