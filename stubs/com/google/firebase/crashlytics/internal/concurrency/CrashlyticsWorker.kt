// Stand-in for Crashlytics' worker.
package com.google.firebase.crashlytics.internal.concurrency

import tasks.PendingTask
import tasks.TaskSource

object CrashlyticsWorker {
    fun d(runnable: Runnable, task: PendingTask<Any?>) = runnable.run()

    fun e(source: TaskSource<Any?>, task: PendingTask<Any?>) {
        val exception = task.exception
        if (exception == null) source.setResult(task.result) else source.setException(exception)
    }
}
