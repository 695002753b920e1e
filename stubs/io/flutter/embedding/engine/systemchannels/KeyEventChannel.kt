// Stand-in for Flutter's key event channel.
package io.flutter.embedding.engine.systemchannels

class KeyEventChannel {
    fun interface EventResponseHandler {
        fun onFrameworkResponse(isEventHandled: Boolean)
    }
}
