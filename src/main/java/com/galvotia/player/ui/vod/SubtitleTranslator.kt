package com.galvotia.player.ui.vod

import com.galvotia.player.stubs.OnDeviceTranslator
import com.galvotia.player.stubs.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Translates subtitle cues on the device from [source] to [target] (two-letter codes, see
 * SubtitleTranslatorKt.twoLetter). The model is downloaded on first use (prepare); close releases
 * it.
 */
class SubtitleTranslator(source: String?, target: String?) {
    private val model = OnDeviceTranslator(source.orEmpty(), target.orEmpty())

    suspend fun prepare() {
        awaitResult(model.downloadModelIfNeeded())
    }

    suspend fun translate(text: String): String = awaitResult(model.translate(text))

    fun close() = model.close()

    // Suspends until the task completes: resumes with its result or failure, or cancels when the task is canceled.
    private suspend fun <T> awaitResult(task: Task<T>): T = suspendCancellableCoroutine { resumer ->
        // All three listeners run on the same executor.
        val executor = Executor { it.run() }
        task.addOnSuccessListener(executor) { value ->
            // Once the continuation is cancelled or already resumed, a late success is dropped
            // instead of resuming it a second time.
            if (resumer.isActive) {
                resumer.resume(value)
            }
        }
        task.addOnFailureListener(executor) { e ->
            if (resumer.isActive) {
                resumer.resumeWithException(e)
            }
        }
        task.addOnCanceledListener(executor) {
            // Cancels with no cause; unlike the other two listeners, this one has no isActive
            // check.
            resumer.cancel(null)
        }
    }
}
