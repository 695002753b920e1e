/*
 * A minimal task model: TaskSource fills its PendingTask with a result or an exception and marks
 * it complete, and the fun interfaces hand such tasks or values to callers.
 */
package tasks

/** A task's outcome: its result or exception once complete. */
class PendingTask<T> {
    var result: T? = null
    var exception: Exception? = null
    var isComplete = false
    /**
     * An exception makes a complete task unsuccessful even when a result was also set.
     */
    val isSuccessful get() = isComplete && exception == null
}

class TaskSource<T> {
    val task = PendingTask<T>()

    fun setResult(result: T) {
        task.result = result
        task.isComplete = true
    }

    fun setException(exception: Exception) {
        task.exception = exception
        task.isComplete = true
    }
}

fun interface TaskContinuation<T, R> {
    fun then(task: PendingTask<T>): R
}

fun interface SuccessListener<T> {
    fun onSuccess(value: T)
}

fun interface CompletionListener<T> {
    fun onComplete(task: PendingTask<T>)
}
