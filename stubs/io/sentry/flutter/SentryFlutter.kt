// Stand-in for Sentry's Flutter plugin.
package io.sentry.flutter

import io.sentry.Hint
import io.sentry.IScope
import io.sentry.SentryReplayEvent
import kotlin.jvm.internal.Ref

object SentryFlutter {
    fun a(tags: Map<*, *>, event: SentryReplayEvent, hint: Hint): SentryReplayEvent {
        for ((key, value) in tags) event.setTag(key as String, value as String)
        return event
    }
}

object SentryFlutterReplayRecorder {
    fun a(ref: Ref.ObjectRef<Any?>, scope: IScope) {
        ref.element = scope.replayId
    }
}
