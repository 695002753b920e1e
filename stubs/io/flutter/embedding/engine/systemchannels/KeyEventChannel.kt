// Stand-in for Flutter's key event channel (Flutter's storage is not served here).
package io.flutter.embedding.engine.systemchannels

class KeyEventChannel {
    fun interface EventResponseHandler {
        fun onFrameworkResponse(isEventHandled: Boolean)
    }
}
