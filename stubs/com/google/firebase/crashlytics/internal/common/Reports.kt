// Stand-in for Crashlytics' report coordinator and utilities.
package com.google.firebase.crashlytics.internal.common

import java.util.concurrent.CountDownLatch
import tasks.PendingTask

class SessionReportingCoordinator {
    @JvmField var sentReports = 0

    companion object {
        fun b(coordinator: SessionReportingCoordinator, task: PendingTask<Any?>): Boolean {
            if (task.isSuccessful) coordinator.sentReports++
            return task.isSuccessful
        }
    }
}

object Utils {
    fun a(latch: CountDownLatch, task: PendingTask<Any?>) = latch.countDown()
}
