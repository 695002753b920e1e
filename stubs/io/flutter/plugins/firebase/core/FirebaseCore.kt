// Stand-in for Flutter's Firebase core plugin.
package io.flutter.plugins.firebase.core

import tasks.PendingTask

object FlutterFirebaseCorePlugin {
    fun h(result: GeneratedAndroidFirebaseCore.VoidResult, task: PendingTask<Any?>) =
        if (task.isSuccessful) result.success() else result.error(task.exception)

    fun o(result: GeneratedAndroidFirebaseCore.Result<Any?>, task: PendingTask<Any?>) =
        if (task.isSuccessful) result.success(task.result) else result.error(task.exception)
}

class GeneratedAndroidFirebaseCore {
    interface VoidResult {
        fun success()

        fun error(error: Throwable?)
    }

    interface Result<T> {
        fun success(result: T)

        fun error(error: Throwable?)
    }
}
