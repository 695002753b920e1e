/*
 * Called with a job's end cause, it settles a CallbackToFutureAdapter completer: a null cause
 * passes on the job's value, a CancellationException cancels the future, and any other throwable
 * fails it.
 */
package bridges

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.CancellationException
import jobs.JobHandle

/** Hands the end of [job] on to [completer]: its value, its cancellation or its failure. */
class CompleterBridge(
    private val completer: CallbackToFutureAdapter.Completer<Any?>,
    private val job: JobHandle,
    type: Int
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        when (cause) {
            null -> completer.set(job.value)
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
