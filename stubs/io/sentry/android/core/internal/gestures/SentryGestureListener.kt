// Stand-in for Sentry's Android gesture listener (sentry-android is an AAR that this build can't use).
package io.sentry.android.core.internal.gestures

import io.sentry.IScope

/**
 * Unlike Sentry's real gesture listener, this stub handles no touch events and only holds a screen
 * name.
 */
class SentryGestureListener(@JvmField val screen: String?) {
    companion object {
        fun c(listener: SentryGestureListener, scope: IScope) {
            scope.screen = listener.screen
        }
    }
}
