// Stand-in for Sentry's replay capture strategies (sentry-android-replay is an AAR that this build can't use).
package io.sentry.android.replay.capture

import io.sentry.IScope
import io.sentry.protocol.SentryId

/**
 * Unlike Sentry's real capture strategy, this stub records no replay and only holds a replay id.
 */
class BufferCaptureStrategy(@JvmField val currentReplayId: SentryId) {
    companion object {
        fun d(strategy: BufferCaptureStrategy, scope: IScope) {
            scope.replayId = strategy.currentReplayId
        }
    }
}

class SessionCaptureStrategy(@JvmField val currentReplayId: SentryId) {
    companion object {
        fun d(strategy: SessionCaptureStrategy, scope: IScope) {
            scope.replayId = strategy.currentReplayId
        }
    }
}
