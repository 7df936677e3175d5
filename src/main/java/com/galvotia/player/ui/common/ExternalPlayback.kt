package com.galvotia.player.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri

/** Abre un stream en un reproductor externo. */
object ExternalPlayback {
    /**
     * Busca la Activity detrás del context recorriendo los ContextWrapper.
     */
    private fun findActivity(context: Context): Activity? {
        var c: Context = context
        // The walk stops at the first context that is not a wrapper. An Application context ends
        // this way and yields null.
        while (c is android.content.ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /**
     * Reproduce [url] con el reproductor del paquete [packageName].
     * Devuelve false si faltan datos o no se pudo lanzar la Activity.
     * @param startPositionMs posición de partida; 0 empieza desde el principio.
     */
    fun play(
        context: Context, packageName: String, url: String, title: String,
        startPositionMs: Long = 0L, userAgent: String = "",
    ): Boolean {
        // Blank inputs return before any Intent is built.
        if (packageName.isBlank() || url.isBlank()) return false
        val activity = findActivity(context)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(Uri.parse(url), "video/*")
            setPackage(packageName)
            // Sin Activity hace falta una tarea nueva para lanzar el reproductor.
            if (activity == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("title", title)
            putExtra("forcename", title)
            putExtra("forcedirect", true)
            if (startPositionMs > 0) {
                // The position is sent as an Int, so values above Int.MAX_VALUE milliseconds wrap.
                putExtra("position", startPositionMs.toInt())
                putExtra("from_start", false)
            } else putExtra("from_start", true)
            putExtra("return_result", true)
            // El User-Agent va como par clave/valor en "headers".
            if (userAgent.isNotBlank()) putExtra("headers", arrayOf("User-Agent", userAgent))
        }
        // Any exception from startActivity, such as having no matching activity in that package,
        // becomes false.
        return runCatching {
            (activity ?: context).startActivity(intent)
            true
        }.getOrDefault(false)
    }
}
