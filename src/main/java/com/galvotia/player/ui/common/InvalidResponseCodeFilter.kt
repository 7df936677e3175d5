package com.galvotia.player.ui.common

import androidx.media3.datasource.HttpDataSource

// Ne garde que les erreurs HTTP à code de réponse invalide.
internal object InvalidResponseCodeFilter : (Any?) -> Boolean {
    /**
     * Takes Any? to fit a generic predicate; null always yields false.
     */
    override fun invoke(throwable: Any?): Boolean = throwable is HttpDataSource.InvalidResponseCodeException
}
