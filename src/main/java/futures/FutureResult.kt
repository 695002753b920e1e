/*
 * An open CompletableFuture subclass adding no members.
 */
package futures

import java.util.concurrent.CompletableFuture

open class FutureResult<T> : CompletableFuture<T>()
