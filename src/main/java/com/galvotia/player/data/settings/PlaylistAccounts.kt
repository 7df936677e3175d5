package com.galvotia.player.data.settings

import android.content.Context

import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.ui.common.AccountScope
import com.galvotia.player.ui.common.BackgroundContentUpdate
import com.galvotia.player.ui.live.LiveTvMemoryCache

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * Almacén de TODAS las cuentas (playlists) que el usuario tiene guardadas.
 *
 * Guarda la lista completa (JSON en SharedPreferences) junto con el id de la
 * cuenta activa. Al activar una, vuelca sus datos a las claves planas de la
 * sesión.
 *
 * Migración: si ya había una sesión previa (claves planas) pero nunca se usó la
 * lista, se convierte esa sesión en la primera cuenta guardada automáticamente.
 */
object PlaylistAccounts {

    private const val PREFS = "galvotia_preferences"
    private const val K_ACCOUNTS = "accounts_json"
    private const val K_ACTIVE = "active_account_id"

    // Claves planas de la sesión activa.
    private const val K_LOGGED_IN = "logged_in"
    private const val K_NAME = "playlist_name"
    private const val K_URL = "server_url"
    private const val K_USER = "username"
    private const val K_PASS = "password"

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Devuelve todas las cuentas guardadas (vacía si no hay ninguna). */
    fun list(context: Context): List<PlaylistAccount> {
        // A blank or missing list triggers the legacy migration. Once any list is written, even an
        // empty "[]", the migration never runs again, so removing every account does not bring the
        // old session back.
        val raw = prefs(context).getString(K_ACCOUNTS, null)
        if (raw.isNullOrBlank()) {
            return migrateLegacy(context)
        }
        return parse(raw)
    }

    /** La cuenta activa ahora mismo (o null si no hay ninguna). */
    fun active(context: Context): PlaylistAccount? {
        val all = list(context)
        val id = activeId(context)
        // If the stored active id is null or no longer matches a saved account, the first account
        // is used instead. The result is null only when the list is empty.
        return all.firstOrNull { it.id == id } ?: all.firstOrNull()
    }

    /** Id de la cuenta activa. */
    fun activeId(context: Context): String? =
        prefs(context).getString(K_ACTIVE, null)

    /**
     * Añade una cuenta nueva. Solo la activa si es la única guardada.
     */
    fun add(context: Context, name: String, serverUrl: String, username: String, password: String): PlaylistAccount {
        val all = list(context).toMutableList()
        val account = PlaylistAccount(
            id = newId(),
            name = name.trim(),
            serverUrl = serverUrl.trim().trimEnd('/'),
            username = username.trim(),
            password = password,
        )
        all.add(account)
        write(context, all)
        try { CategoryChoice.markNew(context, account.serverUrl, account.username) }
        catch (_: Throwable) {}
        // Only the first saved account becomes active automatically. Later additions leave the
        // current session untouched.
        if (all.size == 1) setActive(context, account.id)
        return account
    }

    /**
     * Edita una cuenta existente (por id). Si es la activa, vuelca los cambios a
     * las claves planas para que la app refleje el nuevo host/usuario/contraseña
     * inmediatamente.
     */
    fun update(context: Context, account: PlaylistAccount) {
        val all = list(context).toMutableList()
        val idx = all.indexOfFirst { it.id == account.id }
        // An unknown id is a no-op: nothing is moved and nothing is written.
        if (idx < 0) return
        val old = all[idx]
        val url = account.serverUrl.trim().trimEnd('/')
        val user = account.username.trim()
        // Al editar host/usuario la cuenta es otra fuente: mueve su elección de
        // categorías, sus ajustes y su scope a la nueva clave.
        try {
            // The moves run before the list is rewritten and use the old and new (url, user) keys.
            // Their failures are swallowed, so the account is still saved even if its per-source
            // data stays under the old key.
            CategoryChoice.move(context, old.serverUrl, old.username, url, user)
        } catch (_: Throwable) {}
        try {
            AccountSettingsStore.copyAccount(context, old.serverUrl, old.username, url, user)
            AccountScope.moveScope(
                context,
                AccountScope.scopeOf(old),
                AccountScope.scopeOf(account.copy(serverUrl = url, username = user)),
            )
        } catch (_: Throwable) {}
        all[idx] = account.copy(
            name = account.name.trim(),
            serverUrl = account.serverUrl.trim().trimEnd('/'),
            username = account.username.trim(),
        )
        write(context, all)
        // Si se editó la cuenta que está activa, reflejar los cambios ya.
        if (activeId(context) == account.id) setActive(context, account.id)
    }

