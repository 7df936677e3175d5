// Stand-in for the on-device translation model that subtitle translation uses (a model of about
// 30 MB that a Play-services style library downloads on first use; no served package provides
// one). It holds only the members the app calls: a translator for a language pair whose model
// "download" finishes at once, a translate call that hands the text back unchanged, and a Task
// with success, failure and cancel listeners. An unknown or missing language fails the download,
// as a missing model would. The build compiles this file with the app's sources.
package com.galvotia.player.stubs

import java.util.Locale
import java.util.concurrent.Executor

fun interface OnSuccessListener<T> {
    fun onSuccess(value: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCanceledListener {
    fun onCanceled()
}

/** An already finished task: its listeners run at once on the given executor. */
class Task<T> private constructor(private val value: T?, private val error: Exception?) {
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (error == null) executor.execute { listener.onSuccess(value as T) }
        return this
    }

    fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<T> {
        if (error != null) executor.execute { listener.onFailure(error) }
        return this
    }

    fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener): Task<T> = this

    companion object {
        fun <T> done(value: T): Task<T> = Task(value, null)
        fun <T> failed(error: Exception): Task<T> = Task(null, error)
    }
}

class OnDeviceTranslator(private val source: String, private val target: String) {
    private var closed = false

    private fun known(code: String) = code.length == 2 && code.lowercase(Locale.ROOT) in Locale.getISOLanguages()

    fun downloadModelIfNeeded(): Task<Unit> =
        if (known(source) && known(target)) Task.done(Unit)
        else Task.failed(IllegalArgumentException("no model for $source -> $target"))

    fun translate(text: String): Task<String> =
        if (closed) Task.failed(IllegalStateException("translator closed")) else Task.done(text)

    fun close() {
        closed = true
    }
}
