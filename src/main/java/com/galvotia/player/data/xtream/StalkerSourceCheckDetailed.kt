package com.galvotia.player.data.xtream

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONArray
import org.json.JSONObject

/** Checks a portal/MAC pair; returns null when it works, otherwise an error key. */
suspend fun StalkerSource.checkDetailed(
    portal: String,
    mac: String
): String? {
    val spec = forPortal(portal, mac)
    // SocketTimeoutException and UnknownHostException are IOExceptions, so they must be caught
    // before IOException.
    return try {
        StalkerSource.session(portalOf(spec), macOf(spec), true)
        // A failed genre call is ignored, and the check falls back to the channel list.
        runCatching {
            call(spec, "type=itv&action=get_genres") as? JSONArray
        }.getOrNull()?.let { arr ->
            for (i in 0 until arr.length()) {
                val id = arr.optJSONObject(i)?.optString("id", "")?.trim().orEmpty()
                // Any genre id other than "*" proves the portal works, so the channel fetch is
                // skipped.
                if (id.isNotEmpty() && id != "*") return null
            }
        }

        val r = call(spec, "type=itv&action=get_all_channels") as? JSONObject
        val channels = r?.optJSONArray("data")
        // A missing or empty data array maps to "stalker_empty".
        if (channels != null && channels.length() > 0) null else "stalker_empty"
    } catch (e: SocketTimeoutException) {
        "timeout"
    } catch (e: UnknownHostException) {
        "notfound"
    } catch (e: StalkerSource.StalkerBlockedException) {
        "expired"
    } catch (e: StalkerSource.StalkerAuthException) {
        "stalker_mac"
    } catch (e: StalkerSource.StalkerPortalException) {
        "notfound"
    } catch (e: IOException) {
        "network"
    } catch (e: Exception) {
        "server"
    }
}
