// Stand-in for androidx.camera's AsyncFunction.
package androidx.camera.core.impl.utils.futures

import futures.FutureResult

fun interface AsyncFunction<I, O> {
    /**
     * Returns a CompletableFuture subclass here; androidx.camera's AsyncFunction returns a
     * ListenableFuture.
     */
    fun apply(input: I): FutureResult<O>
}