    /**
     * Borra una cuenta por id. Si era la activa, activa otra; si no quedan más,
     * borra la sesión (la app vuelve al login).
     */
    fun remove(context: Context, id: String) {
        val all = list(context)
        val victim = all.firstOrNull { it.id == id }
        val remaining = all.filterNot { it.id == id }
        // The list is written first, so the account is gone even if any of the cleanups below
        // throw.
        write(context, remaining)
        if (victim != null) {
            // El banco de categorías (lo que el usuario eligió mostrar) vive por cuenta.
            try {
                CategoryChoice.forget(context, victim.serverUrl, victim.username)
            } catch (_: Throwable) {}
            // Y el caché de catálogo de la cuenta.
            forgetCatalog(context, victim.serverUrl, victim.username, victim.password)
            // Cancela el trabajo en background de esta fuente; al terminar, vuelve
            // a purgar su catálogo en un hilo aparte.
            val appContext = context.applicationContext
            try {
                BackgroundContentUpdate.cancelFor(victim.serverUrl, victim.username) {
                    Thread {
                        forgetCatalog(appContext, victim.serverUrl, victim.username, victim.password)
                    }.start()
                }
            } catch (_: Throwable) {}
            try { PlaylistHealth.forget(victim.id) } catch (_: Throwable) {}
            // Cachés de páginas Stalker de este servidor.
            try { StalkerSource.forgetPageCache(victim.serverUrl) }
            catch (_: Throwable) {}
        }
        // Categorías del usuario guardadas para ESTA cuenta.
        try {
            // These run even when no account matched the id, so per-id leftovers are still
            // cleared.
            UserCategories.deleteForAccount(context, id)
            UserCategories.forgetAccount(context, id)
        } catch (_: Throwable) {}

        // Removing a non-active account leaves the session as it is. Removing the active one
        // switches to the first remaining account, or logs out when none remain.
        if (activeId(context) == id) {
            val next = remaining.firstOrNull()
            if (next != null) {
                setActive(context, next.id)
            } else {
                // No queda nada: fuera de la app.
                prefs(context).edit()
                    .remove(K_ACTIVE)
                    .putBoolean(K_LOGGED_IN, false)
                    .putString(K_NAME, "")
                    .putString(K_URL, "")
                    .putString(K_USER, "")
                    .putString(K_PASS, "")
                    .apply()
            }
        }
    }

    /** Activa la cuenta indicada (vuelca sus datos a las claves planas). Es el
     *  "cambio de cuenta" cuando hay varias. */
    fun setActive(context: Context, id: String) {
        // An unknown id leaves the session unchanged.
        val acc = list(context).firstOrNull { it.id == id } ?: return
        prefs(context).edit()
            .putString(K_ACTIVE, acc.id)
            .putBoolean(K_LOGGED_IN, true)
            .putString(K_NAME, acc.label)
            .putString(K_URL, acc.serverUrl)
            .putString(K_USER, acc.username)
            .putString(K_PASS, acc.password)
            .apply()
        // Prepara la fuente M3U del servidor de la cuenta activa.
        try { M3uSource.warmUp(listOf(acc.serverUrl)) }
        catch (_: Throwable) {}
    }

    /**
     * Busca una cuenta guardada con la misma fuente (URL de servidor) y el mismo
     * usuario, ignorando la de id [excludeId]. Null si no hay ninguna.
     */
    fun duplicateOf(context: Context, serverUrl: String, username: String, excludeId: String? = null): PlaylistAccount? =
        list(context).firstOrNull { acc ->
            acc.id != excludeId &&
                sameSource(acc.serverUrl, serverUrl) &&
                acc.username.trim() == username.trim()
        }

