// Stand-in for androidx.concurrent's CallbackToFutureAdapter.
package androidx.concurrent.futures

import java.util.concurrent.CompletableFuture

object CallbackToFutureAdapter {
    fun interface Resolver<T> {
        fun attachCompleter(completer: Completer<T>): Any?
    }

    /**
     * Here the completer is itself a CompletableFuture; in androidx, Completer is not a future and
     * resolves the ListenableFuture returned by CallbackToFutureAdapter.getFuture.
     */
    class Completer<T> : CompletableFuture<T>() {
        fun set(value: T) = complete(value)

        fun setException(t: Throwable) = completeExceptionally(t)

        fun setCancelled() = cancel(false)
    }
}
