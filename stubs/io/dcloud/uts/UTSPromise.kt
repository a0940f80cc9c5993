/*
 * Stand-in for the JS app runtime's promise (the runtime is not served by any registry). The
 * executor runs at once; the first resolve or reject settles the promise, later ones are ignored,
 * and an executor that throws rejects it. toDeferred hands the outcome to coroutine callers.
 */
package io.dcloud.uts

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

open class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
  internal val outcome = CompletableDeferred<T>()

  init {
    try {
      executor({ outcome.complete(it) }, { outcome.completeExceptionally(it as? Throwable ?: UTSError(it.toString())) })
    } catch (error: Throwable) {
      outcome.completeExceptionally(error)
    }
  }

  companion object {
    fun <T> resolve(value: T): UTSPromise<T> = UTSPromise { resolve, _ -> resolve(value) }
  }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = outcome
