// Stand-in for Crashlytics' worker (Google's Maven is not served here).
package com.google.firebase.crashlytics.internal.concurrency

import tasks.PendingTask
import tasks.TaskSource

object CrashlyticsWorker {
    fun d(runnable: Runnable, task: PendingTask<Any?>) = runnable.run()

    /** Hands the task's result or exception to [source]. */
    fun e(source: TaskSource<Any?>, task: PendingTask<Any?>) {
        val exception = task.exception
        if (exception == null) source.setResult(task.result) else source.setException(exception)
    }
}