    /**
     * Crea la cuenta si no existe, o actualiza la existente si ya hay una con la
     * misma URL de servidor + usuario (para que repetir el login no duplique).
     * Siempre la deja como activa.
     */
    fun upsertCurrent(context: Context, name: String, serverUrl: String, username: String, password: String): PlaylistAccount {
        val all = list(context).toMutableList()
        val existing = all.indexOfFirst {
            sameSource(it.serverUrl, serverUrl) &&
                it.username.trim() == username.trim()
        }
        val account = if (existing >= 0) {
            val old = all[existing].copy(
                name = name.ifBlank { all[existing].name },
                serverUrl = serverUrl.trim(),
                username = username.trim(),
                password = password,
            )
            all[existing] = old
            old
        } else {
            val fresh = PlaylistAccount(
                id = newId(),
                name = name.trim(),
                serverUrl = serverUrl.trim(),
                username = username.trim(),
                password = password,
            )
            all.add(fresh)
            // Cuenta NUEVA: se marca como tal en la elección de categorías.
            try {
                CategoryChoice.markNew(context, fresh.serverUrl, fresh.username)
            } catch (_: Throwable) {}
            fresh
        }
        write(context, all)
        setActive(context, account.id)
        return account
    }

    /**
     * Borra el caché de catálogo de UNA cuenta (base de datos y caché en memoria
     * de TV en vivo). Los errores se ignoran.
     */
    fun forgetCatalog(context: Context, server: String, user: String, pass: String) {
        try {
            // The catalog key includes the password, so it must be the password that was stored
            // with the catalog.
            CatalogDb.dropAccount(context, CatalogDb.keyOf(server, user, pass))
            LiveTvMemoryCache.forget(server, user, pass)
        } catch (_: Throwable) {}
    }

    // MARK: - Interno

    private fun newId(): String = UUID.randomUUID().toString()

    private fun write(context: Context, all: List<PlaylistAccount>) {
        val arr = JSONArray()
        for (a in all) {
            arr.put(
                JSONObject()
                    .put("id", a.id)
                    .put("name", a.name)
                    .put("server_url", a.serverUrl)
                    .put("username", a.username)
                    .put("password", a.password),
            )
        }
        prefs(context).edit().putString(K_ACCOUNTS, arr.toString()).apply()
    }

    private fun parse(raw: String): List<PlaylistAccount> = try {
        val arr = JSONArray(raw)
        (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            // Entries without an id are dropped. Any other parse error yields an empty list and
            // does not trigger the migration.
            val id = o.optString("id").trim()
            if (id.isBlank()) null
            else PlaylistAccount(
                id = id,
                name = o.optString("name").trim(),
                serverUrl = o.optString("server_url").trim(),
                username = o.optString("username").trim(),
                password = o.optString("password"),
            )
        }
    } catch (_: Throwable) {
        emptyList()
    }

    /**
     * Migración de la sesión previa (solo si existe y aún no hay lista guardada).
     * Si no había sesión, no pasa nada (lista vacía hasta el primer login).
     */
    private fun migrateLegacy(context: Context): List<PlaylistAccount> {
        val p = prefs(context)
        val url = p.getString(K_URL, "").orEmpty().trim()
        val user = p.getString(K_USER, "").orEmpty().trim()
        val pass = p.getString(K_PASS, "").orEmpty()
        val name = p.getString(K_NAME, "").orEmpty().trim()
        // Both URL and user are required. An empty password is accepted.
        if (url.isBlank() || user.isBlank()) return emptyList()
        val migrated = PlaylistAccount(
            id = newId(),
            name = name,
            serverUrl = url,
            username = user,
            password = pass,
        )
        write(context, listOf(migrated))
        // The flat session keys already hold this account, so only the active id is written here.
        p.edit().putString(K_ACTIVE, migrated.id).apply()
        // La cuenta migrada se marca como heredera.
        AccountScope.markHeir(context, url, user)
        return listOf(migrated)
    }

    /** ¿Misma fuente? Compara las URLs de servidor sin espacios ni barra final. */
    private fun sameSource(aServer: String, bServer: String): Boolean =
        aServer.trim().trimEnd('/').equals(bServer.trim().trimEnd('/'), ignoreCase = true)
}
