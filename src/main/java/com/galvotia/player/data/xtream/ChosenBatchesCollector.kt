package com.galvotia.player.data.xtream

private suspend fun <T> collectChosenBatch(
    list: List<T>,
    off: Set<String?>,
    categoryOf: (T) -> String?,
    onBatch: suspend (List<T>) -> Unit,
) {
    val collection = ArrayList<T>()
    // A null category is kept unless null itself is in off.
    for (i in list) if (categoryOf(i) !in off) collection.add(i)

    // An empty filtered list never reaches onBatch, so callers get no call.
    if (collection.isNotEmpty()) onBatch(collection)
}
