/*
 * Converts the moves, orders and known-channel maps of ChannelSettings to and from the JSON keys
 * "moves", "orders" and "known". read rebuilds all three maps on top of a base and drops malformed
 * entries. write adds a key only for a non-empty map, so reading a missing key gives back an empty
 * map.
 */
package com.galvotia.player.data.settings

import org.json.JSONArray
import org.json.JSONObject

/** (De)serialization for the channel-specific settings fields. */
object ChannelExtras {

    fun read(json: JSONObject, base: ChannelSettings): ChannelSettings {
        val moves = HashMap<Int, String>()
        json.optJSONObject("moves")?.let { obj ->
            for (key in obj.keys()) {
                // JSON keys are strings, so "12" becomes 12 and a non-numeric key such as "abc" is
                // skipped; empty string values are dropped as well.
                val id = key.toIntOrNull() ?: continue
                obj.optString(key, "").takeIf { it.isNotEmpty() }?.let { moves[id] = it }
            }
        }
        val orders = HashMap<String, List<Int>>()
        json.optJSONObject("orders")?.let { obj ->
            for (key in obj.keys()) {
                val arr = obj.optJSONArray(key) ?: continue
                val list = (0 until arr.length()).mapNotNull {
                    // Int.MIN_VALUE is the fallback for non-numeric elements, so [3, "x", 5]
                    // becomes [3, 5]; a stored Int.MIN_VALUE is dropped the same way.
                    arr.optInt(it, Int.MIN_VALUE).takeIf { v -> v != Int.MIN_VALUE }
                }
                // A list that ends up empty is not stored.
                if (list.isNotEmpty()) orders[key] = list
            }
        }
        val known = HashMap<Int, String>()
        json.optJSONObject("known")?.let { obj ->
            for (key in obj.keys()) {
                val id = key.toIntOrNull() ?: continue
                obj.optString(key, "").takeIf { it.isNotEmpty() }?.let { known[id] = it }
            }
        }
        // All three maps are replaced even when their keys are absent, so the base's values for
        // them are never kept.
        return base.copy(moves = moves, orders = orders, knownChannels = known)
    }

    fun write(json: JSONObject, settings: ChannelSettings) {
        if (settings.moves.isNotEmpty()) {
            // Int keys become strings to form the JSON object; read parses them back with
            // toIntOrNull.
            json.put("moves", JSONObject(settings.moves.mapKeys { it.key.toString() }))
        }
        if (settings.orders.isNotEmpty()) {
            val obj = JSONObject()
            settings.orders.forEach { (key, ids) -> obj.put(key, JSONArray(ids)) }
            json.put("orders", obj)
        }
        if (settings.knownChannels.isNotEmpty()) {
            json.put("known", JSONObject(settings.knownChannels.mapKeys { it.key.toString() }))
        }
    }
}
